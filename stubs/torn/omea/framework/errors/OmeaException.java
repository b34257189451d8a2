// Stand-in for the maker's class.
package torn.omea.framework.errors;

public class OmeaException extends Exception {
    public OmeaException(String message) {
        super(message);
    }

    public OmeaException(String message, Throwable cause) {
        super(message, cause);
    }
}
