/*
 * Likes or unlikes a report with an authenticated POST, with no JSON argument, to
 * "report/<id>/like" or "report/<id>/unlike", chosen by the like flag. The reply's "data" object
 * is parsed into a temporary Report. Only its liked state and like count are copied onto the
 * caller's Report, which is then returned, so every other field keeps its local value.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.webservice.models.NResponse;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Report;

public class PostLikeReportTask extends NAsyncAuthV2<Report> {
    private Report report;
    private boolean like;

    public PostLikeReportTask(Report report, boolean like, NAsyncWithAuthenticationListener<Report> listener) {
        super(listener);

        // Set fields
        this.report = report;
        this.like = like;
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        String url = App.getInstance().WEBSERVICE_URL + "report/" + report.getId() + "/like";

        // With like false, the URL built just above is replaced by the unlike endpoint.
        if (!like)
            url = App.getInstance().WEBSERVICE_URL + "report/" + report.getId() + "/unlike";

        return Webservice.getInstance().curlHttpPost(url);
    }

    @Override
    protected Report doParsing(NResponse response) throws Exception {
        Report tempReport = Report.parseFrom(response.getResponseJson().getNJSONObject("data"));

        report.setLiked(tempReport.hasLiked());
        report.setLikeCount(tempReport.getLikeCount());

        return report;
    }

    @Override
    protected void setData(Report report) throws Exception {
    }
}
