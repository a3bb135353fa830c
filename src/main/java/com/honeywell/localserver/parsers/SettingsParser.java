/*
 * Reads and writes the settings XML file kept under the root path. Reading uses the base class's
 * StAX stream: parse fills a fresh SettingsContainer with the niagaraPath text and each history
 * project entry. Writing reloads the file as a DOM document, edits nodes and stores it back.
 * storePath sets the niagaraPath element, and storeProjects rewrites history from the container's
 * project list, so parse must have run first. The file is created from a bundled template when it
 * is missing, and getContainerOrNull wraps construction and parsing and returns null on failure.
 */
package com.honeywell.localserver.parsers;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.page.IndexPage;
import com.honeywell.localserver.settings.SettingsContainer;
import com.honeywell.localserver.templates.XmlTemplate;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Parses and stores SETTINGS file.
 * 
 */
public class SettingsParser extends BaseParser<SettingsContainer> {

    private static final File SETTINGS_FILE = new File(Constants.ROOT_PATH + SLASH + Constants.SETTINGS_FILE);
    private static final String PATH_NIAGARA = "settings/niagaraPath";
    private static final String PATH_RECENT_PROJECT = "settings/history/project";
    /**
     * Assigned only by parse; storeProjects reads its project list, so calling storeProjects
     * before parse meets a null container.
     */
    private SettingsContainer settingsContainer;

    public SettingsParser() throws XMLStreamException, IOException {
        // getSettingsFile runs before the base constructor receives the file, so a missing
        // settings file is first written from the template.
        super(getSettingsFile());
    }
    
    @Override
    public SettingsContainer parse() throws XMLStreamException {
        
        settingsContainer = new SettingsContainer();
        
        while (streamReader.hasNext()) {
            
            int eventType = streamReader.next();
            
            switch (eventType) {
                case XMLEvent.START_ELEMENT:
                    
                    currentPathAdd(streamReader.getLocalName());
                    
                    if (PATH_NIAGARA.equals(currentPath)) {
                        settingsContainer.niagaraPath = getText();
                    }
                    // Every history/project element adds one entry in file order, duplicates
                    // included; the two paths differ, so at most one branch matches.
                    if (PATH_RECENT_PROJECT.equals(currentPath)) {
                        settingsContainer.projects.add(getText());
                    }
                    break;
                case XMLEvent.END_ELEMENT:
                    
                    currentPathUp();
                    break;
            }
        }
        
        return settingsContainer;
    }
    
    public void addProject(String projectId) throws XMLStreamException, ParserConfigurationException, IOException, SAXException, TransformerException {
        
        // Reloads settingsContainer from the stream so the list edited below starts from the
        // stored history.
        parse();
        
        // Removing first keeps projectId from being stored twice; it is then added back through
        // add like a new entry.
        if (settingsContainer.projects.contains(projectId)) {
            settingsContainer.projects.remove(projectId);
        }
        settingsContainer.projects.add(projectId);
        
        storeProjects();
    }
    
    public void setNiagaraPath(String path) throws XMLStreamException, ParserConfigurationException, IOException, SAXException, TransformerException {
        // Only the file changes; settingsContainer.niagaraPath keeps its old value until parse
        // runs again.
        storePath(path);
    }
    
    public void storePath(String path) throws ParserConfigurationException, IOException, SAXException, TransformerException {
        
        Document document = parseDocument(SETTINGS_FILE);
        
        // Takes the first niagaraPath element anywhere in the document; if none exists, one is
        // created as the last child of the first settings element.
        Node niagara = document.getElementsByTagName("niagaraPath").item(0);
        
        if (niagara == null) {
            
            // niagara node does not exist and it is needed to create it            
            niagara = document.createElement("niagaraPath");
            
            Node settings = document.getElementsByTagName("settings").item(0);
            if (settings == null) {
                
                // error
                // SETTINGS node is missing
                
                String message = String.format("File %s has not the expected structure (node SETTINGS is missing).", Constants.SETTINGS_FILE);
                throw new SAXException(message, null);
            }
            
            settings.appendChild(niagara);
        }
        
        // setTextContent replaces any existing text or child nodes of the element with the single
        // new path.
        niagara.setTextContent(path);

        storeDocument(document, SETTINGS_FILE);
    }
    
    public void storeProjects() throws ParserConfigurationException, IOException, SAXException, TransformerException {
        
        Document document = parseDocument(SETTINGS_FILE);
 
        // The first history element is emptied and refilled with one project element per list
        // entry, in list order, so the stored history matches the list exactly.
        Node history = document.getElementsByTagName("history").item(0);
        
        // remove all existing nodes
        removeChildNodes(history);
        
        for (String projectName : settingsContainer.projects) {
            Node project = document.createElement("project");
            project.setTextContent(projectName);
            history.appendChild(project);
        }
        
        storeDocument(document, SETTINGS_FILE);
    }
    
    public static File getSettingsFile() throws IOException    {
        
        // Only existence is checked; an existing file is used as it is, even if its structure
        // differs from the template.
        if (!SETTINGS_FILE.exists()) {
            
            XmlTemplate template = new XmlTemplate("/xml/settings.xml");
            template.writeToFile(SETTINGS_FILE);
        }
        
        return SETTINGS_FILE;
    }
    
    public static SettingsContainer getContainerOrNull() {
        
        SettingsParser parser;
        try {
            parser = new SettingsParser();
        } catch (XMLStreamException ex) {
            // Failures in opening, parsing or closing are each logged at SEVERE and turned into a
            // null result, so callers must check for null.
            Logger.getLogger(IndexPage.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (IOException ex) {
            Logger.getLogger(IndexPage.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        
        SettingsContainer settings;
        try {
            settings = parser.parse();
            parser.close();
            
            return settings;
        } catch (XMLStreamException ex) {
            Logger.getLogger(IndexPage.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } catch (IOException ex) {
            Logger.getLogger(IndexPage.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
