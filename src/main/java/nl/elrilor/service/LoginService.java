/*
 * Logs a user in through a LoginRequest run by the given SpiceManager. On a successful reply it
 * builds a UserProfile and UserSession on the MainApplication and stores the email and password in
 * the "elrilor" preference file, wrapped by ObscuredSharedPreferences. All outcomes reach the
 * caller's Void listener. A non-zero reply code or any exception while handling the reply becomes
 * a failure. autoLogin replays the stored credentials, and logoff drops the session and blanks the
 * stored password so that hasStoredCredentials turns false.
 */
package nl.elrilor.service;

import android.content.Context;
import android.util.Log;

import com.google.inject.Inject;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hirondelle.date4j.DateTime;

import java.util.Date;
import java.util.TimeZone;

import nl.elrilor.MainApplication;
import nl.elrilor.UserSession;
import nl.elrilor.domain.UserProfile;
import nl.elrilor.requests.BaseElriLorRequest;
import nl.elrilor.requests.LoginRequest;
import nl.elrilor.utils.ObscuredSharedPreferences;
import nl.elrilor.utils.StringUtils;

public class LoginService {
    private static final String TAG = LoginService.class.getSimpleName();

    public static final String SETTING_NAME_PASSWORD = "password";
    public static final String SETTING_NAME_EMAIL = "email";
    public static final String SECRET_PREFS_FILE_NAME = "elrilor";
    public static final String URN = "/api/1/host";

    private Context context;
    private final ObscuredSharedPreferences prefs;

    @Inject
    public LoginService(Context context) {
        this.context = context;
        prefs = new ObscuredSharedPreferences(context, context.getSharedPreferences(SECRET_PREFS_FILE_NAME, Context.MODE_PRIVATE));
    }

    public String getUserName() {
        return prefs.getString(SETTING_NAME_EMAIL, null);
    }

    public String getPassword() {
        return prefs.getString(SETTING_NAME_PASSWORD, null);
    }

    /**
     * The email is kept after logoff, so this check depends on the password test. An empty
     * password left by logoff counts as no credentials.
     */
    public boolean hasStoredCredentials() {
        return getUserName() != null && StringUtils.isNotEmpty(getPassword());
    }

    /**
     * Reads both values from preferences. Callers should first check hasStoredCredentials, since
     * otherwise null email or password values go into the LoginRequest.
     */
    public void autoLogin(final MainApplication mainApplication, final SpiceManager spiceManager, final RequestListener<Void> requestListener) {
        login(mainApplication, getUserName(), getPassword(), spiceManager, requestListener);
    }

    public void login(final MainApplication mainApplication, final String email, final String password, final SpiceManager spiceManager, final RequestListener<Void> requestListener) {
        LoginRequest request = new LoginRequest(mainApplication, email, password);
        spiceManager.execute(request, new RequestListener<BaseElriLorRequest.ElriLorResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Log.d(TAG, "Login failed.");
                // A transport or request failure clears any existing session, so the user ends up
                // logged out.
                mainApplication.setUserSession(null);
                Log.e(TAG, spiceException.getMessage(), spiceException);

                requestListener.onRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(final BaseElriLorRequest.ElriLorResponse elriLorResponse) {
                Log.d(TAG, "Login succeeded.");
                try {
                    // A non-zero code means the server rejected the login. Its message is resolved
                    // through the context, and in this branch the current session is left
                    // unchanged.
                    if (elriLorResponse.getCode() != 0) {
                        requestListener.onRequestFailure(new SpiceException(elriLorResponse.getResultMessage(context)));
                    } else {
                        UserProfile userProfile = new UserProfile();
                        userProfile.setUitgerekendeDatum(elriLorResponse.getUitgerekendeDatum());

                        // When the date is more than 10 years in the past, set it to todays date
                        final TimeZone tz = TimeZone.getDefault();
                        // A due date more than 3650 days before now is replaced with today. For
                        // example, a date eleven years back is treated this way. A null date
                        // throws here and is reported as a failure by the catch below.
                        if (DateTime.forInstant(userProfile.getUitgerekendeDatum().getTime(), tz).lt(DateTime.now(tz).minusDays(365 * 10))) {
                            userProfile.setUitgerekendeDatum(new Date());
                        }

                        userProfile.setEmail(email);
                        userProfile.setPassword(password);
                        userProfile.setVoornaam(elriLorResponse.getVoornaam());
                        userProfile.setAchternaam(elriLorResponse.getAchternaam());
                        userProfile.setElrilorId(elriLorResponse.getElriLorId());
                        UserSession userSession = new UserSession();
                        userSession.setUserProfile(userProfile);
                        // The session is set before the credentials are written. A later exception
                        // therefore still reaches the catch with this session already in place.
                        mainApplication.setUserSession(userSession);

                        // Each value is written in its own edit and commit, not as one atomic
                        // change.
                        prefs.edit().putString(SETTING_NAME_EMAIL, email).commit();
                        prefs.edit().putString(SETTING_NAME_PASSWORD, password).commit();
                        // The listener is typed Void, so success carries null. Callers read the
                        // result from the MainApplication's session.
                        requestListener.onRequestSuccess(null);
                    }
                } catch (Exception e) {
                    // Any exception while building the profile or saving is wrapped, so the caller
                    // only ever sees onRequestFailure.
                    requestListener.onRequestFailure(new SpiceException(e));
                }
            }
        });
    }

    public void logoff(final MainApplication mainApplication) {
        mainApplication.setUserSession(null);
        // The password is set to an empty string, not removed; hasStoredCredentials counts an
        // empty password as none.
        prefs.edit().putString(SETTING_NAME_PASSWORD, "").commit();
    }
}
