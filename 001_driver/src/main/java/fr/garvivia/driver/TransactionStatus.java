/*
 * Progress stages reported through TransactionHandler.onTransactionStatus.
 */
package fr.garvivia.driver;

public enum TransactionStatus {

    WAITING_FOR_CARD,
    PIN_REQUIRED,
    BANK_AUTHORIZATION
}
