package com.honeywell.localserver.page;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.servlet.util.FileUtil;
import com.honeywell.localserver.templates.HtmlTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Generates preview page of a project.
 */
public class PreviewPage extends ProjectPage {

    /** Prefixes of CSS, JS filenames of files. */
    protected static final String[] PREFIXES = new String[]{"live", "global"};
    /** Html filename to preview. */
    private final String filename;

    /**
     * Constructor.
     *
     * @param projectId project ID
     * @param filename preview html file file to open
     */
    public PreviewPage(String projectId, String filename) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        super(projectId);
        this.filename = filename;
    }

    @Override
    public void write(PrintWriter output) throws IOException {
        // write head
        HtmlTemplate headTemplate = new HtmlTemplate("/html/preview/head.html");
        // add version text to header
        String headContent = headTemplate.getContent().replace("%version%", Constants.VERSION);
        writeText(headContent, output);
        output.println("<!-- custom generated part start -->");
        // Written before the project scripts so they see the local flag when they run.
        output.println("<script type=\"text/javascript\">kettos.live.local = true;</script>");
        writeJS(output);
        writeCSS(output);
        output.println("<!-- custom generated part end -->");
        // write middle
        writeResource("/html/preview/middle.html", output);
        output.println("<!-- HTML generated part start -->");
        // The page is assembled in a fixed order: head, JS, CSS, middle, project HTML, foot.
        writeHTML(output);
        output.println("<!-- HTML generated part end -->");
        // write foot
        writeResource("/html/preview/foot.html", output);
    }

    /**
     * Writes HTML from project http directory to output.
     *
     * @param output output
     */
    private void writeHTML(PrintWriter output) throws IOException {
        File html = new File(Constants.ROOT_PATH + "/projects/" + project.id + "/web/html/" + filename);
        // This check against the project's html folder runs before exists() or any read of the
        // file.
        FileUtil.checkWithin(new File(Constants.ROOT_PATH + "/projects/" + project.id + "/web/html"), html);
        if (html.exists()) {
            writeFile(new FileInputStream(html), output);
        } else {
            // A missing file yields a message inside the page, not an error response.
            output.println("File " + html.getPath() + " not found.");
        }
    }

    @Override
    protected String[] getPrefixes() {
        return PREFIXES;
    }
}
