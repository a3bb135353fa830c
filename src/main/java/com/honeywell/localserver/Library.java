package com.honeywell.localserver;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * Some useful functions.
 */
public class Library {

    /**
     * Returns PrintWriter instance with current encoding.
     */
    public static PrintWriter getEncodedPrintWriter(HttpServletResponse resp) throws IOException {
        // The content type has to be set before getWriter, or the returned writer will not use
        // this charset.
        resp.setContentType("text/html; charset=" + Constants.ENCODING);
        return resp.getWriter();
    }



}
