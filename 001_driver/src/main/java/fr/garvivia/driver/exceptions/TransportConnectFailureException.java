/*
 * Thrown for TRANSPORT_CONNECT_FAILURE, when the transport layer fails to connect.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class TransportConnectFailureException extends DriverGenericException {
    public TransportConnectFailureException() {
        super(Error.TRANSPORT_CONNECT_FAILURE, "Failed to connect transport layer");
    }
}
