/*
 * Immutable value object carrying what a cancellation request needs: the transaction identifiers
 * on both sides, the amount with its currency code, and the cashier, handed over as built.
 */
package fr.garvivia.driver;

public class CancellationParams {

    private final String ecrTransactionId;
    private final String terminalTransactionId;
    /**
     * Amount is a long and currency an int code; nothing here validates them, so negative amounts,
     * unknown codes or null identifiers are stored exactly as given.
     */
    private final long amount;
    private final int currency;
    private final String cashierId;

    public CancellationParams(String ecrTransactionId, String terminalTransactionId, long amount, int currency, String cashierId) {
        this.ecrTransactionId = ecrTransactionId;
        this.terminalTransactionId = terminalTransactionId;
        this.amount = amount;
        this.currency = currency;
        this.cashierId = cashierId;
    }

    public String getEcrTransactionId() {
        return ecrTransactionId;
    }

    public String getTerminalTransactionId() {
        return terminalTransactionId;
    }

    public long getAmount() {
        return amount;
    }

    public int getCurrency() {
        return currency;
    }

    public String getCashierId() {
        return cashierId;
    }
}
