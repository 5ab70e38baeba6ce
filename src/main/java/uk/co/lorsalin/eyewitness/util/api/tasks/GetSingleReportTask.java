/*
 * Loads one report by id with a GET to "report/<id>" and parses the response's "data" object into
 * a Report. setData stores nothing.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncV2;
import dk.nodes.webservice.models.NResponse;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class GetSingleReportTask extends NAsyncV2<Report> {

    /**
     * The -1 default is always replaced by the constructor argument, which is put into the URL
     * unchecked.
     */
    private int reportId = -1;

    public GetSingleReportTask(int reportId, NAsyncListener<Report> listener) {
        super(listener);

        this.reportId = reportId;
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        String url = App.getInstance().WEBSERVICE_URL + "report/" + reportId;

        return Webservice.getInstance().curlHttpGet(url);
    }

    @Override
    protected Report doParsing(NResponse response) throws Exception {
        return Report.parseFrom(response.getResponseJson().getJSONObject("data"));
    }

    @Override
    protected void setData(Report report) throws Exception {
    }
}
