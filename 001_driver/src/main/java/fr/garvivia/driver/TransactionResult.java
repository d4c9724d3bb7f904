/*
 * Immutable final outcome of Driver.processTransaction, also nested in LastTransactionResult; it
 * carries the parameters in force at the end, card data, status and codes, receipts, flags, DCC
 * details and terminal identifiers.
 */
package fr.garvivia.driver;

public class TransactionResult {

    /**
     * Being an immutable TransactionParams, it cannot reflect edits made later through
     * MutableDualTransactionParams unless a new instance is built, so compare it with the request
     * instead of assuming they are the same object.
     */
    private final TransactionParams finalTransactionParams;
    private final String terminalTransactionId;
    private final CardData cardData;
    private final Status status;
    private final String responseCode;
    private final String authorizationCode;
    private final String cashierReceipt;
    private final String customerReceipt;
    /**
     * Primitive booleans, so they default to false and are never null, unlike the object fields
     * around them.
     */
    private final boolean signatureRequired;
    private final boolean forcedOffline;
    /**
     * Nested value object that the constructor accepts as given, possibly null, so callers should
     * guard before reading its fields.
     */
    private final DccDetails dccDetails;
    private final String privateData;
    private final String issuerOption;
    private final String parBank;
    private final String merchantId;
    private final String terminalId;

    /**
     * Sixteen positional arguments, many consecutive Strings, so a misordered call compiles
     * silently; keep constructor order in step with the field list when adding members.
     */
    public TransactionResult(TransactionParams finalTransactionParams, String terminalTransactionId, CardData cardData, Status status, String responseCode, String authorizationCode,
                             String cashierReceipt, String customerReceipt, boolean signatureRequired, boolean forcedOffline, DccDetails dccDetails, String privateData,
                             String issuerOption, String parBank, String merchantId, String terminalId) {
        this.finalTransactionParams = finalTransactionParams;
        this.terminalTransactionId = terminalTransactionId;
        this.cardData = cardData;
        this.status = status;
        this.responseCode = responseCode;
        this.authorizationCode = authorizationCode;
        this.cashierReceipt = cashierReceipt;
        this.customerReceipt = customerReceipt;
        this.signatureRequired = signatureRequired;
        this.forcedOffline = forcedOffline;
        this.dccDetails = dccDetails;
        this.privateData = privateData;
        this.issuerOption = issuerOption;
        this.parBank = parBank;
        this.merchantId = merchantId;
        this.terminalId = terminalId;
    }

    public TransactionParams getFinalTransactionParams() {
        return finalTransactionParams;
    }

    public String getTerminalTransactionId() {
        return terminalTransactionId;
    }

    public CardData getCardData() {
        return cardData;
    }

    public Status getStatus() {
        return status;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCashierReceipt() {
        return cashierReceipt;
    }

    public String getCustomerReceipt() {
        return customerReceipt;
    }

    public boolean isSignatureRequired() {
        return signatureRequired;
    }

    public boolean isForcedOffline() {
        return forcedOffline;
    }

    public DccDetails getDccDetails() {
        return dccDetails;
    }

    public String getPrivateData() {
        return privateData;
    }

    public String getIssuerOption() {
        return issuerOption;
    }

    public String getParBank() {
        return parBank;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTerminalId() {
        return terminalId;
    }
}
