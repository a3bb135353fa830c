package com.honeywell.localserver.project;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.parsers.ProjectParser;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

/**
 * Cache for projects
 * 
 */
public class ProjectsCache {
    
    /**
     * Singleton
     */
    private static ProjectsCache instance = null;
    
    /**
     * Cache
     */
    private final Map<String,ProjectContainer> cache = new HashMap<String,ProjectContainer>();
    
    /**
     * Returns ProjectsCache instance
     * @return instance
     */
    public static ProjectsCache getInstance() {
        // Created on the first call and reused by every later call.
        if (instance == null) {
            instance = new ProjectsCache();
        }
        return instance;
    }
    
    /**
     * Private constructor
     */
    private ProjectsCache() {
        
    }
    
    /**
     * Empty cache
     */
    public void reset() {
        cache.clear();
    }
    
    /**
     * Parse and put to cache
     * 
     * @param filename
     * @return project parsed
     */
    public ProjectContainer loadAndGet(String filename) {
        ProjectContainer project = null;
        try {
            // The filename is resolved against ROOT_PATH; get passes "<id>.xml", so id "abc" reads
            // ROOT_PATH/abc.xml.
            File xml = new File(Constants.ROOT_PATH + "/" + filename);
            ProjectParser parser = new ProjectParser(xml);            
            project = parser.parse();
            if (project != null) {
                // Keyed by the id read from the XML, not by the filename, so a file whose inner id
                // differs from its name is cached under the inner id.
                cache.put(project.id, project);
            }
            parser.close();
        }
        catch (XMLStreamException ex) {
            // Failures are only logged; the method returns whatever was parsed, which is null if
            // parsing failed.
            Logger.getLogger(ProjectsCache.class.getName()).log(Level.SEVERE, null, ex);            
        }
        catch (IOException ex) {
            Logger.getLogger(ProjectsCache.class.getName()).log(Level.SEVERE, null, ex);
        }        
        return project;
    }
    
    /**
     * Get project by id. If not in cache, parses the project's id.xml file
     * 
     * @param id
     * @return project
     */
    public ProjectContainer get(String id) {
        // A miss parses <id>.xml. A project that parses to null is never cached, so it is parsed
        // again on every call.
        if (cache.get(id) == null) {
            return loadAndGet(id + ".xml");
        }
        return cache.get(id);
    }
}
