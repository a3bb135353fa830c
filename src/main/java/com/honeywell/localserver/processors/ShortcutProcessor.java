/*
 * Serves shortcut requests: for shortcut "FA" it copies every entry of the servlet's FA_DATA map
 * into registers named after the requested module, and any other shortcut gets status 1.
 */
package com.honeywell.localserver.processors;

import com.honeywell.localserver.servlet.FAServlet;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShortcutProcessor extends Processor {

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject j = new JSONObject(json);
        JSONObject rj = new JSONObject();

        String sc = j.getString("sc");

        if (sc.equals("FA")) {
            String moduleId = j.getJSONObject("d").getString("id");

            // Register ids are built as module id + "r" + key, so module "m2" with key 7 gives
            // "m2r7", the form the shared id pattern accepts.
            String prefix = moduleId + "r";

            JSONArray rja = new JSONArray();

            for (Map.Entry<Integer, String> entry : FAServlet.FA_DATA.entrySet()) {
                JSONObject register = new JSONObject();

                register.put("id", prefix + entry.getKey());
                register.put("v", entry.getValue());

                rja.put(register);
            }

            rj.put("r", rja);
        } else {
            rj.put("s", 1);
        }

        return rj.toString();
    }
}
