/*
 * Handles a single attribute-set request: it logs the id, string index "t" and value "s", then
 * reports in a one-element "r" array whether the id was accepted.
 */
package com.honeywell.localserver.processors;

import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SetAttributeProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject j = new JSONObject(json);
        JSONObject rj = new JSONObject();

        JSONArray rjr = new JSONArray();

        if (j instanceof JSONObject) {
            JSONObject irj = new JSONObject();

            // optString turns missing fields into empty strings, so an absent id is logged as ''
            // and fails the pattern.
            String id = j.optString("id");
            String t = j.optString("t");
            String s =  j.optString("s");

            System.out.println("Attribute of '" + id + "' with string index '" + t + "' setting to '" + s + "'");

            irj.put("id", id);

            Matcher matcher = PATTERN.matcher(id);

            // Status 1 marks an id not of the form m<digits>r<digits>; otherwise status 0 is sent
            // explicitly.
            if (!matcher.matches()) {
                irj.put("s", 1);
            } else {
                irj.put("s", 0);
            }

            rjr.put(irj);
        }

        rj.put("r", rjr);

        return rj.toString();
    }
}
