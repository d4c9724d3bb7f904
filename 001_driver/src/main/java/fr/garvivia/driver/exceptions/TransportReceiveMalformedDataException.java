/*
 * Thrown for TRANSPORT_RECEIVE_MALFORMED_DATA, when incoming data is malformed and no message can
 * be received.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class TransportReceiveMalformedDataException extends DriverGenericException {
    public TransportReceiveMalformedDataException() {
        super(Error.TRANSPORT_RECEIVE_MALFORMED_DATA, "Failed to receive message because incoming data is malformed.");
    }
}
