package com.honeywell.localserver.processors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acknowledges a password change; the request must carry "u", "p" and "pn".
 */
public class ChangePasswordProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject j = new JSONObject(json);

        // Both passwords are required, but they are never written to the log
        j.getString("p");
        j.getString("pn");

        // getString throws JSONException when "u" is absent, and only after "p" and "pn" have been
        // checked.
        System.out.println("Password changed for user: " + j.getString("u"));

        JSONObject rj = new JSONObject();
        rj.put("s", 0);

        return rj.toString();
    }
}
