/*
 * Enumerates how card data was captured, OTHER catching any remaining method.
 */
package fr.garvivia.driver;

public enum CardCapture {

    CHIP,
    CONTACTLESS,
    MAGNETIC_STRIPE,
    TAP_PHONE,
    OTHER
}
