// Stand-in for the nodes framework's dk.nodes.webservice.NWebserviceConstants (shared request
// timeout and the "is this an API success" check), written from the app's callers.
package dk.nodes.webservice;

import dk.nodes.webservice.models.NResponse;

public class NWebserviceConstants {

    /** Connection and read timeout in milliseconds for every controller. */
    public static int TIME_OUT = 20000;

    public static boolean isApiSuccess(NResponse response) {
        return response != null && isApiSuccess(response.getResponseCode());
    }

    public static boolean isApiSuccess(int code) {
        return code >= 200 && code < 300;
    }
}
