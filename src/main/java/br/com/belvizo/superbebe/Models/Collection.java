/*
 * Holds one subtitle collection as built by SubtitleManager: its id plus the map from order number
 * to subtitle text.
 */
package br.com.belvizo.superbebe.Models;

import java.util.HashMap;

public class Collection {

    private String id;
    private HashMap<Integer, String> subtitles;

    public Collection(String id, HashMap<Integer, String> subs) {
        this.id = id;
        this.subtitles = subs;
    }

    public String getId() {
        return id;
    }

    public HashMap<Integer, String> getSubtitles() {
        return subtitles;
    }
}
