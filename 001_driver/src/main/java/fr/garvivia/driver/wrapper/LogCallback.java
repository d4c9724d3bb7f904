/*
 * Receives a context object, log level and message from the native create call.
 */
package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.logger.LogLevel;

interface LogCallback {
    void log(Object callbackArg, LogLevel level, String message);
}
