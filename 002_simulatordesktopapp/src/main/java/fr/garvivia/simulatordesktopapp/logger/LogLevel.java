/*
 * Severity tags that MyLogger prints in brackets before messages.
 */
package fr.garvivia.simulatordesktopapp.logger;

public enum LogLevel {DEBUG, WARN, ERROR}
