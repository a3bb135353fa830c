/*
 * Answers with fixed values, "a": 180 and "lid": "123-456", the same for every input.
 */
package com.honeywell.localserver.processors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RinRequestProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject rj = new JSONObject();

        rj.put("a", 180);
        rj.put("lid", "123-456");

        return rj.toString();
    }
}
