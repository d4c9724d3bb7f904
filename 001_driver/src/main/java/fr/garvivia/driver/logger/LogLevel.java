/*
 * Log severities from VERBOSE to ERROR, each carrying a one-letter lowercase label.
 */
package fr.garvivia.driver.logger;

public enum LogLevel {
    VERBOSE('v'),
    DEBUG('d'),
    INFO('i'),
    WARNING('w'),
    ERROR('e');

    public final char label;

    LogLevel(char label) {
        this.label = label;
    }
}
