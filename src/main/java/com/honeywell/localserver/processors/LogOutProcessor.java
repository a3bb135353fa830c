/*
 * Acknowledges a log-out by returning {"s": 0}, with no path that reports failure.
 */
package com.honeywell.localserver.processors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LogOutProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject rj = new JSONObject();
        rj.put("s", 0);

        return rj.toString();
    }
}
