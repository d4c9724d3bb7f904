/*
 * Immutable snapshot of what was read from the card during a transaction, shared by
 * IntermediateTransactionResult for dual processing and TransactionResult for the final outcome.
 */
package fr.garvivia.driver;

public class CardData {

    private final CardCapture cardCapture;
    private final String extractedPan;
    private final String panSequenceNumber;
    private final String bankId;
    private final String loyaltyId;
    /**
     * Kept as a primitive boolean so it defaults to false and is never null, unlike loyaltyId
     * beside it, which may be absent.
     */
    private final boolean loyaltyErrorFlag;
    private final String schema;
    private final String applicationId;

    /**
     * Seven of the eight arguments are consecutive Strings, so swapping two compiles silently;
     * keep the argument order aligned with the fields when adding members.
     */
    public CardData(CardCapture cardCapture, String extractedPan, String panSequenceNumber, String bankId, String loyaltyId, boolean loyaltyErrorFlag, String schema, String applicationId) {
        this.cardCapture = cardCapture;
        this.extractedPan = extractedPan;
        this.panSequenceNumber = panSequenceNumber;
        this.bankId = bankId;
        this.loyaltyId = loyaltyId;
        this.loyaltyErrorFlag = loyaltyErrorFlag;
        this.schema = schema;
        this.applicationId = applicationId;
    }

    public CardCapture getCardCapture() {
        return cardCapture;
    }

    public String getExtractedPan() {
        return extractedPan;
    }

    public String getPanSequenceNumber() {
        return panSequenceNumber;
    }

    public String getBankId() {
        return bankId;
    }

    public String getLoyaltyId() {
        return loyaltyId;
    }

    public boolean isLoyaltyErrorFlag() {
        return loyaltyErrorFlag;
    }

    public String getSchema() {
        return schema;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
