/*
 * Fetches badges with a GET to "badges" and parses each element of the response's "data" array
 * into a Badge. The results are keyed by badge id, and setData attaches the resulting map to the
 * current user in App.data.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncV2;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONArray;

import java.util.LinkedHashMap;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Badge;

public class GetBadgesTask extends NAsyncV2<LinkedHashMap<Integer, Badge>> {

    public GetBadgesTask(NAsyncListener<LinkedHashMap<Integer, Badge>> listener) {
        super(listener);
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {

        String url = App.getInstance().WEBSERVICE_URL + "badges";

        return Webservice.getInstance().curlHttpGet(url);
    }

    @Override
    protected LinkedHashMap<Integer, Badge> doParsing(NResponse nResponse) throws Exception {

        // Create new badge list
        LinkedHashMap<Integer, Badge> badges = new LinkedHashMap<>();

        // Parse data
        NJSONArray jArray = nResponse.getResponseJson().getJSONArray("data");
        for (int i = 0; i < jArray.length(); i++) {
            Badge badge = Badge.parseFrom(jArray.getNJSONObject(i));
            // LinkedHashMap keeps the array order. If two elements share an id, the later Badge
            // replaces the earlier value but keeps the position of the first.
            badges.put(badge.getId(), badge);
        }

        return badges;
    }

    /**
     * Dereferences App.data.getUser(), so a user must already be set when this runs.
     */
    @Override
    protected void setData(LinkedHashMap<Integer, Badge> badgeList) throws Exception {

        // Set Data
        App.data.getUser().setBadgeList(badgeList);
    }
}
