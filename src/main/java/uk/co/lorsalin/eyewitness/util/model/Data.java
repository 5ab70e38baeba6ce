/*
 * Serializable bundle of app-wide state: the feed filter, the translation with the time it was
 * loaded, the station list, the current user and a Categories object. Every getter except
 * getTranslation creates a default on first call, so each of those returns a non-null object even
 * when its field was never set.
 */
package uk.co.lorsalin.eyewitness.util.model;

import dk.nodes.utils.NUtils;

import java.io.Serializable;

import uk.co.lorsalin.eyewitness.App;

public class Data implements Serializable {

    private static final long serialVersionUID = 2L;

    private FeedFilter feedFilter;
    public Translation translation = new Translation();
    /**
     * Milliseconds from System.currentTimeMillis at the last setTranslation; 0 until then.
     */
    private long translationLastLoadedUnix;
    private StationList stations;
    private User user;
    private Categories categories;

    public Data() {}

    public Translation getTranslation() {
        return translation;
    }

    public void setTranslation(Translation translation) {
        this.translation = translation;
        // isTranslationOutdated compares against this stamp, so it must be updated whenever the
        // translation is replaced.
        translationLastLoadedUnix = System.currentTimeMillis();
    }

    public FeedFilter getFeedFilter() {
        if(feedFilter == null) feedFilter = new FeedFilter();
        return feedFilter;
    }

    public boolean isTranslationOutdated() {
        // In debug mode callers always see the translation as outdated, whatever the stamp says.
        if(App.getInstance().DEBUG) return true;
        return NUtils.isOutdated(App.getInstance().CACHE_BIG, translationLastLoadedUnix);
    }

    public User getUser() {
        // Placeholder user with id -1, empty strings and both flags false, used until setUser is
        // called.
        if(user == null) user = new User(-1, "", "", "", false, false);
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        // user must not be null, since isLoggedIn is called on it. A logged-in user with id 42 is
        // subscribed to the channel user_42.
        if(user.isLoggedIn()) App.getInstance().subscribeToParseChannel("user_" + user.getUserId(), true);
    }

    public StationList getStations() {
        if(stations == null) stations = new StationList();
        return stations;
    }

    public Categories getCategories() {
        if(categories == null) categories = new Categories();
        return categories;
    }
}
