package com.honeywell.localserver.parsers;

import com.honeywell.localserver.project.ProjectContainer;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ProjectParser extends BaseParser<ProjectContainer> {

    /**
     * Used when the file has no settings/resolution width or height.
     */
    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 480;

    private static final String PATH_PROJECT = "project";
    private static final String PATH_PATHS = "project/paths";
    private static final String PATH_WIDTH = "project/settings/resolution/width";
    private static final String PATH_HEIGHT = "project/settings/resolution/height";
    private static final String NODE_FOLDER = "folder";
    private static final String NODE_PATH = "path";
    private static final String ATTR_ID = "id";
    private static final String ATTR_TYPE = "type";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_CREATED = "created";
    private static final String TYPE_LOCAL = "local";
    private static final String TYPE_GLOBAL = "global";

    public ProjectParser(File xml) throws XMLStreamException, IOException {
        super(xml);
    }

    @Override
    public ProjectContainer parse() throws XMLStreamException {

        ProjectContainer projectContainer = new ProjectContainer();
        projectContainer.xmlFile = xmlFile;
        projectContainer.width = DEFAULT_WIDTH;
        projectContainer.height = DEFAULT_HEIGHT;

        while (streamReader.hasNext()) {

            int eventType = streamReader.next();

            switch (eventType) {
                case XMLEvent.START_ELEMENT:

                    String nodeName = streamReader.getLocalName();
                    currentPathAdd(nodeName);

                    if (PATH_PROJECT.equals(currentPath)) {

                        projectContainer.name = getAttribute(ATTR_NAME);
                        projectContainer.id = getAttribute(ATTR_ID);
                        
                        try {
                            // A missing or non-numeric created attribute gives 0.
                            // Long.parseLong(null) throws NumberFormatException, which is caught
                            // here.
                            projectContainer.created = Long.parseLong(getAttribute(ATTR_CREATED));
                        } catch (Exception e) {
                            projectContainer.created = 0;
                        }
                    } 
                    else
                    if (PATH_PATHS.equals(currentPath)) {
                        
                        String id = getAttribute(ATTR_ID);
                        // parsePaths reads the whole paths element itself and returns after its
                        // end tag, so this loop resumes after paths.
                        parsePaths(projectContainer, id);
                    }
                    else
                    if (PATH_WIDTH.equals(currentPath)) {
                        projectContainer.width = Integer.parseInt(getText());
                    }
                    else
                    if (PATH_HEIGHT.equals(currentPath)) {
                        projectContainer.height = Integer.parseInt(getText());
                    }
                    break;
                case XMLEvent.END_ELEMENT:

                    currentPathUp();
                    break;
            }
        }

        return projectContainer;
    }
    
    /**
     * Each folder start tag recurses with that folder's id and then returns. A folder's id
     * therefore applies to every entry after it until the next folder. Entries before the first
     * folder use the id of the paths element. Any start tag other than folder is handled as an
     * entry.
     */
    private void parsePaths(ProjectContainer projectContainer, String id) throws XMLStreamException {
        
        while (streamReader.hasNext()) {
            
            int eventType = streamReader.next();
            
            switch (eventType) {
                case XMLEvent.START_ELEMENT:
                    
                    String nodeName = streamReader.getLocalName();
                    
                    if (NODE_FOLDER.equals(nodeName)) {
                        
                        id = getAttribute(ATTR_ID);
                        parsePaths(projectContainer, id);
                        
                        return;
                    }
                    else {
                        
                        String type = getAttribute(ATTR_TYPE);
                        recognizePath(projectContainer, id, type);
                    }

                    break;
                case XMLEvent.END_ELEMENT:
                    
                    // recognizePath consumes each entry's end tag, and folder and path end tags
                    // are skipped here. The first other end tag, the close of paths, ends the
                    // scan.
                    nodeName = streamReader.getLocalName();
                    
                    if (!NODE_FOLDER.equals(nodeName) && !NODE_PATH.equals(nodeName)) {
                        currentPathUp();
                        return;
                    }
                    break;
            }
        }
    }
    
    private void recognizePath(ProjectContainer projectContainer, String id, String type) throws XMLStreamException {
        
        // The text is read first so the entry's end tag is always consumed, even when the id or
        // type matches nothing.
        String path = getPath(getText(), projectContainer.id);
        
        // "db" and a local "html" keep only the last entry. The other kinds collect every entry in
        // file order. For img, data and html, a type other than local or global is dropped.
        if (id.equals("db")) {
            projectContainer.dbPath = path;
        }
        else
        if (id.equals("js")) {
            projectContainer.jsPaths.add(path);
        }
        else
        if (id.equals("css")) {
            projectContainer.cssPaths.add(path);
        }
        else
        if (id.equals("img")) {
            
            if (isLocal(type)) {
                projectContainer.localImgPaths.add(path);
            } else 
            if (isGlobal(type)) { 
                projectContainer.globalImgPaths.add(path);
            }
        }
        else
        if (id.equals("data")) {
            
            if (isLocal(type)) {
                projectContainer.localDataPaths.add(path);
            } else 
            if (isGlobal(type)) { 
                projectContainer.globalDataPaths.add(path);
            }
        }
        else
        if (id.equals("html")) {
            
            if (isLocal(type)) {
                projectContainer.localHtmlPath = path;
            } else 
            if (isGlobal(type)) { 
                projectContainer.globalHtmlPaths.add(path);
            }
        }
    }
    
    private boolean isLocal(String type) {
        return type != null && type.equals(TYPE_LOCAL);
    }
    
    private boolean isGlobal(String type) {
        return type != null && type.equals(TYPE_GLOBAL);
    }
    
    private String getPath(String path, String projectId) {
        
        if (path.contains(":")) {
            // it is absolute path
            return path;
        }
        
        if (path.startsWith(SLASH)) {
            // it is relative path, relative to server root
            return path;
        }
        
        // it is relative path with needed prefix
        // project root
        
        return "/projects" + SLASH + projectId + SLASH + path;
    }
    
    /**
     * Rewrites the first path under the folder with id "db" and saves the file. It returns false
     * and leaves the file untouched when there is no such folder, no path in it, or the path has
     * no child node.
     */
    public static boolean storeDbPath(File xmlFile, String dbPath) throws ParserConfigurationException, IOException, SAXException, TransformerException {
        
        Document document = parseDocument(xmlFile);
        
        Node db = getDbNode(document);
        
        if (db != null && db.getFirstChild() != null) {
            
            // Only the first child's content is replaced; the path element itself is kept.
            db.getFirstChild().setTextContent(dbPath);
            storeDocument(document, xmlFile);
            
            return true;
        }
        
        return false;
    }
    
    private static Node getDbNode(Document document) {
        
        NodeList list = document.getElementsByTagName(NODE_FOLDER);
        Node db = null;

        for (int i = 0; i < list.getLength(); i++) {

            Element element = (Element) list.item(i);
            // DOM getAttribute returns an empty string, not null, when the attribute is missing,
            // so folders without an id simply do not match.
            if (element.getAttribute(ATTR_ID).equals("db")) {
                // Searches all descendants and takes the first path in document order.
                db = element.getElementsByTagName(NODE_PATH).item(0);
                break;
            }
        }
        
        return db;
    }
}
