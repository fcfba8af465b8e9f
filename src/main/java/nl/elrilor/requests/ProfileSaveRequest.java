package nl.elrilor.requests;

import android.content.Context;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;

import java.util.Map;

import nl.elrilor.MainApplication;
import nl.elrilor.domain.UserProfile;
import nl.elrilor.service.LoginService;
import nl.elrilor.utils.ObscuredSharedPreferences;

/**
 * Saves the profile (due date, email, password, names) on the account server, authenticated as the
 * session's account.
 */
public class ProfileSaveRequest extends BaseElriLorRequest {

    private final UserProfile userProfile;
    private final ObscuredSharedPreferences prefs;

    public ProfileSaveRequest(MainApplication application, UserProfile userProfile) {
        super(application);
        this.userProfile = userProfile;
        // Opens the preferences file of LoginService, whose stored login this request reads and
        // replaces.
        prefs = new ObscuredSharedPreferences(application, application.getSharedPreferences(LoginService.SECRET_PREFS_FILE_NAME, Context.MODE_PRIVATE));
    }

    @Override
    protected Map<String, Object> getParameters() {
        return putProfile(createParameters("saveProfile"), userProfile);
    }

    /**
     * The session's profile already holds the new email and password when it is saved, so the
     * header is built from the login that LoginService stored when the session was opened.
     */
    @Override
    protected StringPostRequest createPostRequest(String url, HttpContent content) {
        // Read when the post is built, before the save, so the header still holds the old login.
        final String email = prefs.getString(LoginService.SETTING_NAME_EMAIL, null);
        final String password = prefs.getString(LoginService.SETTING_NAME_PASSWORD, null);
        return new StringPostRequest(getApplication(), url, content) {
            @Override
            protected void addAuthenticationHeader(HttpRequest request) {
                // Replaces the session's header, whose profile already holds the new email and
                // password.
                request.getHeaders().setBasicAuthentication(email, password);
            }
        };
    }

    /**
     * A saved profile replaces the stored login, so the next (auto) login uses the new email and
     * password.
     */
    @Override
    public ElriLorResponse loadDataFromNetwork() throws Exception {
        // An exception from the request propagates before the stored login is touched.
        ElriLorResponse response = super.loadDataFromNetwork();
        // Only code 0 replaces the stored login; on any other code the old login stays.
        if (response.getCode() == 0) {
            prefs.edit().putString(LoginService.SETTING_NAME_EMAIL, userProfile.getEmail()).commit();
            prefs.edit().putString(LoginService.SETTING_NAME_PASSWORD, userProfile.getPassword()).commit();
        }
        return response;
    }
}
