package nl.elrilor.requests;

import java.util.Map;

import nl.elrilor.MainApplication;
import nl.elrilor.domain.UserProfile;

/**
 * Links the existing (linkable) account with the profile's ElriLor id, giving it the profile's
 * password, names and due date.
 */
public class AccountConnectRequest extends BaseElriLorRequest {

    private final UserProfile userProfile;

    public AccountConnectRequest(MainApplication application, UserProfile userProfile) {
        super(application);
        this.userProfile = userProfile;
    }

    @Override
    protected Map<String, Object> getParameters() {
        // Sends the whole profile with action "connect"; putProfile needs the due date to be set.
        return putProfile(createParameters("connect"), userProfile);
    }
}
