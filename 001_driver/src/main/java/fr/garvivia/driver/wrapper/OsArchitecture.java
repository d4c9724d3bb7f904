package fr.garvivia.driver.wrapper;

enum OsArchitecture {
    /**
     * Only 32- and 64-bit x86 are supported; other architectures make determine throw.
     */
    X86, X86_64;

    private static final String[] X86_VARIANTS = { "x86", "i386", "i486", "i586", "i686" };
    private static final String[] X86_64_VARIANTS = { "amd64", "x86_64" };

    public static OsArchitecture determine() {
        String osArch = System.getProperty("os.arch");

        if (osArch == null) {
            throw new RuntimeException("Failed to determine OS architecture: Property 'os.arch' is null.");
        }

        // Lower-cased so values like "AMD64" still match.
        String osArchNormalized = osArch.toLowerCase();

        // 64 bit variants are checked first, since "x86_64" also starts with "x86";
        // all other osArch values starting with one of the X86_VARIANTS mean 32 bit
        if (Common.startsWith(osArchNormalized, X86_64_VARIANTS)) {
            return X86_64;
        } else if (Common.startsWith(osArchNormalized, X86_VARIANTS)) {
            return X86;
        } else {
            throw new RuntimeException("Failed to determine OS architecture: Unexpected 'os.arch' property value: [" + osArch + "].");
        }
    }
}
