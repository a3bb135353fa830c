/*
 * Applies a batch of value writes given as a JSON array of {"id", "v"} objects, logging each write
 * and echoing each id under "r".
 */
package com.honeywell.localserver.processors;

import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SetValueProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONArray ja = new JSONArray(json);

        JSONObject rj = new JSONObject();

        JSONArray rjr = new JSONArray();

        for (int i = 0; i < ja.length(); i++) {

            Object o = ja.get(i);
            // Entries that are not objects are skipped, so the response may be shorter than the
            // request.
            if (o instanceof JSONObject) {
                JSONObject jo = (JSONObject) o;
                JSONObject irj = new JSONObject();

                // A missing id or v becomes an empty string rather than an error.
                String id = jo.optString("id");
                String v = jo.optString("v");

                System.out.println("Value of " + id + " set to " + v);

                irj.put("id", id);

                Matcher matcher = PATTERN.matcher(id);

                // Only failures carry a status: a valid id is echoed with no "s" key, while the
                // attribute setter sends "s": 0.
                if (!matcher.matches()) {
                    irj.put("s", 1);
                }

                rjr.put(irj);
            }
        }

        rj.put("r", rjr);

        return rj.toString();
    }
}
