/*
 * Keeps one process-wide map from category id to display name. The map is seeded with five
 * entries, and parseCategory extends it or renames entries as JSON category objects arrive;
 * lookups work by id or by name. The map is static, so every Categories instance shares it, and
 * serialising an instance stores none of its entries.
 */
package uk.co.lorsalin.eyewitness.util.model;

import dk.nodes.webservice.parser.NJSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Categories implements Serializable {

    private static final long serialVersionUID = 1L;

    private static LinkedHashMap<Integer, String> categories;

    static {
        if (categories == null) {
            categories = new LinkedHashMap<Integer, String>();
            categories.put(1,  "Cleanliness and Presentation");
            categories.put(4,  "Buying a ticket");
            categories.put(9,  "Safety & Security");
            categories.put(10,  "Information");
            categories.put(15, "Maintenance");
        }
    }

    /**
     * Ids not in the map give the text Unknown rather than null.
     */
    public static String getCategoryName(int id) {
        String cat = categories.get(id);
        if(cat == null) cat = "Unknown";
        return cat;
    }
    /**
     * Scans entries in insertion order and returns the first id whose name matches exactly; an
     * absent name, including null, gives 0.
     */
    public static int getCategoryId(String name) {
        if(categories.containsValue(name)) {
            for(Map.Entry<Integer, String> e : categories.entrySet()) {
                if(e.getValue().equals(name)) {
                    return e.getKey();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the live map itself, so changes made through it affect every later lookup.
     */
    public static LinkedHashMap<Integer, String> getCategories() {
        return categories;
    }

    /**
     * Writes the pair when the id is new or its stored name differs, so a name from JSON replaces
     * a seeded one for that id; the id is returned either way.
     */
    public static int parseCategory(NJSONObject c) {
        int id = c.optInt("id");
        String name = c.optString("name");
        if(!categories.containsKey(id) || !categories.get(id).equals(name)) {
            categories.put(id, name);
        }
        return id;
    }
}
