/*
 * Holds the data a native call returned together with its Error status; both are set once, in the
 * constructor.
 */
package fr.garvivia.driver.wrapper;

import fr.garvivia.driver.Error;

public class NativeResult<T> {
    private final T data;
    private final Error error;

    public NativeResult(T data, Error error) {
        this.data = data;
        this.error = error;
    }

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }
}
