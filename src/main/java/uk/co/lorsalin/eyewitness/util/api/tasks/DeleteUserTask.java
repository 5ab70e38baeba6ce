/*
 * Deletes the signed-in user's account with an authenticated HTTP DELETE to the bare "user"
 * endpoint, with no id in the URL. The result is true only when NWebserviceConstants.isApiSuccess
 * accepts the response, and false otherwise. setData leaves App.data untouched.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.webservice.NWebserviceConstants;
import dk.nodes.webservice.models.NResponse;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;

public class DeleteUserTask extends NAsyncAuthV2<Boolean> {

    public DeleteUserTask(NAsyncWithAuthenticationListener<Boolean> listener) {
        super(listener);

    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        String url = App.getInstance().WEBSERVICE_URL + "user";

        return Webservice.getInstance().curlHttpDelete(url);
    }

    @Override
    protected Boolean doParsing(NResponse nResponse) throws Exception {
        if (NWebserviceConstants.isApiSuccess(nResponse)){
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void setData(Boolean deleted) throws Exception {
    }
}
