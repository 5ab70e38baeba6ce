/*
 * Requests journeys between two stations with a GET to "stations/<from
 * code>/journeys?destination=<to code>". Each element of the response's "data" array is parsed
 * into a Journey, in array order. setData stores nothing in App.data.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncV2;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONArray;

import java.util.ArrayList;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Journey;
import uk.co.lorsalin.eyewitness.util.model.Station;

public class GetJourneysTask extends NAsyncV2<ArrayList<Journey>> {

    /**
     * Both stations must be non-null by the time doWebserviceCall runs, because getCode() is
     * called on each of them.
     */
    Station fromStation;
    Station toStation;

    public GetJourneysTask(Station fromStation, Station toStation, NAsyncListener<ArrayList<Journey>> listener) {
        super(listener);

        this.fromStation = fromStation;
        this.toStation = toStation;
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {
        // The origin code goes in the path and the destination code in the query string. The
        // segment here is the plural "stations/", whereas the feed task uses "station/".
        String url = App.getInstance().WEBSERVICE_URL + "stations/" + fromStation.getCode() + "/journeys?destination=" + toStation.getCode();

        return Webservice.getInstance().curlHttpGet(url);
    }

    @Override
    protected ArrayList<Journey> doParsing(NResponse nResponse) throws Exception {
        ArrayList<Journey> journeys = new ArrayList<>();

        NJSONArray all = nResponse.getResponseJson().getJSONArray("data");

        for (int i = 0; i < all.length(); i++) {
            journeys.add(Journey.parseFrom(all.getNJSONObject(i)));
        }

        return journeys;
    }

    @Override
    protected void setData(ArrayList<Journey> journeys) throws Exception {
    }
}
