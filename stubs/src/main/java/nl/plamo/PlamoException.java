package nl.plamo;

/**
 * Stand-in for the content service's client: the unchecked failure of a feed or data load.
 */
public class PlamoException extends RuntimeException {

    public PlamoException(String message) {
        super(message);
    }

    public PlamoException(Throwable cause) {
        super(cause);
    }
}
