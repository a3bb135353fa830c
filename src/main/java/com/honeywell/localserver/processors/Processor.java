/*
 * Base for request handlers: each turns a JSON request body and a session id into a JSON response
 * string.
 */
package com.honeywell.localserver.processors;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONTokener;

public abstract class Processor {

    public abstract String process(JSONTokener json, int sid) throws JSONException;

    /**
     * Matches ids such as m3r12; subclasses call matches(), so the whole id must fit.
     */
    protected static final Pattern PATTERN = Pattern.compile("m(\\d+)r(\\d+)");
}
