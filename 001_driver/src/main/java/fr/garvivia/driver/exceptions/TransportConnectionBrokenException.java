/*
 * Thrown for TRANSPORT_CONNECTION_BROKEN, when an operation fails because the connection broke.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class TransportConnectionBrokenException extends DriverGenericException {
    public TransportConnectionBrokenException() {
        super(Error.TRANSPORT_CONNECTION_BROKEN, "Failed due to broken connection");
    }
}
