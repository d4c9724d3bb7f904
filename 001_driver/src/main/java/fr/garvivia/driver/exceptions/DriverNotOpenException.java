/*
 * Thrown for DRIVER_NOT_OPEN, when an operation needs an open driver.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class DriverNotOpenException extends DriverGenericException {
    public DriverNotOpenException() {
        super(Error.DRIVER_NOT_OPEN, "Cannot perform operation because driver is not open.");
    }
}
