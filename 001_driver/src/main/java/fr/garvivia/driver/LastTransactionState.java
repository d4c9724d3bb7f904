/*
 * Tells whether a last transaction exists, is still running, or has finished.
 */
package fr.garvivia.driver;

public enum LastTransactionState {

    NOT_FOUND,
    IN_PROGRESS,
    FINISHED
}
