/*
 * Answers POST data requests by picking a processor from a static table by the short action code
 * in parameter "a". It hands that processor a JSON tokener over parameter "j" and the numeric
 * session id from "s", and prints the processor's result as the response body. Each processor
 * instance is created once in the static initializer and shared by every request. An unknown or
 * absent action, or a JSONException from the processor, yields status 400 with an empty body.
 */
package com.honeywell.localserver.servlet;

import com.honeywell.localserver.Library;
import com.honeywell.localserver.processors.ChangePasswordProcessor;
import com.honeywell.localserver.processors.GetAttributesProcessor;
import com.honeywell.localserver.processors.GetEnumProcessor;
import com.honeywell.localserver.processors.GetLanguagesProcessor;
import com.honeywell.localserver.processors.GetModulesProcessor;
import com.honeywell.localserver.processors.GetStringsProcessor;
import com.honeywell.localserver.processors.GetValueProcessor;
import com.honeywell.localserver.processors.LogInProcessor;
import com.honeywell.localserver.processors.LogOutProcessor;
import com.honeywell.localserver.processors.Processor;
import com.honeywell.localserver.processors.RinRequestProcessor;
import com.honeywell.localserver.processors.SetAttributeProcessor;
import com.honeywell.localserver.processors.SetValueProcessor;
import com.honeywell.localserver.processors.ShortcutProcessor;
import com.honeywell.localserver.servlet.util.RequestFacade;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Servlet for data handling requests
 *
 */
public class DataServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PrintWriter outputWriter = Library.getEncodedPrintWriter(resp);
        RequestFacade parameters = new RequestFacade(req);

        String action = parameters.getString("a");
        String json = parameters.getString("j");
        String sidString = parameters.getString("s");

        // A missing "s" leaves the session id at 0; a non-numeric value throws
        // NumberFormatException out of doPost, since only JSONException is caught below.
        int sid = 0;
        if (sidString != null) {
            sid = Integer.parseInt(sidString);
        }

        JSONTokener tokener = new JSONTokener(json);
        // HashMap.get accepts a null key, so a missing "a" finds no processor and falls to the 400
        // branch.
        Processor processor = PROCESSORS.get(action);
        if (processor != null) {
            try {
                // The print runs only after process returns, so a JSONException leaves the body
                // empty and the status can still be changed to 400.
                outputWriter.print(processor.process(tokener, sid));
            }
            catch (JSONException jsonException) {
                setBadRequest(resp);
            }
        }
        else {
            setBadRequest(resp);
        }

        outputWriter.close();
    }

    /**
     * Maps each two-letter action code to its handler; the codes are case-sensitive and any code
     * not registered here gets 400.
     */
    private static final Map<String, Processor> PROCESSORS = new HashMap<String, Processor>();

    static {
        PROCESSORS.put("gv", new GetValueProcessor());
        PROCESSORS.put("sc", new ShortcutProcessor());
        PROCESSORS.put("ga", new GetAttributesProcessor());
        PROCESSORS.put("sa", new SetAttributeProcessor());
        PROCESSORS.put("gs", new GetStringsProcessor());
        PROCESSORS.put("sv", new SetValueProcessor());
        PROCESSORS.put("ge", new GetEnumProcessor());
        PROCESSORS.put("gm", new GetModulesProcessor());
        PROCESSORS.put("rr", new RinRequestProcessor());
        PROCESSORS.put("li", new LogInProcessor());
        PROCESSORS.put("lo", new LogOutProcessor());
        PROCESSORS.put("cp", new ChangePasswordProcessor());
        PROCESSORS.put("gl", new GetLanguagesProcessor());
    }

    private void setBadRequest(HttpServletResponse resp) {
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }
}
