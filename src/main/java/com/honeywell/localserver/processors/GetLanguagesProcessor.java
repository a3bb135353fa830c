/*
 * Lists the supported languages from a fixed array, turning each entry into {"k": key, "v": name}
 * inside the "r" array of the response.
 */
package com.honeywell.localserver.processors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetLanguagesProcessor extends Processor {

    /**
     * Holds one language's key and display name; the entries are only read when the response is
     * built.
     */
    private static class Language {
        String key;
        String value;

        public Language(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * The order here is the order of the response array.
     */
    private static final Language languages[] = {
            new Language("en", "English"),
            new Language("es", "Spanish"),
            new Language("fr", "French"),
            new Language("0", "Slate standard English"),
    };

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {
        JSONObject rj = new JSONObject();

        JSONArray ra = new JSONArray();

        for (Language language : languages) {
            JSONObject lj = new JSONObject();
            lj.put("k", language.key);
            lj.put("v", language.value);
            ra.put(lj);
        }

        rj.put("r", ra);

        return rj.toString();
    }
}
