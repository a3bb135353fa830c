/*
 * Renders the program editor page for one project: the head template with the version filled in,
 * then a generated block of scripts and styles, then the foot resource. The superclass constructor
 * validates and loads the project, after which the project's DB content is taken from DbCache.
 * Inside the generated block, script and style writing must come before the file lists, because
 * writeJS and writeCSS fill jsFiles and cssFiles, which writeIncludedFileList reads.
 */
package com.honeywell.localserver.page;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.db.DbCache;
import com.honeywell.localserver.db.DbContainer;
import com.honeywell.localserver.templates.HtmlTemplate;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Page that shows program editor.
 */
public class EditorPage extends ProjectPage {

    /** Prefixes of CSS, JS filenames of files. */
    protected static final String[] PREFIXES = new String[]{"editor", "global"};
    /** Filenames lists. */
    private List<File> jsAvailableFiles, cssAvailableFiles;
    /** DB container. */
    private final DbContainer db;

    /**
     * Constructor.
     *
     * @param id project ID
     */
    public EditorPage(String id) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        super(id);
        // Runs after super(id) has confirmed that the project exists and has a DB path, so DbCache
        // can look up that path.
        db = DbCache.getInstance().get(id);
    }

    @Override
    public void write(PrintWriter output) throws IOException {
        HtmlTemplate headTemplate = new HtmlTemplate("/html/editor/head.html");
        String headContent = headTemplate.getContent().replace("%version%", Constants.VERSION);
        writeText(headContent, output);
        output.println("<!-- generated part start -->");
        writeJS(output);
        writeProjectAndEditorInfo(output);
        writeDb(output);
        writeCSS(output);
        writeIncludedFileList(output);
        output.println("<!-- generated part end -->");
        writeResource("/html/editor/foot.html", output);
    }

    /**
     * Writes project info and editor info.
     */
    private void writeProjectAndEditorInfo(PrintWriter output) throws IOException {
        output.println("<script type=\"text/javascript\">");
        // Id and name are escaped for the single-quoted literals. Width, height and created are
        // printed as bare JavaScript values.
        output.println("kettos.project.init({'id': '" + escapeJavaScript(project.id)
                + "', 'name': '" + escapeJavaScript(project.name)
                + "', 'width': " + project.width + ", 'height': " + project.height + ", 'created': " + project.created + ", });");
        output.println("kettos.Editor.version = '" + Constants.VERSION + "';");
        output.println("kettos.Editor.releaseDate = " + Constants.RELEASE_DATE.getTime() + ";");
        output.println("</script>");
    }

    /**
     * Writes DB parsed data to script.
     */
    private void writeDb(PrintWriter output) throws IOException {
        output.println("<script type=\"text/javascript\">");
        // Backslashes become forward slashes, and dbPath is appended with no separator added: root
        // C:\app and dbPath /db give C:/app/db.
        String dbPath = Constants.ROOT_PATH.replace("\\", "/") + project.dbPath;
        db.writeJavaScript(output, escapeJavaScript(dbPath));
        output.println("</script>");
    }

    /**
     * Writes 4 lists of included and available files.
     */
    protected void writeIncludedFileList(PrintWriter output) throws IOException {
        output.println("<script type=\"text/javascript\">");
        writeFileList(output, "includedJS", jsFiles);
        writeFileList(output, "includedCSS", cssFiles);
        // Available files use the preview prefixes (live, global), so these lists show what the
        // preview page would include. The included lists are built with the editor prefixes
        // instead.
        jsAvailableFiles = findFiles(project.jsPaths, JS_FILTER, PreviewPage.PREFIXES);
        cssAvailableFiles = findFiles(project.cssPaths, CSS_FILTER, PreviewPage.PREFIXES);
        writeFileList(output, "availableJS", jsAvailableFiles);
        writeFileList(output, "availableCSS", cssAvailableFiles);
        output.println("</script>");
    }

    @Override
    protected String[] getPrefixes() {
        return PREFIXES;
    }
}
