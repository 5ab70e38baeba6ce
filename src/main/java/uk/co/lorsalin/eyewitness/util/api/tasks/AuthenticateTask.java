/*
 * Logs a user in by POSTing an email and password as JSON to the "user/login" endpoint. The "data"
 * object of the reply is parsed into a User, and setData stores that User as the app's current
 * user in App.data. The task extends the authenticated async base and fills in its three hooks:
 * the web call, the parsing and the data update.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONObject;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.User;

public class AuthenticateTask extends NAsyncAuthV2<User> {
    private String email;
    private String password;

    public AuthenticateTask(String email, String password, NAsyncWithAuthenticationListener<User> listener) {
        super(listener);

        // Set fields
        this.email = email;
        this.password = password;

    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        String url = App.getInstance().WEBSERVICE_URL + "user/login";

        NJSONObject json = new NJSONObject();

        json.put("email", email);
        json.put("password", password);

        return Webservice.getInstance().curlHttpPost(url, json);
    }

    @Override
    protected User doParsing(NResponse nResponse) throws Exception {
        return User.parseFrom(nResponse.getResponseJson().getNJSONObject("data"));
    }

    @Override
    protected void setData(User user) throws Exception {
        // Replaces whatever user App.data held before, so a second login overwrites the first.
        App.data.setUser(user);
    }
}
