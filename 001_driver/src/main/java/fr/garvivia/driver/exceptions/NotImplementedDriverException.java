/*
 * Thrown for NOT_IMPLEMENTED; with an empty message, the text is just the error number.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class NotImplementedDriverException extends DriverGenericException {
    public NotImplementedDriverException() {
        super(Error.NOT_IMPLEMENTED, "");
    }
}
