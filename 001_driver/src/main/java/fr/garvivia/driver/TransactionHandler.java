/*
 * Callback interface passed to Driver.processTransaction to receive start, progress and dual
 * processing events.
 */
package fr.garvivia.driver;

public interface TransactionHandler {

    void onTransactionStarted();

    void onTransactionStatus(TransactionStatus transactionStatus);

    void onDualProcessing(IntermediateTransactionResult intermediateTransactionResult, MutableDualTransactionParams mutableDualTransactionParams);
}
