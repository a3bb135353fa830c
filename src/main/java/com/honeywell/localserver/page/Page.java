package com.honeywell.localserver.page;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.project.ProjectContainer;
import com.honeywell.localserver.project.ProjectsCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of all generated pages.
 */
public abstract class Page {

    /**
     * Filter for project files in the root folder.
     */
    private static final FilenameFilter PROJECT_FILTER = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".xml") && !name.equals(Constants.SETTINGS_FILE);
        }
    };

    /**
     * Writes the page to output.
     *
     * @param output writer
     */
    public abstract void write(PrintWriter output) throws IOException;

    /**
     * Writes text to output.
     */
    protected void writeText(String text, PrintWriter output) {
        output.print(text);
    }

    /**
     * Writes class path resource to output.
     *
     * @param resourcePath path of the resource, e.g. /html/editor/foot.html
     */
    protected void writeResource(String resourcePath, PrintWriter output) throws IOException {
        writeFile(getClass().getResourceAsStream(resourcePath), output);
    }

    /**
     * Writes content of the stream to output and closes the stream.
     */
    protected void writeFile(InputStream input, PrintWriter output) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, Constants.ENCODING));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                output.println(line);
            }
        } finally {
            reader.close();
        }
    }

    /**
     * Escapes text for a single-quoted JavaScript string.
     */
    protected String escapeJavaScript(String text) {
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * Returns all projects stored in the root folder.
     */
    protected List<ProjectContainer> getProjects() {
        List<ProjectContainer> projects = new ArrayList<ProjectContainer>();
        File[] files = new File(Constants.ROOT_PATH).listFiles(PROJECT_FILTER);
        if (files != null) {
            for (File file : files) {
                ProjectContainer project = ProjectsCache.getInstance().loadAndGet(file.getName());
                if (project != null) {
                    projects.add(project);
                }
            }
        }
        return projects;
    }
}
