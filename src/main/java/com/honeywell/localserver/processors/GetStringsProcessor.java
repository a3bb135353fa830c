/*
 * Serves a table of placeholder language strings for a widget id of the form m<digits>r<digits>;
 * any other id gets status 1 and an error message. The inner table is built row by row, one row
 * per string type, and is returned whole under "r".
 */
package com.honeywell.localserver.processors;

import java.util.Arrays;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetStringsProcessor extends Processor {
    /**
     * Builds the string table: row n holds the items for type n+1, each item keyed by instance
     * number.
     */
    private class Strings
    {
        int LENGTH = 20;
        Integer[] typesWithInstances = { 10, 11, 12, 13, 14, 15 };
        JSONArray resultArray = new JSONArray();

        public Strings()
        {
            // Type starts at 1, so the array has 19 rows and row n is labelled "String type #n".
            for (int type = 1; type < LENGTH; type++)
            {
                JSONArray row = new JSONArray();
                for (int instance = 0; instance < LENGTH; instance++)
                {
                    JSONObject item = new JSONObject();

                    item.put("k", instance);
                    String value = "String type #" + (type - 1);

                    // Types 10 to 15 get all 20 instances; for any other type the loop breaks
                    // after instance 0, so type 3 gives the single row [{"k":0,"v":"String type
                    // #2"}].
                    if (Arrays.asList(typesWithInstances).contains(type)) {

                        item.put("v", value + ", instance #" + instance);
                    }
                    else if (instance > 0) break;
                    else item.put("v", value);

                    row.put(item);
                }
                resultArray.put(row);
            }
        }
    }

    @Override
    public String process(JSONTokener json, int sid) throws JSONException {

        JSONObject j = new JSONObject(json);

        JSONObject rj = new JSONObject();

        if (j instanceof JSONObject) {
            String id = j.getString("id");

            rj.put("id", id);
            // Status starts at 0 and is overwritten with 1 when the id does not match.
            rj.put("s", 0);

            Strings strings = new Strings();

            // matches() needs the whole id to fit, so "m1r2" passes but "xm1r2" or "m1r" fails.
            Matcher matcher = PATTERN.matcher(id);

            if (!matcher.matches()) {
                rj.put("s", 1);
                rj.put("em", "Language text widget not properly bound.");
            } else {

                rj.put("r", strings.resultArray);
            }
        }

        return rj.toString();
    }
}
