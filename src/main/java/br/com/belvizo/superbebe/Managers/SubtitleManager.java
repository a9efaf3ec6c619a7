/*
 * Reads the bundled subtitle.json once, when the class is first used, into a list of collections.
 * Each collection maps an order number to a subtitle string. getSubtitle then finds a collection
 * by id and returns the text for one number.
 */
package br.com.belvizo.superbebe.Managers;

import br.com.belvizo.balboa.support.ZUFileHelper;
import br.com.belvizo.superbebe.Models.Collection;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubtitleManager {

    /**
     * Filled by the private constructor when ourInstance is created during class initialization.
     */
    private static ArrayList<Collection> collections;

    public static SubtitleManager getInstance() {
        return ourInstance;
    }
    /**
     * Created eagerly, so the JSON has been parsed before getInstance first returns.
     */
    private static SubtitleManager ourInstance = new SubtitleManager();

    private SubtitleManager() {
        try {
            collections = new ArrayList<>();
            JSONArray subtitles  = new JSONArray(ZUFileHelper.loadJSONFromAssets("subtitle.json"));
            for (int i = 0; i < subtitles.length(); i++) {
                JSONObject collection = subtitles.getJSONObject(i);
                JSONArray items = collection.getJSONArray("items");
                HashMap<Integer, String> map = new HashMap<>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject item = items.getJSONObject(j);
                    // Keyed by the item's order value; if two items share an order, the later
                    // subtitle replaces the earlier one.
                    map.put(item.getInt("order"), item.getString("subtitle"));
                }

                Collection c = new Collection(collection.getString("id"), map);
                collections.add(c);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSubtitle(String id, int number) {
        Collection coll = null;
        // The scan does not stop at the first match, so if ids repeat, the last matching
        // collection is used.
        for (Collection collection : collections) {
            if (collection.getId().equals(id)) {
                coll = collection;
            }
        }

        // get returns null when number is not one of the collection's order values.
        return coll.getSubtitles().get(number);
    }
}
