/*
 * Sends a login call to the account server: getParameters builds the form fields, which
 * BaseElriLorRequest posts and turns into an ElriLorResponse.
 */
package nl.elrilor.requests;

import java.util.Map;

import nl.elrilor.MainApplication;

/**
 * Checks email and password; on success the answer carries the account's profile.
 */
public class LoginRequest extends BaseElriLorRequest {

    private final String email;
    private final String password;

    public LoginRequest(MainApplication application, String email, String password) {
        super(application);
        this.email = email;
        this.password = password;
    }

    @Override
    protected Map<String, Object> getParameters() {
        // The action "login" selects the server operation; email and password are sent as given.
        Map<String, Object> parameters = createParameters("login");
        parameters.put("email", email);
        parameters.put("password", password);
        return parameters;
    }
}
