/*
 * Sink for driver log lines; DriverImpl sends native result codes to it at DEBUG.
 */
package fr.garvivia.driver.logger;

public interface Logger {
    void log(LogLevel level, String message);
}
