/*
 * Translates an Error code from the native layer into the matching DriverGenericException
 * subclass. Callers get a typed checked exception for each failure and a normal return for NONE.
 */
package fr.garvivia.driver.details;

import fr.garvivia.driver.Error;
import fr.garvivia.driver.exceptions.DriverGenericException;
import fr.garvivia.driver.exceptions.DriverNotOpenException;
import fr.garvivia.driver.exceptions.InternalException;
import fr.garvivia.driver.exceptions.InvalidCallException;
import fr.garvivia.driver.exceptions.MessageFormatException;
import fr.garvivia.driver.exceptions.NotImplementedDriverException;
import fr.garvivia.driver.exceptions.ParamIsNullException;
import fr.garvivia.driver.exceptions.PoiIsBusyException;
import fr.garvivia.driver.exceptions.TransportConnectFailureException;
import fr.garvivia.driver.exceptions.TransportConnectionBrokenException;
import fr.garvivia.driver.exceptions.TransportDisconnectFailureException;
import fr.garvivia.driver.exceptions.TransportReceiveMalformedDataException;
import fr.garvivia.driver.exceptions.TransportReceiveTimeoutException;

class ExceptionFactory {

    /**
     * Returns only for NONE; every other value, and null, ends in a throw.
     */
    public static void throwIfError(Error error) throws DriverGenericException {
        // Checked before the switch, since switching on a null enum would throw
        // NullPointerException instead of a driver exception.
        if (error == null) {
            throw new InternalException("The given error is null");
        }

        // Each case maps one Error constant to the exception class whose constructor carries that
        // same constant, so the error number in the message matches.
        switch (error) {
            case NONE:
                return;
            case PARAM_IS_NULL:
                throw new ParamIsNullException();
            case NOT_IMPLEMENTED:
                throw new NotImplementedDriverException();
            case TRANSPORT_CONNECT_FAILURE:
                throw new TransportConnectFailureException();
            case TRANSPORT_DISCONNECT_FAILURE:
                throw new TransportDisconnectFailureException();
            case TRANSPORT_CONNECTION_BROKEN:
                throw new TransportConnectionBrokenException();
            case TRANSPORT_RECEIVE_TIMEOUT:
                throw new TransportReceiveTimeoutException();
            case TRANSPORT_RECEIVE_MALFORMED_DATA:
                throw new TransportReceiveMalformedDataException();
            case POI_IS_BUSY:
                throw new PoiIsBusyException();
            case DRIVER_NOT_OPEN:
                throw new DriverNotOpenException();
            case MESSAGE_FORMAT:
                throw new MessageFormatException();
            case INVALID_CALL:
                throw new InvalidCallException();
            // Catches constants with no case of their own, such as INTERNAL, and reports them as
            // InternalException with the constant's name in the message.
            default:
                throw new InternalException("Unsupported error type: [" + error + "]");
        }
    }
}
