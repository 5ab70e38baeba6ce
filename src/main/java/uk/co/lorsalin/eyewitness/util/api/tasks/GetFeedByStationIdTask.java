/*
 * Fetches a page of reports for one station with a GET to "station/<code>/feed". The query string
 * is built from the shared feed filter in App.data plus an optional last_id. The station code is
 * fixed in the constructor, falling back to the current station when null is passed. The filter,
 * by contrast, is read each time doWebserviceCall runs. Each element of the "data" array becomes a
 * Report, and setData stores nothing.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncV2;
import dk.nodes.webservice.NQueryBuilder;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONArray;
import dk.nodes.webservice.parser.NJSONObject;

import java.util.ArrayList;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Report;
import uk.co.lorsalin.eyewitness.util.model.Station;

public class GetFeedByStationIdTask extends NAsyncV2<ArrayList<Report>> {

    /**
     * A value of -1 means no paging cursor: only values above -1 are sent as last_id, so passing
     * -1 requests the feed without one.
     */
    private int lastId = -1;
    private String stationId;

    public GetFeedByStationIdTask(Station station, int lastId, NAsyncListener<ArrayList<Report>> listener) {
        super(listener);

        if (station != null)
            this.stationId = station.getCode();
        else {
            // If looking up the current station throws, the stack trace is printed and stationId
            // stays null. String concatenation then puts "null" into the URL path.
            try {
                this.stationId = App.data.getStations().getCurrentStation().getCode();
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.lastId = lastId;
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        // Build query
        NJSONObject queryJSON = new NJSONObject();

        if (lastId > -1) {
            queryJSON.put("last_id", lastId);
        }

        // Each enabled status adds its code under a fixed index key, so disabled ones leave gaps.
        // For example, with only assigned and fixed enabled, the query holds status[1] and
        // status[2] but no status[0].
        if (App.data.getFeedFilter().scheduled.enabled)
            queryJSON.put("status[0]", App.data.getFeedFilter().scheduled.code);

        if (App.data.getFeedFilter().assigned.enabled)
            queryJSON.put("status[1]", App.data.getFeedFilter().assigned.code);

        if (App.data.getFeedFilter().fixed.enabled)
            queryJSON.put("status[2]", App.data.getFeedFilter().fixed.code);

        if (App.data.getFeedFilter().goodDeed.enabled)
            queryJSON.put("status[3]", App.data.getFeedFilter().goodDeed.code);

        if (App.data.getFeedFilter().termsOfService.enabled)
            queryJSON.put("status[4]", App.data.getFeedFilter().termsOfService.code);

        if (App.data.getFeedFilter().customerSupport.enabled)
            queryJSON.put("status[5]", App.data.getFeedFilter().customerSupport.code);

        // Unlike the status keys, trains is always sent, as either true or false.
        queryJSON.put("trains", App.data.getFeedFilter().trains.enabled);

        // Convert to query
        String query = NQueryBuilder.jsonToQuery(queryJSON);

        String url = App.getInstance().WEBSERVICE_URL + "station/" + stationId + "/feed" + query;

        return Webservice.getInstance().curlHttpGet(url);
    }

    @Override
    protected ArrayList<Report> doParsing(NResponse nResponse) throws Exception {

        ArrayList<Report> reports = new ArrayList<>();

        // Parse data
        NJSONArray jArray = nResponse.getResponseJson().getJSONArray("data");
        for (int i = 0; i < jArray.length(); i++) {
            reports.add(Report.parseFrom(jArray.getNJSONObject(i)));
        }

        return reports;
    }

    @Override
    protected void setData(ArrayList<Report> reports) throws Exception {
    }
}
