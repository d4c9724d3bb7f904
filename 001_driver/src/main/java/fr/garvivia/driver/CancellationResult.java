/*
 * Immutable outcome of a cancellation, returned on its own or inside LastTransactionResult.
 */
package fr.garvivia.driver;

public class CancellationResult {

    /**
     * Keeps the CancellationParams it answers, so a caller can match the result back to its
     * request without tracking it separately; receipts may be null since nothing here checks them.
     */
    private final CancellationParams cancellationParams;
    private final Status status;
    private final String cashierReceipt;
    private final String customerReceipt;

    public CancellationResult(CancellationParams cancellationParams, Status status, String cashierReceipt, String customerReceipt) {
        this.cancellationParams = cancellationParams;
        this.status = status;
        this.cashierReceipt = cashierReceipt;
        this.customerReceipt = customerReceipt;
    }

    public CancellationParams getCancellationParams() {
        return cancellationParams;
    }

    public Status getStatus() {
        return status;
    }

    public String getCashierReceipt() {
        return cashierReceipt;
    }

    public String getCustomerReceipt() {
        return customerReceipt;
    }
}
