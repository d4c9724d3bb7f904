/*
 * Immutable answer of Driver.testConnection: overall status, serial number and a pending
 * transaction count.
 */
package fr.garvivia.driver;

public class TerminalStatus {

    private final Status generalStatus;
    private final String serialNumber;
    /**
     * A primitive int, so it reads zero rather than null when the caller had no count to report.
     */
    private final int pendingTransactions;

    public TerminalStatus(Status generalStatus, String serialNumber, int pendingTransactions) {
        this.generalStatus = generalStatus;
        this.serialNumber = serialNumber;
        this.pendingTransactions = pendingTransactions;
    }

    public Status getGeneralStatus() {
        return generalStatus;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getPendingTransactions() {
        return pendingTransactions;
    }
}
