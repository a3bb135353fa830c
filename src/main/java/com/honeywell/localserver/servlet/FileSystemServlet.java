/*
 * Serves and changes the files of a project. GET looks the project up in ProjectsCache and asks
 * FileUtil for the candidate folders for the requested file type and global flag. It then streams
 * the first folder's copy of "src" that exists, answering 400 when none does. POST hands the
 * request parameters and the response writer to the ActionHandler that ActionDispatcher returns
 * for the "action" parameter.
 */
package com.honeywell.localserver.servlet;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.Library;
import com.honeywell.localserver.project.ProjectContainer;
import com.honeywell.localserver.project.ProjectsCache;
import com.honeywell.localserver.servlet.util.FileUtil;
import com.honeywell.localserver.servlet.util.RequestFacade;
import com.honeywell.localserver.servlet.util.filesystem.ActionDispatcher;
import com.honeywell.localserver.servlet.util.filesystem.ActionHandler;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet for project file system
 *
 */
public class FileSystemServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        ServletOutputStream outputStream = resp.getOutputStream();
        RequestFacade parameters = new RequestFacade(req);
        String projectId = parameters.getString("projectId");
        String type = parameters.getString("type");
        String src = parameters.getString("src");
        boolean isGlobal = parameters.getBoolean("global");

        File file = null;
        // On a cache miss this parses ROOT_PATH/<projectId>.xml and caches the result.
        ProjectContainer project = ProjectsCache.getInstance().get(projectId);

        Set<String> paths = FileUtil.getFolderPaths(type, isGlobal, project);
        // Folders are tried in the order the returned set yields them, so when the file exists in
        // more than one folder, the first one iterated wins.
        for (String path : paths) {
            file = new File(Constants.ROOT_PATH + path + "/" + src);
            // The containment check runs before the existence test, for every candidate folder
            // tried.
            FileUtil.checkWithin(new File(Constants.ROOT_PATH + path), file);
            if (file.exists()) {
                FileUtil.sendFile(file, outputStream, resp);
                outputStream.close();
                return;
            }
        }

        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        outputStream.close();
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        PrintWriter outputWriter = Library.getEncodedPrintWriter(resp);
        RequestFacade parameters = new RequestFacade(req);

        String action = parameters.getString("action");

        if (action != null) {
            ActionHandler actionHandler = ActionDispatcher.getByAction(action);
            if (actionHandler != null) {
                actionHandler.handleAction(parameters, outputWriter);
            }
            else {
                // Unknown or missing actions are only logged; the client gets an empty body with
                // the default status.
                Logger.getLogger(FileSystemServlet.class.getName()).log(Level.SEVERE, "Unknown action: {0}", action);
            }
        }
        else {
            Logger.getLogger(FileSystemServlet.class.getName()).log(Level.SEVERE, "Action missing");
        }
        outputWriter.close();
    }
}
