/*
 * Sends a resetPassword call carrying only the email; the inherited loadDataFromNetwork posts it
 * and returns the server's ElriLorResponse.
 */
package nl.elrilor.requests;

import java.util.Map;

import nl.elrilor.MainApplication;

/**
 * Asks the server to reset the password of a registered email.
 */
public class ResetPasswordRequest extends BaseElriLorRequest {

    private final String email;

    public ResetPasswordRequest(MainApplication application, String email) {
        super(application);
        this.email = email;
    }

    @Override
    protected Map<String, Object> getParameters() {
        // No profile or password is sent, unlike register and save.
        Map<String, Object> parameters = createParameters("resetPassword");
        parameters.put("email", email);
        return parameters;
    }
}
