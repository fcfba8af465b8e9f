package nl.plamo;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

/**
 * Stand-in for the content service's client: loads one feed (a path such as
 * "zwangerenzo/kalender/tip?week=3") from the content service and returns its text.
 */
public class PlamoFeedSpiceRequest extends GoogleHttpClientSpiceRequest<String> {

    private final String feedUrl;

    public PlamoFeedSpiceRequest(String feedUrl) {
        super(String.class);
        this.feedUrl = feedUrl;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        HttpResponse response = getHttpRequestFactory()
                .buildGetRequest(new GenericUrl(PlamoApplication.resolve(feedUrl))).execute();
        return response.parseAsString();
    }
}
