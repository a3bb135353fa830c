/*
 * Accepts a log-in only when the password "p" equals the user name "u".
 */
package com.honeywell.localserver.processors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogInProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject j = new JSONObject(json);
        JSONObject rj = new JSONObject();

        String user = j.getString("u");

        // A match returns "a": 600; a mismatch returns status 2 with no "a".
        if (user.equals(j.getString("p"))) {
            rj.put("a", 600);
        } else {
            rj.put("s", 2);
        }

        return rj.toString();
    }
}
