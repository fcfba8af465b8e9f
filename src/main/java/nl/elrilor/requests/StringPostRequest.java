/*
 * Sends the given content as a POST body to a fixed URL and returns the response body as a string.
 * The request is built with the factory from BaseRequest, and BaseRequest's authentication header
 * is added before the request runs.
 */
package nl.elrilor.requests;

import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import nl.elrilor.MainApplication;

/**
 * Performs a POST request to a defined URL
 */
public class StringPostRequest extends BaseRequest<String>
{
    private static final String TAG = StringPostRequest.class.getSimpleName();
    private final String url;
    private final HttpContent content;

    public StringPostRequest(MainApplication application, String url, HttpContent content)
    {
        super(application, String.class);
        this.url = url;
        this.content = content;
    }

    @Override
    public String loadDataFromNetwork() throws Exception
    {
        Log.d(TAG, "Loading data from: " + url);

        // The URL and content are fixed at construction, so each call to this method sends the
        // same POST again.
        final HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(url), content);
        // This must run before execute, or the request goes out without the header.
        addAuthenticationHeader(request);
        HttpResponse response = request.execute();
        String body = response.parseAsString();

        // A null body is logged with length -1 and returned unchanged.
        Log.d(TAG, "Data received from " + url + " length:" + (body == null ? -1 : body.length()));
        return body;
    }

}
