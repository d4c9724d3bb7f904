/*
 * Mutable outcome of the dual transaction dialog: the button result, the parsed amount and the
 * merchant option text. The controller creates one with NOT_DEFINED, 0 and an empty string before
 * each showing, and fills all three on OK. Abort changes only the result.
 */
package fr.garvivia.simulatordesktopapp.result;

public class DualTransactionResult {

    private DualResult result;
    private long amount;
    private String merchantOptions;

    public DualTransactionResult(DualResult result, long amount, String merchantOptions) {
        this.result = result;
        this.amount = amount;
        this.merchantOptions = merchantOptions;
    }

    public void setResult(DualResult result) { this.result = result; }

    public DualResult getResult() { return this.result; }

    public void setAmount(long amount) { this.amount = amount; }

    public long getAmount() { return this.amount; }

    public void setMerchantOptions(String merchantOptions) { this.merchantOptions = merchantOptions; }

    public String getMerchantOptions() { return this.merchantOptions; }
}
