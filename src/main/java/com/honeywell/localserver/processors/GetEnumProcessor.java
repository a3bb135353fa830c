/*
 * Returns a fixed five-entry enumeration for the requested "id", with keys 0 to 4 and text "value
 * N", or only the entry whose key equals the optional "k".
 */
package com.honeywell.localserver.processors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetEnumProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject j = new JSONObject(json);

        JSONObject rj = new JSONObject();
        rj.put("id", j.get("id"));

        JSONArray oa = new JSONArray();

        int valueCount = 5;

        // -1 means no filter; a k outside 0 to 4 matches nothing, so the empty list is reported as
        // status 1 with no "l".
        int k = j.optInt("k", -1);

        for (int i = 0; i < valueCount; i++) {
            if (k == -1 || k == i) {
                JSONObject oo = new JSONObject();

                oo.put("k", i);
                oo.put("v", "value " + i);

                oa.put(oo);
            }
        }

        if (oa.length() == 0) {
            rj.put("s", 1);
        } else {
            rj.put("l", oa);
        }

        return rj.toString();
    }
}
