/*
 * Holds the amount text and merchant option that pre-fill the dual transaction dialog, shared
 * through one lazily created instance.
 */
package fr.garvivia.simulatordesktopapp.result;

public class DualTransactionData {

    private String originalAmount;
    private String merchantOption;
    private static DualTransactionData instance;

    public static DualTransactionData getInstance() {
        if (instance == null) {
            instance = new DualTransactionData();
        }
        return instance;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getMerchantOption() {
        return merchantOption;
    }

    public void setMerchantOption(String merchantOption) {
        this.merchantOption = merchantOption;
    }

    /**
     * Replaces the shared instance instead of resetting this one, so references already held keep
     * their old values and callers must call getInstance again.
     */
    public void clear() {
        instance = new DualTransactionData();
    }
}
