/*
 * Immutable result of Driver.activateTerminal, holding a success flag, the identifiers and
 * location reported for the terminal, and an error message.
 */
package fr.garvivia.driver;

public class TerminalActivationResult {

    /**
     * Callers should test this first; nothing ties it to the other fields, so the identifiers may
     * be null on success or failure alike.
     */
    private final boolean success;
    private final String merchantId;
    private final String terminalId;
    private final String merchantName;
    private final String location;
    private final String serialNumber;
    /**
     * Stored independently of success, so its presence alone is not a reliable failure signal.
     */
    private final String errorMessage;

    /**
     * Six consecutive String parameters follow the boolean, so swapped identifiers compile without
     * warning.
     */
    public TerminalActivationResult(boolean success, String merchantId, String terminalId, String merchantName, String location, String serialNumber, String errorMessage) {
        this.success = success;
        this.merchantId = merchantId;
        this.terminalId = terminalId;
        this.merchantName = merchantName;
        this.location = location;
        this.serialNumber = serialNumber;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getLocation() {
        return location;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
