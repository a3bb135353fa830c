package com.honeywell.localserver.page;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.project.ProjectContainer;
import com.honeywell.localserver.project.ProjectsCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Contains common functionality to show generated page.
 */
public abstract class ProjectPage extends Page {

    /** List with JS files. */
    protected List<File> jsFiles;
    /** List with CSS files. */
    protected List<File> cssFiles;
    /**
     * Filter for CSS filenames.
     */
    protected static final FilenameFilter CSS_FILTER = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            // The extension match ignores case, but the prefix match in hasValidPrefix does not.
            return name.toLowerCase().endsWith(".css");
        }
    };
    /**
     * Filter for JS filenames.
     */
    protected static final FilenameFilter JS_FILTER = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".js");
        }
    };
    /** Project for which the page is generated. */
    protected final ProjectContainer project;

    /**
     * Returns list of prefixes that files must have to be included.
     *
     * @return prefixes
     */
    protected abstract String[] getPrefixes();

    /**
     * Constructor.
     *
     * @param id id of project that should be shown
     */
    public ProjectPage(String id) throws ParserConfigurationException, SAXException, IOException, XPathExpressionException {
        // Must run before the lookups below. An unknown project, or one without a dbPath, throws a
        // RuntimeException instead of failing later on a null.
        checkProjectExistance(id);
        ProjectsCache projects = ProjectsCache.getInstance();
        ProjectContainer cachedProject = projects.get(id);
        // The cached entry only supplies the XML file name. The page's project comes from
        // loadAndGet with that name.
        project = projects.loadAndGet(cachedProject.xmlFile.getName());
    }

    /**
     * Throws an exception if project does not exist or has no DB path.
     */
    private void checkProjectExistance(String projectId) {
        ProjectContainer projectContainer = ProjectsCache.getInstance().get(projectId);
        if ((projectContainer == null) || (projectContainer.dbPath == null)) {
            // A null or empty id is reported as "[empty]".
            throw new RuntimeException("Uknown project: " + ((projectId == null || projectId.length() <= 0) ? "[empty]" : projectId));
        }
    }

    /**
     * Writes JS scripts to output.
     *
     * @param output writer
     */
    protected void writeJS(PrintWriter output) throws IOException {
        output.println("<script type=\"text/javascript\">");
        // Stored in a field because EditorPage later lists these files, so this must run before
        // writeIncludedFileList.
        jsFiles = findFiles(project.jsPaths, JS_FILTER, getPrefixes());
        for (File file : jsFiles) {
            writeFile(new FileInputStream(file), output);
        }
        output.println("</script>");
    }

    /**
     * Writes CSS styles to output.
     *
     * @param output writer
     */
    protected void writeCSS(PrintWriter output) throws IOException {
        output.println("<style>");
        cssFiles = findFiles(project.cssPaths, CSS_FILTER, getPrefixes());
        for (File file : cssFiles) {
            writeFile(new FileInputStream(file), output);
        }
        output.println("</style>");
    }

    /**
     * Finds all files with a valid prefix from specified paths and returns them.
     *
     * @param paths list of paths
     * @param filter filename filter
     * @param prefixes valid prefixes
     */
    protected List<File> findFiles(Set<String> paths, FilenameFilter filter, String[] prefixes) throws IOException {
        List<File> fileList = new ArrayList<File>();
        for (String path : paths) {
            // Each path is appended to ROOT_PATH with no separator, so it must start with one;
            // "/web/js" gives ROOT_PATH + "/web/js".
            File f = new File(Constants.ROOT_PATH + path);
            // if path not exist, create it
            checkExistence(f);
            // listFiles gives no guaranteed order, so include order can vary between systems.
            List<File> files = new ArrayList<File>(Arrays.asList(f.listFiles(filter)));
            for (File file : files) {
                // Only files whose names start with one of the prefixes are kept; "global" also
                // matches "globalStyles.css".
                if (hasValidPrefix(file.getName(), prefixes)) {
                    fileList.add(file);
                }
            }
        }
        return fileList;
    }

    /**
     * Writes list of files to output.
     *
     * @param output writer
     * @param listName name of list variable
     * @param list list of files to write
     */
    protected void writeFileList(PrintWriter output, String listName, List<File> list) throws IOException {
        output.print("kettos.Editor." + listName + " = [");
        for (File file : list) {
            // Only the bare file name is written, inside single quotes.
            output.print("'" + file.getName() + "'");
            // Separates entries with commas, with none after the last.
            if (list.indexOf(file) + 1 < list.size()) {
                output.print(", ");
            }
        }
        output.println("];");
    }

    /**
     * Returns true if filename has valid prefix.
     */
    protected boolean hasValidPrefix(String filename, String[] prefixes) {
        // Returns true on the first matching prefix. An empty prefix array accepts no file.
        for (int j = 0; j < prefixes.length; j++) {
            if (filename.startsWith(prefixes[j])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates directory if not exists.
     */
    private void checkExistence(File file) throws IOException {
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
