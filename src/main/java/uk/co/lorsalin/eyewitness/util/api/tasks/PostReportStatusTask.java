/*
 * Changes a report's status with an authenticated POST to "report/<id>/status" whose JSON body
 * carries the status code. The response body is never read: doParsing sets the requested status on
 * the caller's Report and returns it. The local object therefore reflects what was requested, not
 * what the server replied.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONObject;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class PostReportStatusTask extends NAsyncAuthV2<Report> {
    private Report report;
    private Report.ReportStatus reportStatus;

    public PostReportStatusTask(Report report, Report.ReportStatus reportStatus, NAsyncWithAuthenticationListener<Report> listener) {
        super(listener);

        // Set fields
        this.report = report;
        this.reportStatus = reportStatus;
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        // Build JSON
        NJSONObject queryJSON = new NJSONObject();
        // A null status sends an empty JSON object, and doParsing then sets the report's status to
        // null.
        if (reportStatus != null)
            queryJSON.put("status", reportStatus.getCode());

        String url = App.getInstance().WEBSERVICE_URL + "report/" + report.getId() + "/status";

        return Webservice.getInstance().curlHttpPost(url, queryJSON);
    }

    @Override
    protected Report doParsing(NResponse response) throws Exception {

        report.setReportStatus(reportStatus);

        return report;
    }

    @Override
    protected void setData(Report report) throws Exception {
    }
}
