/*
 * INTERNAL-coded exception that takes a custom message or defaults to "Internal error"; it is also
 * used for unmapped codes.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class InternalException extends DriverGenericException {
    public InternalException(String message) {
        super(Error.INTERNAL, message);
    }
    public InternalException() {
        super(Error.INTERNAL, "Internal error");
    }
}
