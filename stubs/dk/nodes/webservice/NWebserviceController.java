// Stand-in for the nodes framework's dk.nodes.webservice.NWebserviceController: JSON over HTTP
// with Apache HttpClient 4.5, a header list sent with every request, and cookies kept between
// calls.
package dk.nodes.webservice;

import dk.nodes.utils.NLog;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONObject;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

@SuppressWarnings("deprecation")
public class NWebserviceController {
    private static final String TAG = NWebserviceController.class.getSimpleName();

    public boolean AUTO_LOG_ALL_CURLS = false;
    public boolean AUTO_LOG_AS_CURL = false;
    public boolean AUTO_LOG_HEADERS = false;
    public boolean AUTO_LOG_RESPONSES = false;
    public boolean AUTO_LOG_RESPONSE_TIME = false;

    private final ArrayList<BasicHeader> myHeaders = new ArrayList<BasicHeader>();
    private final BasicCookieStore cookies = new BasicCookieStore();

    /** Headers added to every request this controller builds. */
    public ArrayList<BasicHeader> getMyHeaderArrayList() {
        return myHeaders;
    }

    /**
     * A new client with TIME_OUT as connection and read timeout, holding the cookies saved so far.
     * threadNo is not used: every call gets its own client.
     */
    public DefaultHttpClient getHttpClient(int threadNo) {
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, NWebserviceConstants.TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, NWebserviceConstants.TIME_OUT);
        BasicCookieStore store = new BasicCookieStore();
        synchronized (cookies) {
            for (Cookie c : cookies.getCookies())
                store.addCookie(c);
        }
        client.setCookieStore(store);
        return client;
    }

    /** Keeps the client's cookies for later calls. */
    public void saveCookies(DefaultHttpClient client) {
        synchronized (cookies) {
            for (Cookie c : client.getCookieStore().getCookies())
                cookies.addCookie(c);
        }
    }

    public HttpPost getHTTPPost(String url) {
        return withHeaders(new HttpPost(url));
    }

    private <R extends HttpRequestBase> R withHeaders(R request) {
        for (BasicHeader h : myHeaders)
            request.addHeader(h);
        return request;
    }

    /** The body as JSON; an empty or non-JSON body gives an empty object. */
    public NJSONObject responseToJSON(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8").trim();
        if (body.isEmpty())
            return new NJSONObject();
        try {
            return new NJSONObject(body);
        } catch (JSONException e) {
            NLog.w(TAG, "Response is not a JSON object: " + body);
            return new NJSONObject();
        }
    }

    public NResponse curlHttpGet(String url) throws Exception {
        return send(withHeaders(new HttpGet(url)), null);
    }

    public NResponse curlHttpDelete(String url) throws Exception {
        return send(withHeaders(new HttpDelete(url)), null);
    }

    public NResponse curlHttpPost(String url) throws Exception {
        return send(getHTTPPost(url), null);
    }

    public NResponse curlHttpPost(String url, NJSONObject jsonPost) throws Exception {
        HttpPost post = getHTTPPost(url);
        String body = jsonPost.toString();
        post.setEntity(new StringEntity(body, ContentType.APPLICATION_JSON));
        return send(post, body);
    }

    private NResponse send(HttpRequestBase request, String body) throws IOException {
        long ms = System.currentTimeMillis();
        if (AUTO_LOG_ALL_CURLS && AUTO_LOG_AS_CURL)
            NLog.d(TAG, toCurl(request, body));

        DefaultHttpClient client = getHttpClient(0);
        HttpResponse response = client.execute(request);
        saveCookies(client);
        int statusCode = response.getStatusLine().getStatusCode();
        NJSONObject json = responseToJSON(response);

        if (AUTO_LOG_ALL_CURLS && AUTO_LOG_RESPONSES)
            NLog.d(TAG, request.getMethod() + " " + request.getURI() + " -> " + statusCode + " " + json);
        if (AUTO_LOG_RESPONSE_TIME)
            NLog.d("Response time", request.getURI() + " took " + (System.currentTimeMillis() - ms) + " ms");

        return new NResponse(json, statusCode);
    }

    private static String toCurl(HttpRequestBase request, String body) {
        StringBuilder curl = new StringBuilder("curl -X ").append(request.getMethod());
        for (Header h : request.getAllHeaders()) {
            // Keep the auth token out of the log
            String value = "Authorization".equals(h.getName()) ? "***" : h.getValue();
            curl.append(" -H '").append(h.getName()).append(": ").append(value).append('\'');
        }
        if (body != null)
            curl.append(" -d '").append(body).append('\'');
        return curl.append(" '").append(request.getURI()).append('\'').toString();
    }
}
