/*
 * Supplies the driver's version as a fixed string.
 */
package fr.garvivia.driver.utils;

public class BuildProperties {
    public static String getVersion() {
        return "21.1.0";
    }
}
