/*
 * Pairs the parameters under way with the card data read so far, handed to
 * TransactionHandler.onDualProcessing before the transaction completes.
 */
package fr.garvivia.driver;

public class IntermediateTransactionResult {

    private final TransactionParams transactionParams;
    private final CardData cardData;

    public IntermediateTransactionResult(TransactionParams transactionParams, CardData cardData) {
        this.transactionParams = transactionParams;
        this.cardData = cardData;
    }

    public TransactionParams getTransactionParams() {
        return transactionParams;
    }

    public CardData getCardData() {
        return cardData;
    }
}
