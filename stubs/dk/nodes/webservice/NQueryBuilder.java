// Stand-in for the nodes framework's dk.nodes.webservice.NQueryBuilder: turns a flat JSON object
// into a URL query string.
package dk.nodes.webservice;

import dk.nodes.webservice.parser.NJSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

public class NQueryBuilder {

    /** "?k=v&k2=v2" in the object's key order, keys and values URL-encoded; "" when empty. */
    public static String jsonToQuery(NJSONObject json) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            query.append(query.length() == 0 ? '?' : '&')
                    .append(URLEncoder.encode(key, "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(json.opt(key)), "UTF-8"));
        }
        return query.toString();
    }
}
