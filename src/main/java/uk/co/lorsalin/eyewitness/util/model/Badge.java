/*
 * Holds one badge's id, name, subtitle, body text and earned flag. The object can be built
 * directly or by parseFrom, which reads the JSON keys id, name, sub_title, body and has_earned and
 * passes them to the constructor in that order.
 */
package uk.co.lorsalin.eyewitness.util.model;

import dk.nodes.webservice.parser.NJSONObject;

import java.io.Serializable;

public class Badge implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only id has a setter; the name, subtitle, body and earned flag are fixed once the
     * constructor has run.
     */
    private int id;
    private String name, subtitle, body;
    private boolean isEarned;

    public Badge(int id, String name, String subtitle, String body, boolean isEarned) {
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
        this.body = body;
        this.isEarned = isEarned;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public static Badge parseFrom(NJSONObject j) {
        int id = j.optInt("id");
        String name = j.optString("name");
        String subtitle = j.optString("sub_title");
        String body = j.optString("body");
        boolean isEarned = j.optBoolean("has_earned");
        return new Badge(id, name, subtitle, body, isEarned);
    }

    public String getBody() {
        return body;
    }

    public boolean isEarned() {
        return isEarned;
    }
}
