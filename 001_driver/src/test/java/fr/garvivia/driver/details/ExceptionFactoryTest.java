/*
 * Checks that ExceptionFactory.throwIfError turns every error code except NONE into its own
 * exception class, with a message that begins with the numeric code. Each code takes a round trip
 * through getValue and fromValue, so the int lookup in Error is tested along the way. The test
 * also covers success (0) and a code that matches no constant, which maps to INTERNAL.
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
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ExceptionFactoryTest {

    @Test
    void eachErrorCodeBecomesItsOwnException() {
        // One entry for each Error constant except NONE, paired with the exact exception class it
        // must produce.
        Map<Error, Class<? extends DriverGenericException>> expected = Map.ofEntries(
                Map.entry(Error.PARAM_IS_NULL, ParamIsNullException.class),
                Map.entry(Error.NOT_IMPLEMENTED, NotImplementedDriverException.class),
                Map.entry(Error.TRANSPORT_CONNECT_FAILURE, TransportConnectFailureException.class),
                Map.entry(Error.TRANSPORT_DISCONNECT_FAILURE, TransportDisconnectFailureException.class),
                Map.entry(Error.TRANSPORT_CONNECTION_BROKEN, TransportConnectionBrokenException.class),
                Map.entry(Error.TRANSPORT_RECEIVE_TIMEOUT, TransportReceiveTimeoutException.class),
                Map.entry(Error.TRANSPORT_RECEIVE_MALFORMED_DATA, TransportReceiveMalformedDataException.class),
                Map.entry(Error.POI_IS_BUSY, PoiIsBusyException.class),
                Map.entry(Error.DRIVER_NOT_OPEN, DriverNotOpenException.class),
                Map.entry(Error.MESSAGE_FORMAT, MessageFormatException.class),
                Map.entry(Error.INVALID_CALL, InvalidCallException.class),
                Map.entry(Error.INTERNAL, InternalException.class));
        // Error has thirteen constants, so a map of twelve means no failure code is left out;
        // adding a constant without an entry breaks this check.
        assertEquals(Error.values().length - 1, expected.size());
        expected.forEach((error, exception) -> {
            DriverGenericException thrown = assertThrows(DriverGenericException.class,
                    () -> ExceptionFactory.throwIfError(Error.fromValue(error.getValue())));
            // The exact class is compared, not just assignability to DriverGenericException.
            assertEquals(exception, thrown.getClass());
            // For example POI_IS_BUSY must give a message starting with "Error number: 8.".
            assertTrue(thrown.getMessage().startsWith("Error number: " + error.getValue() + "."));
        });
        // Code 0 is NONE, which throws nothing.
        assertDoesNotThrow(() -> ExceptionFactory.throwIfError(Error.fromValue(0)));
        // Code 999 matches no constant, so fromValue gives INTERNAL and the factory throws
        // InternalException.
        assertThrows(InternalException.class, () -> ExceptionFactory.throwIfError(Error.fromValue(999)));
    }
}
