/*
 * Thrown for POI_IS_BUSY, when the payment terminal is busy and refuses the requested action.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class PoiIsBusyException extends DriverGenericException {
    public PoiIsBusyException() {
        super(Error.POI_IS_BUSY, "Payment terminal is busy and cannot perform requested action");
    }
}
