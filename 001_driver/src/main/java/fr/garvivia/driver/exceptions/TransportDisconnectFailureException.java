/*
 * Thrown for TRANSPORT_DISCONNECT_FAILURE; the message notes that the transport layer may already
 * have been disconnected.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class TransportDisconnectFailureException extends DriverGenericException {
    public TransportDisconnectFailureException() {
        super(Error.TRANSPORT_DISCONNECT_FAILURE, "Failed to disconnect transport layer." +
                " It is possible that it was already disconnected");
    }
}
