/*
 * Shows the main page on GET and creates a new project on POST. Creation first validates the form.
 * It then makes the project folder with its niagara and web subfolders, creates the shared global
 * folders if they are missing, writes the project XML from a template filled with the form values,
 * and records the project id in the settings file. Any validation failure redirects back to the
 * same URI with a numeric error code instead of creating anything.
 */
package com.honeywell.localserver.servlet;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.Library;
import com.honeywell.localserver.page.IndexPage;
import com.honeywell.localserver.parsers.SettingsParser;
import com.honeywell.localserver.servlet.util.RequestFacade;
import com.honeywell.localserver.templates.XmlTemplate;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Servlet for main page and new project creation
 *
 */
public class IndexServlet extends HttpServlet {

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // get values
        RequestFacade parameters = new RequestFacade(req);
        String projectName = parameters.getString("name");
        // Every character outside ASCII letters and digits is removed, so "My Proj-1" becomes
        // "MyProj1"; this cleaned id names both the folder and the XML file.
        String projectId = parameters.getString("id").replaceAll("[^A-Za-z0-9]", "");
        String widthStr = parameters.getString("width");
        String heightStr = parameters.getString("height");

        // already exists?
        File projectFolder = new File(Constants.ROOT_PATH + "/projects/" + projectId);
        File projectFile = new File(Constants.ROOT_PATH + "/" + projectId + ".xml");

        Integer width;
        Integer height;
        // Both fields fall back to null together, so width "800" with height "abc" clears the
        // width too.
        try {
            width = Integer.parseInt(widthStr);
            height = Integer.parseInt(heightStr);
        }
        catch (NumberFormatException e) {
            width = null;
            height = null;
        }

        // error handling
        String error = null;

        // Checks run in this order and the first failure wins, so an empty name reports "1" even
        // when the id is also empty. The codes are: 1 empty name, 2 empty id after cleaning, 3
        // folder exists, 4 XML file exists, 5 width or height missing, unparsable, zero or
        // negative.
        if (projectName.length() == 0) {
            error = "1";
        }
        else if (projectId.length() == 0) {
            error = "2";
        }
        else if (projectFolder.exists()) {
            error = "3";
        }
        else if (projectFile.exists()) {
            error = "4";
        }
        else if ((width == null) || (height == null) || (width <= 0) || (height <= 0)) {
            error = "5";
        }

        if (error != null) {
            resp.sendRedirect(req.getRequestURI() + "?error=" + error);
        }
        else {
            // mkdir creates only this last folder, but the createDir calls below use mkdirs and
            // create the full path in any case.
            projectFolder.mkdir();

            File globalRoot = new File(Constants.ROOT_PATH + "/global");

            // The global folders are made only when the global root itself is missing, so an
            // existing global root that lacks some subfolder is left as it is.
            if (!globalRoot.exists()) {
                createDir(Constants.ROOT_PATH + "/global/css");
                createDir(Constants.ROOT_PATH + "/global/js");
                createDir(Constants.ROOT_PATH + "/global/img");
                createDir(Constants.ROOT_PATH + "/global/data");
                createDir(Constants.ROOT_PATH + "/global/scrapbook");
            }

            String projectRoot = Constants.ROOT_PATH + "/projects/" + projectId + "/";

            createDir(projectRoot + "niagara");
            createDir(projectRoot + "web/css");
            createDir(projectRoot + "web/js");
            createDir(projectRoot + "web/img");
            createDir(projectRoot + "web/data");
            createDir(projectRoot + "web/html");

            XmlTemplate template = new XmlTemplate("/xml/project.xml");
            template.replace("projectName", projectName);
            template.replace("projectId", projectId);
            // The creation time is stored as milliseconds since the epoch.
            template.replace("dateCreated", "" + (new Date()).getTime());
            template.replace("width", width.toString());
            template.replace("height", height.toString());
            // The XML goes to ROOT_PATH/<id>.xml, beside the projects folder, which is where
            // ProjectsCache loads it from by id.
            template.writeToFile(projectFile);

            // ADD PROJECT ID TO CONF
            try {
                SettingsParser parser = new SettingsParser();
                parser.addProject(projectId);
                // Settings failures are logged and the redirect still happens, so the project
                // exists on disk even if its id was not recorded.
                parser.close();
            }
            catch (XMLStreamException ex) {
                Logger.getLogger(IndexServlet.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (ParserConfigurationException ex) {
                Logger.getLogger(IndexServlet.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (SAXException ex) {
                Logger.getLogger(IndexServlet.class.getName()).log(Level.SEVERE, null, ex);
            }
            catch (TransformerException ex) {
                Logger.getLogger(IndexServlet.class.getName()).log(Level.SEVERE, null, ex);
            }

            // A relative redirect, resolved by the client against the current request URL.
            resp.sendRedirect("index");
        }
    }

    /**
     * Creates folders
     *
     * @param path
     */
    private void createDir(String path) {
        File dir = new File(path);
        // mkdirs creates any missing parents, and its boolean result is ignored, so an existing
        // folder is not treated as an error.
        dir.mkdirs();
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PrintWriter outputWriter = Library.getEncodedPrintWriter(resp);

        IndexPage page = new IndexPage(req);
        page.write(outputWriter);
        outputWriter.close();
    }
}
