// Stand-in for the nodes framework's dk.nodes.webservice.models.NResponse: a parsed JSON body with
// the HTTP status code it came with.
package dk.nodes.webservice.models;

import dk.nodes.webservice.parser.NJSONObject;

public class NResponse {
    private final NJSONObject responseJson;
    private final int responseCode;

    public NResponse(NJSONObject responseJson, int responseCode) {
        this.responseJson = responseJson;
        this.responseCode = responseCode;
    }

    public NJSONObject getResponseJson() {
        return responseJson;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
