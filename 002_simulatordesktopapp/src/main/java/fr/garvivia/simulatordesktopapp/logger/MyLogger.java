/*
 * Appends leveled lines to a JavaFX text area. getInstance keeps the first logger it builds, so
 * later calls ignore their text-area argument. log hands each append to the JavaFX application
 * thread, so callers on any thread can use it.
 */
package fr.garvivia.simulatordesktopapp.logger;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

public class MyLogger {

    private final TextArea logsArea;
    private static MyLogger instance;

    public MyLogger(TextArea logsArea) {
        this.logsArea = logsArea;
    }

    public static MyLogger getInstance(TextArea textArea) {
        if (instance == null) {
            instance = new MyLogger(textArea);
        }
        return instance;
    }

    public synchronized void log(LogLevel logLevel, final String message) {
        Platform.runLater(() -> {
            logsArea.appendText("[" + logLevel + "] " + message + "\n");
        });
    }
}
