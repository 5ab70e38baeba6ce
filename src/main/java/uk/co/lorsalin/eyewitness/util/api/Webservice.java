/*
 * Extends the library's web service controller as a lazily created shared instance that stamps
 * each outgoing request with current headers. The setters store language headers and an optional
 * screen-size header. Right before each DELETE, GET, POST or multipart POST, setMyHeaders rebuilds
 * the controller's header list from them, adding an Authorization token while the user is logged
 * in. The multipart path builds its own Apache HttpClient entity from JSON fields and files.
 * getTranslation fetches the translation document, stores it in App.data and reports the outcome
 * as an integer code.
 */
package uk.co.lorsalin.eyewitness.util.api;

import com.google.gson.Gson;

import dk.nodes.controllers.NScreenParameters;
import dk.nodes.utils.NLog;
import dk.nodes.utils.NUtils;
import dk.nodes.webservice.NWebserviceConstants;
import dk.nodes.webservice.NWebserviceController;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.model.Translation;

public class Webservice extends NWebserviceController
{
    private static final String TAG = Webservice.class.getSimpleName();
    /**
     * Holds the Language, Accept-Language and Accept headers. It stays empty until
     * setLanguageHeader runs, and until then requests go out without them.
     */
    private ArrayList<BasicHeader> standardHeaders = new ArrayList<BasicHeader>();
    /**
     * Holds at most one ScreenSize header; when it is empty, setMyHeaders derives one from
     * NScreenParameters instead.
     */
    private ArrayList<BasicHeader> screenSizeHeaders = new ArrayList<BasicHeader>();

    // Singleton
    private static Webservice instance;

    public Webservice()
    {
        AUTO_LOG_ALL_CURLS = true;
        AUTO_LOG_AS_CURL = true;
        AUTO_LOG_HEADERS = true;

        // The timeout is a static library constant, so constructing this controller sets it to
        // 30000 ms (30 s) for all requests made through the library.
        NWebserviceConstants.TIME_OUT = 30000;
        standardHeaders.clear();
    }

    /**
     * Created on first use and reused afterwards, so headers set on it persist across calls.
     */
    public static Webservice getInstance()
    {
        if (instance == null)
            instance = new Webservice();

        return instance;
    }

    public void setScreenSizeHeaders(int screenWidth)
    {
        // The width is used for both dimensions, so 720 produces "720x720".
        final String screenSize = screenWidth + "x" + screenWidth;
        screenSizeHeaders.clear();
        screenSizeHeaders.add(new BasicHeader("ScreenSize", screenSize));
    }

    public void setLanguageHeader(Locale locale)
    {
        // Replaces rather than appends, so a locale change leaves no stale entries; e.g. en_GB
        // gives Language "en" and Accept-Language "en-GB".
        standardHeaders.clear();
        standardHeaders.add(new BasicHeader("Language", locale.getLanguage()));
        standardHeaders.add(new BasicHeader("Accept-Language", locale.getLanguage() + "-" + locale.getCountry()));
        standardHeaders.add(new BasicHeader("Accept", "application/vnd.nodes.v1+json"));
    }

    /**
     * Clears the controller's shared header list first, because without that headers would pile up
     * across requests. The order is standard headers, then screen size, then Authorization.
     */
    private void setMyHeaders()
    {
        getMyHeaderArrayList().clear();
        for (BasicHeader h : standardHeaders)
            getMyHeaderArrayList().add(h);

        if (screenSizeHeaders.size() > 0)
        {
            for (BasicHeader h : screenSizeHeaders)
                getMyHeaderArrayList().add(h);
        }
        else
        {
            final String screenSize = NScreenParameters.screenWidth + "x" + NScreenParameters.screenWidth;
            getMyHeaderArrayList().add(new BasicHeader("ScreenSize", screenSize));
        }

        // The token is read at each request, so logging in or out takes effect on the next call.
        if (App.data.getUser().isLoggedIn())
            getMyHeaderArrayList().add(new BasicHeader("Authorization", App.data.getUser().getAuthToken()));

        if (AUTO_LOG_HEADERS)
        {
            // Keep the auth token out of the log
            for (BasicHeader h : getMyHeaderArrayList())
                NLog.d(TAG, "Header: " + h.getName() + " - " + ("Authorization".equals(h.getName()) ? "***" : h.getValue()));
        }
    }

