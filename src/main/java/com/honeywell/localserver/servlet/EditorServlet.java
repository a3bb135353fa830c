/*
 * Serves the editor page for the project named by the "project" query parameter. It first records
 * the project id in the settings file through SettingsParser, logging and ignoring any failure
 * there. Then it builds an EditorPage, and writes it only when the project's folder under
 * ROOT_PATH/projects exists. Because the settings step runs first, the id is recorded even when
 * the page later fails or the folder is absent.
 */
package com.honeywell.localserver.servlet;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.Library;
import com.honeywell.localserver.page.EditorPage;
import com.honeywell.localserver.parsers.SettingsParser;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Servlet for editor page
 * 
 */
public class EditorServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PrintWriter outputWriter = Library.getEncodedPrintWriter(resp);
        String project = req.getParameter("project");

        // ADD PROJECT ID TO CONF
        try {
            // close is skipped when addProject throws, as the catch blocks below only log.
            SettingsParser parser = new SettingsParser();
            parser.addProject(project);
            parser.close();
        }
        catch (XMLStreamException ex) {
            Logger.getLogger(EditorServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (ParserConfigurationException ex) {
            Logger.getLogger(EditorServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (SAXException ex) {
            Logger.getLogger(EditorServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
        catch (TransformerException ex) {
            Logger.getLogger(EditorServlet.class.getName()).log(Level.SEVERE, null, ex);
        }

        EditorPage page;
        try {
            page = new EditorPage(project);
        }
        catch (ParserConfigurationException ex) {
            Logger.getLogger(EditorServlet.class.getName()).log(Level.SEVERE, null, ex);
            // A page construction failure sends the exception message as the response body with
            // the default status, and returns before the folder check.
            outputWriter.println(ex.getMessage());
            return;
        }
        catch (SAXException ex) {
            Logger.getLogger(EditorServlet.class.getName()).log(Level.SEVERE, null, ex);
            outputWriter.println(ex.getMessage());
            return;
        }
        catch (XPathExpressionException ex) {
            Logger.getLogger(EditorServlet.class.getName()).log(Level.SEVERE, null, ex);
            outputWriter.println(ex.getMessage());
            return;
        }

        File projectDir = new File(Constants.ROOT_PATH + "/projects/" + project);
        if (projectDir.exists()) {
            page.write(outputWriter);
            outputWriter.close();
        }
        else {
            // The IOException propagates to the servlet container, which produces the error
            // response; nothing has been printed to the writer by then.
            throw new IOException("Project directory '" + projectDir.getCanonicalPath() + "' does not exists!");
        }
    }
}
