package com.honeywell.localserver.project;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Contains data of a project
 * 
 */
public class ProjectContainer {

    /**
     * Project xml file
     */
    public File xmlFile;

    /**
     * Unique id
     */
    public String id;
    
    /**
     * Name
     */
    public String name;
    
    /**
     * Database path
     */
    public String dbPath;
    
    /**
     * js script paths
     */
    public Set<String> jsPaths = new HashSet<String>();    
    
    /**
     * css paths
     */
    public Set<String> cssPaths = new HashSet<String>();
    
    /**
     * local image paths
     */
    public Set<String> localImgPaths = new HashSet<String>();

    /**
     * global image paths
     */
    public Set<String> globalImgPaths = new HashSet<String>();    

    /**
     * local data paths
     */
    public Set<String> localDataPaths = new HashSet<String>();

    /**
     * global data paths
     */
    public Set<String> globalDataPaths = new HashSet<String>();
    
    /**
     * local html path
     */
    public String localHtmlPath;    
    
    /**
     * global html paths
     */
    public Set<String> globalHtmlPaths = new HashSet<String>();

    /**
     * width of screen
     */
    public int width;
    
    /**
     * height of screen
     */
    public int height;
    
    /**
     * project creation
     */
    public long created;   
}