    @Override
    public NResponse curlHttpDelete(String url) throws Exception
    {
        // Each override refreshes the headers before deferring to the library implementation, so
        // the request carries the current locale and login state.
        setMyHeaders();
        return super.curlHttpDelete(url);
    }

    @Override
    public NResponse curlHttpGet(String url) throws Exception
    {
        setMyHeaders();
        return super.curlHttpGet(url);
    }

    @Override
    public NResponse curlHttpPost(String url, NJSONObject jsonPost) throws Exception
    {
        setMyHeaders();
        return super.curlHttpPost(url, jsonPost);
    }

    @Override
    public NResponse curlHttpPost(String url) throws Exception
    {
        setMyHeaders();
        return super.curlHttpPost(url);
    }

    /**
     * Sends each flattened JSON field as a UTF-8 text part and each file as a binary part named
     * images[] with its own file name. It then parses the reply into an NResponse together with
     * the HTTP status.
     */
    public NResponse curlHttpPostMultiFile(String url, NJSONObject jsonInput, List<File> files) throws Exception
    {
        setMyHeaders();

        long ms = 0;
        if (AUTO_LOG_RESPONSE_TIME)
            ms = System.currentTimeMillis();

        MultipartEntityBuilder mpeBuilder = MultipartEntityBuilder.create();
        mpeBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        HashMap<String, String> pairs = NUtils.jsonToHashMap(jsonInput);

        Iterator<Map.Entry<String, String>> i = pairs.entrySet().iterator();
        Map.Entry<String, String> e;
        while (i.hasNext())
        {
            e = i.next();
            mpeBuilder.addTextBody(e.getKey(), e.getValue(), ContentType.MULTIPART_FORM_DATA.withCharset("UTF-8"));
        }

        if (files != null)
            for (File item : files)
                mpeBuilder.addBinaryBody("images[]", item, ContentType.MULTIPART_FORM_DATA, item.getName());

        final HttpEntity multipartEntity = mpeBuilder.build();
        // Uses client slot 0. Exceptions from the request propagate to the caller, and no
        // NResponse is built.
        HttpResponse response = executeHttpPostWithMultiPartEntity(getHTTPPost(url), multipartEntity, 0);
        int statusCode = response.getStatusLine().getStatusCode();

        NJSONObject mJSON = responseToJSON(response);

        if (AUTO_LOG_ALL_CURLS && AUTO_LOG_RESPONSES)
            NLog.d("Returning curlHttpPostMultiPart statusCode: " + statusCode, mJSON.toString(4));

        if (AUTO_LOG_RESPONSE_TIME)
            NLog.d("Response time", url + " took " + (System.currentTimeMillis() - ms) + " ms");

        return new NResponse(mJSON, statusCode);
    }

    /**
     * Exceptions from execute are logged and rethrown to the caller. Cookies are saved only after
     * a request that did not throw.
     */
    public HttpResponse executeHttpPostWithMultiPartEntity(HttpPost post, HttpEntity multipartEntity, int threadNo) throws Exception
    {
        // A null entity leaves the post's body as it already was.
        if (multipartEntity != null)
            post.setEntity(multipartEntity);

        DefaultHttpClient client = getHttpClient(threadNo);

        HttpResponse response = null;
        try
        {
            response = client.execute(post);
            saveCookies(client);
        }
        catch (Exception e)
        {
            NLog.e(e);
            throw e;
        }

        return response;
    }

    /**
     * Returns the HTTP response code for a completed request, 997 when the request itself throws
     * and 998 when reading or parsing the reply throws. The translation is stored only when the
     * library reports API success.
     */
    public int getTranslation()
    {
        NResponse response;

        try
        {
            String url = App.getInstance().WEBSERVICE_TRANSLATION_URL;
            response = curlHttpGet(url);
        }
        catch (Exception e)
        {
            NLog.e(TAG + " getTranslation connection", e);
            return 997;
        }

        try
        {
            if (NWebserviceConstants.isApiSuccess(response))
            {
                // Gson maps only the reply's data object onto Translation.
                NJSONObject transJson = response.getResponseJson().getNJSONObject("data");
                Gson gson = new Gson();
                Translation translation = gson.fromJson(transJson.toString(), Translation.class);
                App.data.setTranslation(translation);
            }

            return response.getResponseCode();
        }
        catch (Exception e)
        {
            NLog.e(TAG + " getTranslation parse", e);
            return 998;
        }
    }
}
