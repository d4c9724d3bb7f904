/*
 * Loads native libraries that ship as classpath resources by copying each one into a temporary
 * directory and passing the copy to System.load. The constructor detects the OS architecture and
 * family once and builds the platform resource prefix from them. loadLibrary joins that prefix
 * with the platform file name, extracts the resource into the shared temporary directory, and
 * loads the resulting file. That directory is created lazily on the first extraction and reused
 * for every later file from this instance. An unsupported architecture or family throws a
 * RuntimeException from the constructor, before anything is extracted.
 */
package fr.garvivia.driver.wrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Helper class for loading native libraries from inside java .jar
 */
class NativeLibraryLoader {
    private final ClassLoader classLoader;

    private final OsArchitecture osArchitecture;
    private final OsFamily osFamily;
    private final String libraryResourceDir;

    /**
     * Lazily created by tempDirectory() and shared by every file this loader extracts; null until
     * the first extraction.
     */
    private File tempDirectory;

    public NativeLibraryLoader(ClassLoader classLoader) {
        this.osArchitecture = OsArchitecture.determine();
        this.osFamily = OsFamily.determine();
        this.libraryResourceDir = determinePlatformLibraryDir(); // This must be after setting 'osArchitecture' and 'osFamily'
        this.classLoader = classLoader;
    }

    /**
     * Builds the prefix from architecture then family, e.g. X86_64 on Linux gives
     * "NATIVE/x64/linux/"; any other enum value throws instead of producing a partial path.
     */
    public String determinePlatformLibraryDir() {
        StringBuilder stringBuilder = new StringBuilder("NATIVE/");
        if (osArchitecture == OsArchitecture.X86) {
            stringBuilder.append("x86/");
        } else if (osArchitecture == OsArchitecture.X86_64) {
            stringBuilder.append("x64/");
        } else {
            throw new RuntimeException("Unexpected OS architecture: " + osArchitecture);
        }

        if (osFamily == OsFamily.Linux) {
            stringBuilder.append("linux/");
        } else if (osFamily == OsFamily.Windows) {
            stringBuilder.append("windows/");
        } else if (osFamily == OsFamily.MacOS) {
            stringBuilder.append("macos/");
        } else {
            throw new RuntimeException("Unexpected OS family: " + osFamily);
        }

        return stringBuilder.toString();
    }

    // MacOS: the packaged libraries use the ".jnilib" extension instead of the one from System.mapLibraryName
    public String nativeLibraryName(String libraryName) {
        if (osFamily == OsFamily.MacOS) {
            return "lib" + libraryName + ".jnilib";
        } else {
            // Uses the platform's standard naming, e.g. "wrapper" becomes "libwrapper.so" on Linux
            // and "wrapper.dll" on Windows.
            return System.mapLibraryName(libraryName);
        }
    }

    /**
     * Copies the resource byte for byte into destination, overwriting it; a missing resource and
     * any I/O error are both rethrown as RuntimeException.
     */
    public void extractResource(String resource, File destination) {
        try (InputStream inputStream = classLoader.getResourceAsStream(resource)) {
            if (inputStream == null) {
                throw new RuntimeException("Failed to open resource input stream. Resource path: [" + resource + "].");
            } else {
                try (FileOutputStream outputStream = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[4096];
                    // Stops when read returns -1 at end of stream; with a non-empty buffer read
                    // never returns 0, so no bytes are skipped.
                    for (int read; ((read = inputStream.read(buffer)) > 0); ) {
                        outputStream.write(buffer, 0, read);
                    }
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to extract .jar resource to filesystem. Resource path: [" + resource + "], destination file: [" + destination.getAbsolutePath() + "].", e);
        }
    }

    /**
     * Only builds the path inside the temporary directory; the file itself appears on disk when
     * extractResource opens its output stream.
     */
    public File createTempFile(String filename) {
        try {
            return new File(tempDirectory(), filename);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create a temporary file: [" + filename + "].");
        }
    }

    /**
     * Synchronized so concurrent first calls create a single directory rather than two.
     */
    private synchronized File tempDirectory() throws IOException {
        if (tempDirectory == null) {
            tempDirectory = Files.createTempDirectory(null).toFile();
            // The directory is registered for deletion before any file inside it, and deleteOnExit
            // removes entries in reverse registration order, so the files go first and the
            // then-empty directory can be removed.
            tempDirectory.deleteOnExit();
        }
        return tempDirectory;
    }

    public File extractResourceToTempFile(String resource, boolean deleteOnExit) {
        try {
            // Keeps only the last path segment, e.g. "NATIVE/x64/linux/libwrapper.so" becomes
            // "libwrapper.so"; a resource without '/' is used whole.
            int filenameSeparatorPos = resource.lastIndexOf('/');

            String filename;
            if (filenameSeparatorPos == -1) {
                filename = resource;
            } else {
                filename = resource.substring(filenameSeparatorPos + 1);
            }

            File tempResourceFile = createTempFile(filename);

            if (deleteOnExit) {
                tempResourceFile.deleteOnExit();
            }

            extractResource(resource, tempResourceFile);

            return tempResourceFile;
        } catch (Exception e) {
            throw new RuntimeException("Failed to create temporary resource file. Resource: [" + resource + "].", e);
        }
    }

    public void loadLibrary(String libraryName) {
        String libraryFilename = nativeLibraryName(libraryName);
        File libraryFile = extractResourceToTempFile(libraryResourceDir + libraryFilename, true);
        // System.load needs an absolute path, unlike System.loadLibrary, which searches the
        // library path by bare name.
        System.load(libraryFile.getAbsolutePath());
    }
}
