package com.honeywell.localserver.db;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.parsers.DbParser;
import com.honeywell.localserver.project.ProjectContainer;
import com.honeywell.localserver.project.ProjectsCache;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLStreamException;

/**
 * Cache of databases for each loaded project.
 */
public class DbCache {

    /**
     * Filename filter for DB classes.
     */
    private static final FilenameFilter XML_FILTER = new FilenameFilter() {

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(".xml");
        }
    };
    /**
     * One instance of the class.
     */
    private static DbCache instance = null;
    /**
     * Cache of loaded projects.
     */
    private final Map<String, DbContainer> cache = new HashMap<String, DbContainer>();

    /**
     * Returns instance of the object (singleton).
     *
     * @return cache objects
     */
    public static DbCache getInstance() {
        if (instance == null) {
            instance = new DbCache();
        }
        return instance;
    }

    /**
     * Constructor.
     */
    private DbCache() {
    }

    /**
     * Reloads the project's DB files when they are newer than the cached container, and returns
     * the current container.
     */
    public DbContainer get(String id) {
        prepareContainer(id);
        return cache.get(id);
    }

    private void prepareContainer(String id) {
        DbContainer container = cache.get(id);
        // The container is null on the first request for an id; getActualContainer then builds a
        // new one.
        DbContainer actualContainer = getActualContainer(container, id);// load actual one db files
        // DbContainer does not override equals, so this compares identity. A freshly built
        // container is always stored; an up-to-date one is the same instance and is left alone.
        if (!actualContainer.equals(container)) {
            cache.put(id, actualContainer);
        }
    }

    private DbContainer getActualContainer(DbContainer container, String projectId) {
        ProjectContainer project = ProjectsCache.getInstance().get(projectId);
        // The project must be present in ProjectsCache and have a non-null dbPath, or this line
        // throws.
        File dbDirectory = new File(getPath(project.dbPath));
        // listFiles returns null when the directory is missing or unreadable. The isDirectory test
        // runs first, so the up-to-date loop never receives null.
        File files[] = dbDirectory.listFiles(XML_FILTER);
        // The cached container is kept only while the directory exists and no .xml file is newer
        // than the container's creation time.
        if (dbDirectory.isDirectory() && container != null && isContainerUpToDate(files, container.timestamp.getTime())) {
            return container;
        } else {
            DbContainer result = new DbContainer();
            // A missing directory gives an empty container, which writeJavaScript replaces with
            // the bundled default DB.
            if (files != null) {
                for (File dbFile : files) {
                    // A file that fails to parse is logged and skipped; the remaining files still
                    // load.
                    try {
                        DbParser parser = new DbParser(dbFile);
                        result.addContainer(parser.parse());
                        parser.close();
                    } catch (XMLStreamException ex) {
                        Logger.getLogger(DbCache.class.getName()).log(Level.SEVERE, null, ex);
                    } catch (IOException ex) {
                        Logger.getLogger(DbCache.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            return result;
        }
    }

    /**
     * Returns true if container is up to date with file last modification time.
     *
     * @param files list of db files
     * @param containerTimestamp container timestamp
     */
    private boolean isContainerUpToDate(File[] files, long containerTimestamp) {
        for (File dbFile : files) {
            // The timestamp is when the container was built. Only a file strictly newer than that
            // marks it stale.
            if (containerTimestamp < dbFile.lastModified()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns path including root folder if a path does not contain a colon.
     */
    private String getPath(String path) {
        // A colon marks an absolute path, such as one with a drive letter. That path is used
        // unchanged.
        if (path.contains(":")) {
            return path;
        }
        // Only one leading and one trailing separator are stripped, so "/db/" becomes ROOT_PATH +
        // "/db".
        if (path.startsWith("/") || path.startsWith("\\")) {
            path = path.substring(1);
        }
        if (path.endsWith("/") || path.endsWith("\\")) {
            path = path.substring(0, path.length() - 1);
        }
        return Constants.ROOT_PATH + "/" + path;
    }
}
