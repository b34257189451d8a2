/*
 * Error type the server code here throws, carrying a message and, optionally, the exception that
 * caused it.
 */
package palio;

import torn.omea.framework.errors.OmeaException;

/**
 * Błąd serwera Palio.
 */
public class PalioException extends OmeaException {
    public PalioException(String message) {
        super(message);
    }

    public PalioException(String message, Throwable cause) {
        super(message, cause);
    }
}
