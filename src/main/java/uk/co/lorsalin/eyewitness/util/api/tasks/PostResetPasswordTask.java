/*
 * Sends the given email, as the "email" field of a JSON body, to the "user/reset/token" endpoint.
 * doParsing returns true without reading the response, and setData does nothing with the result.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncV2;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONObject;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;

public class PostResetPasswordTask extends NAsyncV2<Boolean>
{
	private String email;


	public PostResetPasswordTask(String email, NAsyncListener listener)
	{
		super(listener);

		this.email = email;
	}


	@Override
	protected void setData(Boolean data) throws Exception
	{

	}


	@Override
	protected NResponse doWebserviceCall() throws Exception
	{
		String url = App.getInstance().WEBSERVICE_URL + "user/reset/token";

		NJSONObject queryJSON = new NJSONObject();
		queryJSON.put("email", email);

		return Webservice.getInstance().curlHttpPost(url, queryJSON);
	}


	@Override
	protected Boolean doParsing(NResponse nResponse) throws Exception
	{
		return true;
	}
}
