package nl.elrilor.requests;

import com.google.api.client.http.HttpResponseException;

import java.net.HttpURLConnection;
import java.util.Map;

import nl.elrilor.MainApplication;
import nl.elrilor.domain.UserProfile;

/**
 * Registers a new profile. The answer's code tells the outcome (0 created, -2 email already
 * registered, -16 email of an account that can be linked); a server that refuses the email with
 * HTTP 409 fails the request with EmailAlreadyExistsException.
 */
public class ProfileRegisterRequest extends BaseElriLorRequest {

    private final UserProfile userProfile;

    public ProfileRegisterRequest(MainApplication application, UserProfile userProfile) {
        super(application);
        this.userProfile = userProfile;
    }

    @Override
    protected Map<String, Object> getParameters() {
        return putProfile(createParameters("register"), userProfile);
    }

    @Override
    public ElriLorResponse loadDataFromNetwork() throws Exception {
        try {
            // A JSON code of -2 in a normal answer passes through; only an HTTP 409 becomes an
            // exception.
            return super.loadDataFromNetwork();
        } catch (HttpResponseException e) {
            // Any other HTTP error is rethrown unchanged.
            if (e.getStatusCode() == HttpURLConnection.HTTP_CONFLICT) {
                throw new EmailAlreadyExistsException(userProfile.getEmail());
            }
            throw e;
        }
    }
}
