package fr.garvivia.driver;

/**
 * Immutable update outcome; errorMessage is stored as given whether or not success is set.
 */
public class TerminalUpdateResult {

    private final boolean success;
    private final String errorMessage;

    /**
     * No check ties the two fields: a success may carry a message and a failure may carry null.
     */
    public TerminalUpdateResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
