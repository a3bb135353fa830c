/*
 * Answers an attribute query: for each object in the request's "d" array it echoes the "id" and
 * adds fixed placeholder text for each attribute letter named in "attr", collecting the results
 * under "r".
 */
package com.honeywell.localserver.processors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetAttributesProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject j = new JSONObject(json);

        JSONArray ja = j.getJSONArray("d");

        JSONObject rj = new JSONObject();

        JSONArray orj = new JSONArray();

        for (int i = 0; i < ja.length(); i++) {

            Object o = ja.get(i);
            // Entries that are not objects are skipped, so "r" may be shorter than "d".
            if (o instanceof JSONObject) {
                JSONObject jo = (JSONObject) o;

                JSONObject irj = new JSONObject();

                irj.put("id", jo.get("id"));

                String attr = jo.getString("attr");

                // Each letter is tested separately and case-sensitively, so attr "vU" yields only
                // "v" and "U", and letters other than v, l, u, U and d add nothing.
                if (attr.contains("v")) irj.put("v", "valueXY");
                if (attr.contains("l")) irj.put("l", "labelXY");
                if (attr.contains("u")) irj.put("u", "unitXY");
                if (attr.contains("U")) irj.put("U", "long name of the unitXY");
                if (attr.contains("d")) irj.put("d", "descriptionXY");

                orj.put(irj);
            }
        }

        rj.put("r", orj);

        return rj.toString();
    }
}
