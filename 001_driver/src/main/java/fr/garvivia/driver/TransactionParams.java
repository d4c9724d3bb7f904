/*
 * Immutable request for Driver.processTransaction, bundling type, mode, amounts, currency code,
 * identifiers, cashier and merchant option; it also reappears inside IntermediateTransactionResult
 * and as the final parameters of TransactionResult.
 */
package fr.garvivia.driver;

public class TransactionParams {

    private final TransactionType type;
    private final TransactionMode mode;
    /**
     * Main, tip and cashback amounts are kept separately and never summed or checked here, so any
     * total or sign rule belongs to the caller or the driver.
     */
    private final long amount;
    private final long amountTip;
    private final long amountCashback;
    private final String ecrTransactionId;
    private final String transactionReference;
    private final int currency;
    private final String cashierId;
    private final String merchantOption;

    /**
     * Ten positional arguments with several Strings and longs in a row, easy to misorder; the
     * first two are stored as type and mode.
     */
    public TransactionParams(TransactionType transactionType, TransactionMode transactionMode, long amount, long amountTip, long amountCashback, String ecrTransactionId, String transactionReference, int currency, String cashierId, String merchantOption) {
        this.type = transactionType;
        this.mode = transactionMode;
        this.amount = amount;
        this.amountTip = amountTip;
        this.amountCashback = amountCashback;
        this.ecrTransactionId = ecrTransactionId;
        this.transactionReference = transactionReference;
        this.currency = currency;
        this.cashierId = cashierId;
        this.merchantOption = merchantOption;
    }

    public TransactionType getType() {
        return type;
    }

    public TransactionMode getMode() {
        return mode;
    }

    public long getAmount() {
        return amount;
    }

    public long getAmountTip() {
        return amountTip;
    }

    public long getAmountCashback() {
        return amountCashback;
    }

    public String getEcrTransactionId() {
        return ecrTransactionId;
    }

    public String getTransactionReference() {
        return transactionReference;
    }

    public int getCurrency() {
        return currency;
    }

    public String getCashierId() {
        return cashierId;
    }

    public String getMerchantOption() {
        return merchantOption;
    }
}
