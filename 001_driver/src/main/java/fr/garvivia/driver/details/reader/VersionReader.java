/*
 * Exposes the build version and derives the API version from its first dot-separated field, so
 * "2.5.1" gives 2; unparsable values give 0.
 */
package fr.garvivia.driver.details.reader;

import fr.garvivia.driver.utils.BuildProperties;

public class VersionReader {
    public static String getVersion() {
        return BuildProperties.getVersion();
    }

    public static int getApiVersion() {
        String version = BuildProperties.getVersion();
        int apiVersion;
        try {
            apiVersion = Integer.parseInt(version.split("\\.")[0]);
        } catch (Exception e) {
            apiVersion = 0;
        }
        return apiVersion;
    }
}
