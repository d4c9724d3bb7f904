/*
 * Three-way outcome shared by transactions, cancellations and terminal status.
 */
package fr.garvivia.driver;

public enum Status {

    OK,
    NOK,
    PARTIAL
}
