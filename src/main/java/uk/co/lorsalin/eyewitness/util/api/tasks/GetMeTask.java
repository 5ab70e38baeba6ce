/*
 * Refreshes the signed-in user with an authenticated GET to "user/me". The "data" object is parsed
 * into a temporary User and merged into the existing App.data user through updateFrom, whose
 * return value becomes the result. A user must therefore already be set, and setData has nothing
 * left to store.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.webservice.models.NResponse;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.User;

public class GetMeTask extends NAsyncAuthV2<User> {

    public GetMeTask(NAsyncWithAuthenticationListener<User> listener) {
        super(listener);

    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        String url = App.getInstance().WEBSERVICE_URL + "user/me";

        return Webservice.getInstance().curlHttpGet(url);
    }

    @Override
    protected User doParsing(NResponse nResponse) throws Exception {

        User newUser =  User.parseFrom(nResponse.getResponseJson().getNJSONObject("data"));

        // Update existing with new data
        return App.data.getUser().updateFrom(newUser);
    }

    @Override
    protected void setData(User user) throws Exception {
    }
}
