/*
 * The only mutable parameter holder, passed to onDualProcessing so the handler can change amount
 * and merchant option mid-transaction.
 */
package fr.garvivia.driver;

public class MutableDualTransactionParams {

    private long amount;
    private String merchantOption;

    /**
     * Takes merchantOption before amount, the reverse of field order, so check call sites when
     * editing.
     */
    public MutableDualTransactionParams(String merchantOption, long amount) {
        this.amount = amount;
        this.merchantOption = merchantOption;
    }

    public long getAmount() {
        return amount;
    }

    public String getMerchantOption() {
        return merchantOption;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setMerchantOption(String merchantOption) {
        this.merchantOption = merchantOption;
    }
}
