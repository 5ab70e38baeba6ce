// Stand-in for the nodes framework's dk.nodes.webservice.parser.NJSONArray: an org.json array
// whose nested objects and arrays come back as NJSONObject/NJSONArray.
package dk.nodes.webservice.parser;

import org.json.JSONArray;
import org.json.JSONException;

public class NJSONArray extends JSONArray {

    public NJSONArray() {
        super();
    }

    public NJSONArray(String json) throws JSONException {
        super(json);
    }

    /** Shallow copy of a plain org.json array; nested values are wrapped when read. */
    public NJSONArray(JSONArray source) {
        super();
        for (int i = 0; i < source.length(); i++)
            put(source.opt(i));
    }

    static NJSONArray wrap(JSONArray a) {
        return a instanceof NJSONArray ? (NJSONArray) a : new NJSONArray(a);
    }

    @Override
    public NJSONObject getJSONObject(int index) throws JSONException {
        return NJSONObject.wrap(super.getJSONObject(index));
    }

    @Override
    public NJSONArray getJSONArray(int index) throws JSONException {
        return wrap(super.getJSONArray(index));
    }

    public NJSONObject getNJSONObject(int index) throws JSONException {
        return getJSONObject(index);
    }

    public NJSONArray getNJSONArray(int index) throws JSONException {
        return getJSONArray(index);
    }
}
