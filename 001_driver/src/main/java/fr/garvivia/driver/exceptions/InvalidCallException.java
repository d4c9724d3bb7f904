/*
 * Thrown for INVALID_CALL, when a function is called incorrectly or at the wrong time.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class InvalidCallException extends DriverGenericException {
    public InvalidCallException() {
        super(Error.INVALID_CALL, "Function has been called incorrectly or at the wrong time");
    }
}
