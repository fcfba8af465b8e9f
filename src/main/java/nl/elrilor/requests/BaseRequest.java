package nl.elrilor.requests;

import com.google.api.client.http.HttpRequest;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import nl.elrilor.MainApplication;
import nl.elrilor.UserSession;

/**
 * Base of the requests to the account server: keeps the application, whose session supplies the
 * authentication header.
 */
public abstract class BaseRequest<T> extends GoogleHttpClientSpiceRequest<T> {

    private final MainApplication application;

    public BaseRequest(MainApplication application, Class<T> clazz) {
        super(clazz);
        this.application = application;
        // Account requests change state on the server (register, save), so they are not repeated.
        setRetryPolicy(null);
    }

    protected MainApplication getApplication() {
        return application;
    }

    /**
     * Adds the session's Basic authorization header; without a session with a profile the request
     * is sent as is.
     */
    protected void addAuthenticationHeader(HttpRequest request) {
        // Read at send time, so a login or logout after the request was built is taken into
        // account.
        UserSession userSession = application.getUserSession();
        // Without a profile there is nothing to authenticate with, so no header is added instead
        // of failing.
        if (userSession != null && userSession.getUserProfile() != null) {
            request.getHeaders().setAuthorization(userSession.getHttpAutorizationHeaderValue());
        }
    }
}
