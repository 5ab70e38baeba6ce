/*
 * Represents the account: id, name, e-mail, two role flags, an auth token that decides whether the
 * user counts as logged in, and a map of badges keyed by Integer. parseFrom builds a User from a
 * JSON object, and updateFrom merges such a fresh copy into an existing one, keeping current
 * values where the new copy has none.
 */
package uk.co.lorsalin.eyewitness.util.model;

import dk.nodes.webservice.parser.NJSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.apache.commons.lang3.StringUtils;

import uk.co.lorsalin.eyewitness.App;

public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private int userId;
    private String name;
    private String email;
    private boolean isVolunteer;
    private boolean isLorsalin;
    private String authToken;
    /**
     * Insertion-ordered, so badges iterate in the order they were put.
     */
    private LinkedHashMap<Integer, Badge> badgeList = new LinkedHashMap<>();

    public User(int userId, String name, String email, String authToken, boolean isLorsalin, boolean isVolunteer) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.authToken = authToken;
        this.isLorsalin = isLorsalin;
        this.isVolunteer = isVolunteer;
    }

    /**
     * A null, empty or whitespace-only token all count as logged out.
     */
    public boolean isLoggedIn() {
        return StringUtils.isNotBlank(getAuthToken());
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public boolean isVolunteer() {
        return isVolunteer;
    }

    public boolean isLorsalin() {
        return isLorsalin;
    }

    public void setLorsalin(boolean lorsalin) {
        isLorsalin = lorsalin;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Only a positive id replaces the current one and subscribes to "user_" plus the id, e.g. 42
     * gives "user_42", while 0 changes neither. Blank strings never overwrite, but both flags are
     * always copied, so a false clears them. Returns this for chaining.
     */
    public User updateFrom(User newUser) {
        if (newUser.getUserId() > 0) {
            this.userId = newUser.getUserId();
            App.getInstance().subscribeToParseChannel("user_" + this.userId, true);
        }
        if (StringUtils.isNotBlank(newUser.getName()))
            name = newUser.getName();
        if (StringUtils.isNotBlank(newUser.getEmail()))
            email = newUser.getEmail();
        if (StringUtils.isNotBlank(newUser.getAuthToken()))
            authToken = newUser.getAuthToken();

        isLorsalin = newUser.isLorsalin();
        isVolunteer = newUser.isVolunteer();

        return this;
    }

    /**
     * No key is checked for presence; whatever the opt getters return for a missing key goes
     * straight into the constructor.
     */
    public static User parseFrom(NJSONObject json) {
        int userId = json.optInt("id");
        String name = json.optString("name");
        String email = json.optString("email");
        boolean isVolunteer = json.optBoolean("volunteer");
        boolean isLorsalin = json.optBoolean("lorsalin");
        String authToken = json.optString("token");
        return new User(userId, name, email, authToken, isLorsalin, isVolunteer);
    }

    /**
     * setBadgeList accepts null, so the getter replaces null with a new empty map and callers
     * always get a map.
     */
    public LinkedHashMap<Integer, Badge> getBadgeList() {
        if (badgeList == null)
            badgeList = new LinkedHashMap<>();

        return badgeList;
    }

    public void setBadgeList(LinkedHashMap<Integer, Badge> badgeList) {
        this.badgeList = badgeList;
    }
}
