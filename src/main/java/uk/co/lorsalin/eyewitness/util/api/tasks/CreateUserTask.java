/*
 * Registers a new user by POSTing eight profile and login fields as JSON to "user/create". The
 * reply's "data" object is parsed into a User, which setData then makes the app's current user in
 * App.data. It extends the plain NAsyncV2 base and takes an NAsyncListener, not the authenticated
 * listener used by AuthenticateTask.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncV2;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONObject;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.User;

public class CreateUserTask extends NAsyncV2<User> {
    private String firstName;
    private String surName;
    private String address;
    private String city;
    private String postcode;
    private String countryCode;
    private String email;
    private String password;

    public CreateUserTask(String firstName, String surName, String address, String city, String postcode, String countryCode, String email, String password, NAsyncV2.NAsyncListener<User> listener) {
        super(listener);

        // Set fields
        this.firstName = firstName;
        this.surName = surName;
        this.address = address;
        this.city = city;
        this.postcode = postcode;
        this.countryCode = countryCode;
        this.email = email;
        this.password = password;
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        // Create URL
        String url = App.getInstance().WEBSERVICE_URL + "user/create";

        // Build JSON object
        NJSONObject json = new NJSONObject();
        // The JSON keys are snake_case ("first_name", "sur_name", "post_code", "country_code")
        // while the fields are camelCase. Renaming a field must therefore leave these key strings
        // unchanged, or the request body changes.
        json.put("first_name", firstName);
        json.put("sur_name", surName);
        json.put("address", address);
        json.put("city", city);
        json.put("post_code", postcode);
        json.put("country_code", countryCode);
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
        // Overwrites App.data's user with the newly created one, the same final step
        // AuthenticateTask takes after login.
        App.data.setUser(user);
    }
}
