package fr.garvivia.driver;

/**
 * Enumerates the kinds of transaction a TransactionParams may request.
 */
public enum TransactionType {

    PURCHASE,
    REFUND,
    CASH_ADVANCE,
    PRE_AUTHORISATION,
    PRE_AUTHORISATION_COMPLETION
}
