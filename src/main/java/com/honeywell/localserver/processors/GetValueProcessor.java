/*
 * Reads a JSON array of {"id"} requests and answers each object entry with a random value or an
 * error status, collected under "r".
 */
package com.honeywell.localserver.processors;

import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetValueProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONArray ja = new JSONArray(json);

        JSONObject rj = new JSONObject();

        JSONArray orj = new JSONArray();

        for (int i = 0; i < ja.length(); i++) {

            Object o = ja.get(i);
            // Entries that are not objects are skipped, so the response may be shorter than the
            // request.
            if (o instanceof JSONObject) {
                JSONObject jo = (JSONObject) o;
                String id = jo.getString("id");

                JSONObject irj = new JSONObject();

                irj.put("id", id);

                Matcher matcher = PATTERN.matcher(id);

                // Only ids fully matching m<digits>r<digits> get a value; the rest get "s": 1 and
                // no "v".
                if (matcher.matches()) {
                    // Math.random() is in [0,1), so scaling by 101 and truncating gives an integer
                    // from 0 to 100, sent as a string.
                    String value = ((int)(Math.random() * 101)) + "";

                    irj.put("v", value);
                } else {
                    irj.put("s", 1);
                }

                orj.put(irj);
            }
        }

        rj.put("r", orj);

        return rj.toString();
    }
}
