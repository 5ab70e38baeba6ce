/*
 * Loads categories with a GET to "categories" and fills the collection returned by the static
 * Categories.getCategories(), rather than building a new object. doParsing empties that
 * collection, passes each "data" element to Categories.parseCategory, and returns
 * App.data.getCategories(). setData is left empty.
 */
package uk.co.lorsalin.eyewitness.util.api.tasks;

import dk.nodes.tasks.NAsyncV2;
import dk.nodes.webservice.models.NResponse;
import dk.nodes.webservice.parser.NJSONArray;

import uk.co.lorsalin.eyewitness.App;
import uk.co.lorsalin.eyewitness.util.api.Webservice;
import uk.co.lorsalin.eyewitness.util.model.Categories;

public class GetCategoriesTask extends NAsyncV2<Categories> {

    public GetCategoriesTask(NAsyncListener<Categories> listener) {
        super(listener);
    }

    @Override
    protected NResponse doWebserviceCall() throws Exception {
        String url = App.getInstance().WEBSERVICE_URL + "categories";
        return Webservice.getInstance().curlHttpGet(url);
    }

    @Override
    protected Categories doParsing(NResponse nResponse) throws Exception {
        NJSONArray jArray = nResponse.getResponseJson().getJSONArray("data");

        // Clearing first makes a reload replace the earlier entries instead of adding to them. If
        // parsing throws partway through, only the elements parsed so far remain.
        Categories.getCategories().clear();

        for (int i = 0; i < jArray.length(); i++)
            Categories.parseCategory(jArray.getNJSONObject(i));

        return App.data.getCategories();
    }

    @Override
    protected void setData(Categories categories) throws Exception {
    }
}
