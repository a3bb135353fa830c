package com.honeywell.localserver.templates;

import com.honeywell.localserver.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * XML template read from a class path resource; values are escaped for XML.
 */
public class XmlTemplate extends HtmlTemplate {

    public XmlTemplate(String resourcePath) throws IOException {
        super(resourcePath);
    }

    @Override
    public void replace(String name, String value) {
        super.replace(name, value == null ? null : value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;"));
    }

    /**
     * Writes the content to the file.
     */
    public void writeToFile(File file) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), Constants.ENCODING);
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }
}
