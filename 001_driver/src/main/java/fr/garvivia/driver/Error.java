package fr.garvivia.driver;

/**
 * Error codes returned by the native driver; NONE means success.
 */
public enum Error {

    /**
     * fromValue matches by this number, so each value must stay unique. NONE must stay 0, the
     * value ExceptionFactoryTest treats as no error.
     */
    NONE(0),
    PARAM_IS_NULL(1),
    NOT_IMPLEMENTED(2),
    TRANSPORT_CONNECT_FAILURE(3),
    TRANSPORT_DISCONNECT_FAILURE(4),
    TRANSPORT_CONNECTION_BROKEN(5),
    TRANSPORT_RECEIVE_TIMEOUT(6),
    TRANSPORT_RECEIVE_MALFORMED_DATA(7),
    POI_IS_BUSY(8),
    DRIVER_NOT_OPEN(9),
    MESSAGE_FORMAT(10),
    INVALID_CALL(11),
    INTERNAL(12);

    private final int value;

    Error(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * A code that matches no constant gives INTERNAL, never null.
     */
    public static Error fromValue(int value) {
        // A code that is not listed, such as 999, ends the loop without a match.
        for (Error error : values()) {
            if (error.value == value) {
                return error;
            }
        }
        return INTERNAL;
    }
}
