/*
 * Deletes a report by sending an authenticated HTTP DELETE to "report/<id>". doParsing ignores the
 * response body and returns the same Report object that was passed in. setData changes no shared
 * state, so nothing in App.data is updated by this task.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.webservice.models.NResponse;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class DeleteReportTask extends NAsyncAuthV2<Report> {
    private Report report;

    public DeleteReportTask(Report report, NAsyncWithAuthenticationListener<Report> listener) {
        super(listener);

        // Set fields
        this.report = report;
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        String url = App.getInstance().WEBSERVICE_URL + "report/" + report.getId();

        return Webservice.getInstance().curlHttpDelete(url);
    }

    @Override
    protected Report doParsing(NResponse response) throws Exception {
        return report;
    }

    @Override
    protected void setData(Report report) throws Exception {
    }
}
