/*
 * Selects whether a transaction runs straight through or pauses for dual processing.
 */
package fr.garvivia.driver;

public enum TransactionMode {

    DIRECT,
    DUAL
}
