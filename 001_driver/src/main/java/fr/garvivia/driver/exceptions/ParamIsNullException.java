/*
 * Thrown for PARAM_IS_NULL; its message carries only the error number.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class ParamIsNullException extends DriverGenericException {
    public ParamIsNullException() {
        super(Error.PARAM_IS_NULL, "");
    }
}
