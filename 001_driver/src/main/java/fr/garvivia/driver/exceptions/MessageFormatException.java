/*
 * Thrown for MESSAGE_FORMAT when a payment terminal message fails to parse, such as when XML
 * fields are missing.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class MessageFormatException extends DriverGenericException {
    public MessageFormatException() {
        super(Error.MESSAGE_FORMAT, "Failed to parse message from the payment terminal. Some XML " +
                "fields may be missing");
    }
}
