package com.honeywell.localserver.templates;

import com.honeywell.localserver.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text template read from a class path resource; %name% marks a value.
 */
public class HtmlTemplate {

    /** Content of the template. */
    protected String content;

    /**
     * Constructor.
     *
     * @param resourcePath path of the resource, e.g. /html/index/head.html
     */
    public HtmlTemplate(String resourcePath) throws IOException {
        InputStream input = getClass().getResourceAsStream(resourcePath);
        if (input == null) {
            throw new IOException("Resource " + resourcePath + " not found.");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = input.read(buffer)) > 0) {
            bytes.write(buffer, 0, length);
        }
        input.close();
        content = bytes.toString(Constants.ENCODING);
    }

    public String getContent() {
        return content;
    }

    /**
     * Puts the value in place of %name%; null counts as empty text.
     */
    public void replace(String name, String value) {
        content = content.replace("%" + name + "%", value == null ? "" : value);
    }
}
