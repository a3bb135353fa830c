package com.honeywell.localserver;

import java.io.IOException;
import java.util.Date;

public class Constants {

    /**
     * Path to folder of this application.
     */
    public static final String ROOT_PATH = System.getProperty("user.dir");
    /**
     * File for settings file name.
     */
    public static final String SETTINGS_FILE = "_settings.xml";
    /**
     * Server version.
     */
    public static final String VERSION = "1.1.3";
    /**
     * Server build date (released on).
     */
    public static final Date RELEASE_DATE = getBuildDate();
    /**
     * HTML encoding.
     */
    public static String ENCODING = "utf-8";

    /**
     * Returns last modification time of this class file as build date.
     * @return build date, or null if it cannot be read
     */
    private static Date getBuildDate() {
        try {
            // URLConnection.getLastModified returns 0 when the time is unknown, so this can yield
            // the epoch date rather than null.
            return new Date(Constants.class.getResource("Constants.class").openConnection().getLastModified());
        } catch (IOException ex) {
            System.out.println("ERROR: Unable to get last modified time: " + ex.getMessage());
        }
        // Reached only after an IOException; RELEASE_DATE is then null.
        return null;
    }

}
