package nl.elrilor.requests;

/**
 * Cause of a failed registration: the account server already knows the email (HTTP 409).
 */
public class EmailAlreadyExistsException extends Exception {

    public EmailAlreadyExistsException(String email) {
        // The message holds the email, so it appears wherever this exception is logged.
        super("Email already registered: " + email);
    }
}
