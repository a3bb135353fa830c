/*
 * Generates the application's start page from HTML templates: the head with the version filled in,
 * then either a welcome part when no projects exist or a list of editor links, one per project.
 * Projects named in the saved settings are moved to the top first. Both lower parts show an error
 * banner chosen by the numeric error request parameter.
 */
package com.honeywell.localserver.page;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.parsers.SettingsParser;
import com.honeywell.localserver.project.ProjectContainer;
import com.honeywell.localserver.settings.SettingsContainer;
import com.honeywell.localserver.templates.HtmlTemplate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Generates index page of the application.
 */
public class IndexPage extends Page {

    /** Request object. */
    private HttpServletRequest request;

    /**
     * Constructor.
     *
     * @param request HTTP request
     */
    public IndexPage(HttpServletRequest request) {
        super();
        this.request = request;
    }

    @Override
    public void write(PrintWriter output) throws IOException {
        List<ProjectContainer> projects = getProjects();
        writeTopPart(output);
        // An empty list skips sorting and shows the welcome template instead of the projects
        // template.
        if (projects.isEmpty()) {
            writeWelcomeAndTutorialsPart(output);
        } else {
            sortProjects(projects);
            writeProjectsAndSamplesPart(output, projects);
        }
    }

    // writes top part
    private void writeTopPart(PrintWriter output) throws IOException {
        HtmlTemplate headTemplate = new HtmlTemplate("/html/index/head.html");
        // add version text to header
        String headContent = headTemplate.getContent().replace("%version%", Constants.VERSION);
        writeText(headContent, output);
    }

    // writes welcome and tutorials part
    private void writeWelcomeAndTutorialsPart(PrintWriter output) throws IOException {
        HtmlTemplate projectsTemplate = new HtmlTemplate("/html/index/welcome.html");
        projectsTemplate.replace("error", getErrorText());
        writeText(projectsTemplate.getContent(), output);
    }

    // writes projects and samples part
    private void writeProjectsAndSamplesPart(PrintWriter output, List<ProjectContainer> projects) throws IOException {
        writeProjects(output, projects);
    }

    // writes list of existing projects
    private void writeProjects(PrintWriter output, List<ProjectContainer> projects) throws IOException {
        HtmlTemplate projectsTemplate = new HtmlTemplate("/html/index/projects.html");
        StringBuilder html = new StringBuilder();
        for (ProjectContainer project : projects) {
            // Each project becomes one div holding a link to the editor, with its id as the
            // project query parameter and its name as the link text.
            html.append(
                    "<div><a href=\"editor?project=").append(project.id).append("\" class=\"project\">").append(project.name).append("</a></div>\n");
        }
        projectsTemplate.replace("projects", html.toString());
        projectsTemplate.replace("error", getErrorText());
        writeText(projectsTemplate.getContent(), output);
    }

    // returns error text
    private String getErrorText() {
        // An absent or empty parameter yields null and no banner. Otherwise the text must be a
        // decimal integer, or parseInt throws NumberFormatException out of write. A number outside
        // 1 to 5 gives a banner with only the Error label.
        String errorText = request.getParameter("error");
        StringBuilder html = new StringBuilder();
        if (errorText != null && !errorText.isEmpty()) {
            html.append("<div class='error'><b>Error:</b> ");
            int error = Integer.parseInt(errorText);
            switch (error) {
                case 1:     // project name is empty
                    html.append("Project name cannot be empty.");
                    break;
		case 2:     // project id is empty
                    html.append("Project ID cannot be empty.");
                    break;
                case 3:     // project directory with this name already exists
                    html.append("Project folder with this id already exists.");
                    break;
                case 4:     // project file with this name already exists
                    html.append("Project file with this id already exists.");
                    break;
                case 5:     // width or height is not a number
                    html.append("Invalid resolution.");
                    break;
            }
            html.append("</div>");
            return html.toString();
        }
        return null;
    }

    /**
     * Puts projects that used previously to begin of list.
     */
    private void sortProjects(List<ProjectContainer> projects) {
        SettingsContainer settings = SettingsParser.getContainerOrNull();
        if ((settings == null) || (settings.projects == null)) {
            return;
        }
        // Settings entries are applied in order and each match is moved to the front, so the last
        // one listed ends up first. Projects A, B, C with settings C, A become C, A, B and then A,
        // C, B. Ids in settings with no matching project are ignored.
        for (int i = 0; i < settings.projects.size(); i++) {
            for (ProjectContainer project : projects) {
                if (project.id.equals(settings.projects.get(i))) {
                    // Changing the list while iterating over it works here only because the loop
                    // breaks right after.
                    projects.remove(project);
                    projects.add(0, project);
                    break;
                }
            }
        }
    }
}
