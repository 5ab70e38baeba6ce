/*
 * Posts a report to the webservice's "report" endpoint, with a multi-file post when the report has
 * attached files and a plain JSON post otherwise. The constructor wraps the caller's listener so
 * that a connection error pushes the report onto the app's offline queue and starts saving that
 * queue before the caller hears of the error. The other callbacks pass straight through. On an API
 * success code, doParsing removes each attached file from the report and deletes it, and the
 * task's result is always an empty string.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncV2;
import dk.nodes.webservice.NWebserviceConstants;
import dk.nodes.webservice.models.NResponse;

import java.io.File;
import java.util.LinkedList;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Report;

//this task saves the report to a "offline queue" if its not possible to get a connection
public class PostReportWithOfflineCheckTask extends NAsyncV2<String>
{
	private Report input;


	public PostReportWithOfflineCheckTask(final Report input, final NAsyncListener<String> listener)
	{
		super(new NAsyncListener<String>()
		{
			@Override
			public void onSuccess(String arg)
			{
				listener.onSuccess(arg);
			}

			@Override
			public void onConnectionError(int responseCode)
			{
				// Queueing and the save request happen before the caller's listener runs, so the
				// report is already in the queue when the caller handles the error.
				App.getInstance().getOfflineQueue().push(input);
				App.getInstance().saveOfflineQueueAsync();
				listener.onConnectionError(responseCode);
			}

			@Override
			public void onError(int errorCode)
			{
				listener.onError(errorCode);
			}

			@Override
			public void onAlways()
			{
				listener.onAlways();
			}
		});

		this.input = input;
	}


	@Override
	protected void setData(String data) throws Exception
	{

	}


	@Override
	protected NResponse doWebserviceCall() throws Exception
	{
		String url = App.getInstance().WEBSERVICE_URL + "report";

		LinkedList<File> files = input.getFiles();


		// Any attached file, even a single one, selects the multi-file post; an empty list sends
		// only the report's JSON.
		return files.size() > 0 ? Webservice.getInstance().curlHttpPostMultiFile(url, input.toNJSONObject(), files) : Webservice.getInstance().curlHttpPost(url, input.toNJSONObject());
	}


	@Override
	protected String doParsing(NResponse response) throws Exception
	{
		if(NWebserviceConstants.isApiSuccess(response.getResponseCode()))
		{
			//cleanup pictures, because now we have sent them :)
			while(!input.getFiles().isEmpty())
			{
				File file = input.getFiles().pop();
				file.delete();
			}
		}

		return "";//nothing here really...
	}
}
