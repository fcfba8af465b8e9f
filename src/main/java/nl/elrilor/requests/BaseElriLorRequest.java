package nl.elrilor.requests;

import android.content.Context;

import com.google.api.client.http.HttpContent;
import com.google.api.client.http.UrlEncodedContent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.elrilor.MainApplication;
import nl.elrilor.R;
import nl.elrilor.domain.UserProfile;
import nl.elrilor.service.LoginService;

import org.json.JSONObject;

/**
 * A call to the account server: posts the form fields of getParameters() (with "action") to
 * elrilor_server_url + LoginService.URN and reads the JSON answer into an ElriLorResponse.
 */
public abstract class BaseElriLorRequest extends BaseRequest<BaseElriLorRequest.ElriLorResponse> {

    /**
     * Dates go over the wire as yyyy-MM-dd.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public BaseElriLorRequest(MainApplication application) {
        super(application, ElriLorResponse.class);
    }

    /**
     * The form fields of this call; null values are left out.
     */
    protected abstract Map<String, Object> getParameters();

    @Override
    public ElriLorResponse loadDataFromNetwork() throws Exception {
        // LoginService.URN is appended as is to the resource text.
        String url = getApplication().getString(R.string.elrilor_server_url) + LoginService.URN;
        StringPostRequest postRequest = createPostRequest(url, new UrlEncodedContent(getParameters()));
        postRequest.setHttpRequestFactory(getHttpRequestFactory());
        // A body that is not a JSON object throws JSONException and fails the request.
        return new ElriLorResponse(new JSONObject(postRequest.loadDataFromNetwork()));
    }

    /**
     * The POST that carries this call; it adds the session's authentication header.
     */
    protected StringPostRequest createPostRequest(String url, HttpContent content) {
        return new StringPostRequest(getApplication(), url, content);
    }

    protected static Map<String, Object> createParameters(String action) {
        // A new map for every call, so each request can add its own fields.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("action", action);
        return parameters;
    }

    /**
     * Adds the profile's email, password, names, due date and ElriLor id.
     */
    protected static Map<String, Object> putProfile(Map<String, Object> parameters, UserProfile userProfile) {
        parameters.put("email", userProfile.getEmail());
        parameters.put("password", userProfile.getPassword());
        parameters.put("voornaam", userProfile.getVoornaam());
        parameters.put("tussenvoegsel", userProfile.getTussenvoegsel());
        parameters.put("achternaam", userProfile.getAchternaam());
        // A null due date makes format throw NullPointerException; the date is formatted in the
        // device's default time zone.
        parameters.put("uitgerekendeDatum", new SimpleDateFormat(DATE_FORMAT).format(userProfile.getUitgerekendeDatum()));
        parameters.put("elriLorId", userProfile.getElrilorId());
        return parameters;
    }

    /**
     * The server's answer: code 0 is success; other codes come with a message (and for some a
     * description and an ElriLor id). A login answer also carries the profile.
     */
    public static class ElriLorResponse {
        private final int code;
        private final String message;
        private final String description;
        private final String elriLorId;
        private final String voornaam;
        private final String achternaam;
        private final Date uitgerekendeDatum;

        public ElriLorResponse(JSONObject json) {
            // A missing code gives -1, which getResultMessage treats as a failure.
            code = json.optInt("code", -1);
            // message and description default to empty text, never null; the fields below default
            // to null.
            message = json.optString("message", "");
            description = json.optString("description", "");
            elriLorId = json.optString("elriLorId", null);
            voornaam = json.optString("voornaam", null);
            achternaam = json.optString("achternaam", null);
            uitgerekendeDatum = parseDate(json.optString("uitgerekendeDatum", null));
        }

        private static Date parseDate(String date) {
            try {
                // A new SimpleDateFormat each call, as the class is not thread-safe.
                return date == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(date);
            } catch (ParseException e) {
                // A date that can't be read gives null, the same as a missing one.
                return null;
            }
        }

        public int getCode() {
            return code;
        }

        /**
         * The server's message; only a failure without one gets a message of the app.
         */
        public String getResultMessage(Context context) {
            // A success returns the server's message as is, even when it is empty.
            if (code == 0 || !message.isEmpty()) {
                return message;
            }
            // -2 gets the known-user text; every other failure without a message gets the general
            // update error.
            return context.getString(code == -2 ? R.string.already_known_user : R.string.error_updating);
        }

        public String getDescription() {
            return description;
        }

        public String getElriLorId() {
            return elriLorId;
        }

        public String getVoornaam() {
            return voornaam;
        }

        public String getAchternaam() {
            return achternaam;
        }

        public Date getUitgerekendeDatum() {
            return uitgerekendeDatum;
        }
    }
}
