/*
 * Lists modules from a fixed table, optionally narrowed to one family by the request's "f" field;
 * each match is returned as an object with "id", code "c" and name "n" inside "r".
 */
package com.honeywell.localserver.processors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetModulesProcessor extends Processor {

    private static class Module {
        String code;
        String id;
        String name;

        public Module(String code, String id, String name) {
            this.code = code;
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Two entries share code IOA.0101 but keep distinct ids, so both appear when that family is
     * requested.
     */
    private static final Module modules[] = {
            new Module("KB.0101", "m1", "Base Module"),
            new Module("LM.0101", "m2", "Limit Control"),
            new Module("IOD.0101", "m3", "Digital I/O"),
            new Module("IOA.0101", "m4", "Analog I/O"),
            new Module("IOA.0101", "m5", "Analog I/O"),
    };

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject j = new JSONObject(json);
        JSONObject rj = new JSONObject();

        JSONArray ra = new JSONArray();

        // optString gives an empty string when "f" is absent, and an empty filter selects every
        // module.
        String f = j.optString("f");

        for (Module module : modules) {
            // The added dot makes the filter match a whole family: f "IOA" matches "IOA.0101" (m4
            // and m5), while f "IO" matches neither the IOA nor the IOD modules.
            if (f.isEmpty() || module.code.startsWith(f + ".")) {
                JSONObject lj = new JSONObject();
                lj.put("id", module.id);
                lj.put("c", module.code);
                lj.put("n", module.name);

                ra.put(lj);
            }
        }

        rj.put("r", ra);

        return rj.toString();
    }
}
