/*
 * Downloads the station list with an authenticated GET to "stations". Each element of the "data"
 * array is parsed into a Station and added to a new StationList in array order. setData then hands
 * that list to App.data.getStations().setList. GetFeedByStationIdTask reads its fallback current
 * station from this same App.data.getStations() object.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncAuthV2;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONArray;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Station;
import uk.co.lorsalin.eyewitness.util.model.StationList;

public class GetStationsTask extends NAsyncAuthV2<StationList> {

    public GetStationsTask(NAsyncWithAuthenticationListener<StationList> listener) {
        super(listener);
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        String url = App.getInstance().WEBSERVICE_URL + "stations";

        return Webservice.getInstance().curlHttpGet(url);
    }

    @Override
    protected StationList doParsing(NResponse nResponse) throws Exception {

        StationList stations = new StationList();

        // Parse data
        NJSONArray jArray = nResponse.getResponseJson().getJSONArray("data");
        for (int i = 0; i < jArray.length(); i++) {
            stations.add(Station.parseFrom(jArray.getNJSONObject(i)));
        }
        return stations;
    }

    @Override
    protected void setData(StationList stations) throws Exception {
        // Set Data
        App.data.getStations().setList(stations);
    }
}
