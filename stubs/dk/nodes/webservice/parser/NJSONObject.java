// Stand-in for the nodes framework's dk.nodes.webservice.parser.NJSONObject: an org.json object
// whose nested objects and arrays come back as NJSONObject/NJSONArray.
package dk.nodes.webservice.parser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class NJSONObject extends JSONObject {

    public NJSONObject() {
        super();
    }

    public NJSONObject(String json) throws JSONException {
        super(json);
    }

    /** Shallow copy of a plain org.json object; nested values are wrapped when read. */
    public NJSONObject(JSONObject source) throws JSONException {
        super();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            put(key, source.opt(key));
        }
    }

    static NJSONObject wrap(JSONObject o) throws JSONException {
        return o instanceof NJSONObject ? (NJSONObject) o : new NJSONObject(o);
    }

    @Override
    public NJSONObject getJSONObject(String name) throws JSONException {
        return wrap(super.getJSONObject(name));
    }

    @Override
    public NJSONArray getJSONArray(String name) throws JSONException {
        return NJSONArray.wrap(super.getJSONArray(name));
    }

    public NJSONObject getNJSONObject(String name) throws JSONException {
        return getJSONObject(name);
    }

    public NJSONArray getNJSONArray(String name) throws JSONException {
        return getJSONArray(name);
    }

    /** Never null: a missing key, or one that holds no object, gives an empty object. */
    public NJSONObject optNJSONObject(String name) {
        JSONObject o = optJSONObject(name);
        if (o == null)
            return new NJSONObject();
        try {
            return wrap(o);
        } catch (JSONException e) {
            return new NJSONObject();
        }
    }
}
