/*
 * Immutable answer of Driver.getLastTransaction, combining the state of the last operation with
 * its transaction or cancellation outcome.
 */
package fr.garvivia.driver;

public class LastTransactionResult {

    private final LastTransactionState lastTransactionState;
    /**
     * Nothing here requires exactly one of the two results to be set, so callers must check both
     * for null rather than inferring which applies from the state alone.
     */
    private final TransactionResult transactionResult;
    private final CancellationResult cancellationResult;

    public LastTransactionResult(LastTransactionState lastTransactionState, TransactionResult transactionResult, CancellationResult cancellationResult) {
        this.lastTransactionState = lastTransactionState;
        this.transactionResult = transactionResult;
        this.cancellationResult = cancellationResult;
    }

    public LastTransactionState getLastTransactionState() {
        return lastTransactionState;
    }

    public TransactionResult getTransactionResult() {
        return transactionResult;
    }

    public CancellationResult getCancellationResult() {
        return cancellationResult;
    }
}
