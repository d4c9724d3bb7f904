/*
 * Thrown for TRANSPORT_RECEIVE_TIMEOUT, when receiving a message times out.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class TransportReceiveTimeoutException extends DriverGenericException {
    public TransportReceiveTimeoutException() {
        super(Error.TRANSPORT_RECEIVE_TIMEOUT, "Failed to receive message due to timeout.");
    }
}
