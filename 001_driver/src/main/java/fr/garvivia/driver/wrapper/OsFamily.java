/*
 * Maps the JVM's os.name property to one of three supported operating system families using a
 * case-insensitive prefix match. It throws a RuntimeException when the property is missing or
 * matches none of them.
 */
package fr.garvivia.driver.wrapper;

enum OsFamily {
    Linux, Windows, MacOS;

    public static OsFamily determine() {
        String osName = System.getProperty("os.name");

        if (osName == null) {
            throw new RuntimeException("Cannot determine operating system: Property 'os.name' is null.");
        }

        // Lower-casing makes the prefix tests case-insensitive, e.g. "Mac OS X" becomes "mac os x"
        // and matches MacOS.
        String normalizedOsName = osName.toLowerCase();

        // Assume that all 'os.name' values starting with linux, windows, mac mean linux, windows and macOS respectively
        if (normalizedOsName.startsWith("linux")) {
            return Linux;
        } else if (normalizedOsName.startsWith("windows")) {
            return Windows;
        } else if (normalizedOsName.startsWith("mac")) {
            return MacOS;
        } else {
            throw new RuntimeException("Cannot determine operating system: Unexpected 'os.name' property value: [" + osName + "].");
        }
    }
}
