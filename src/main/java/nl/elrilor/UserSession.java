/*
 * Per-login state: the user's profile, a base URL, and the pregnancy week currently selected in
 * the UI. It also builds the value of the HTTP Basic authorization header from the profile's email
 * and password. The week is computed lazily from the profile's uitgerekendeDatum the first time it
 * is read.
 */
package nl.elrilor;

import android.util.Base64;

import java.util.Date;

import nl.elrilor.domain.UserProfile;
import nl.elrilor.utils.DateUtils;

public class UserSession {

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
	}

	private UserProfile userProfile;

    private String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * -1 marks the week as not yet computed, so the first read derives it.
     */
    private int currentSelectedWeek = -1;
	
	public int getCurrentSelectedWeek() {
        if (currentSelectedWeek == -1) {
            // Any exception here falls back to week 1, including the NullPointerException thrown
            // when no profile has been set.
            try {
                Date uitgerekendeDatum = userProfile.getUitgerekendeDatum();
                currentSelectedWeek = DateUtils.zwangerSchapsWeek(new Date(), uitgerekendeDatum);
            } catch (Exception e) {
                currentSelectedWeek = 1;
            }
        }
        return currentSelectedWeek;
	}

	public void setCurrentSelectedWeek(int currentSelectedWeek) {
		this.currentSelectedWeek = currentSelectedWeek;
	}

    /**
     * Requires userProfile to be set, otherwise this throws a NullPointerException.
     */
    public String getHttpAutorizationHeaderValue() {
        String credentials = userProfile.getEmail() + ":" + userProfile.getPassword();
        // NO_WRAP keeps the value on one line: Base64.DEFAULT breaks it every 76 characters and
        // ends it with a newline, either of which breaks the header.
        return "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
    }

}
