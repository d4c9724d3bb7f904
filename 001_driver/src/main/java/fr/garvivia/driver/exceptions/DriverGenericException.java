/*
 * Base checked driver exception whose message begins with the Error's numeric value.
 */
package fr.garvivia.driver.exceptions;

import fr.garvivia.driver.Error;

public class DriverGenericException extends Exception {
    public DriverGenericException(Error error, String message) {
        super("Error number: " + error.getValue() + ". " + message);
    }
}
