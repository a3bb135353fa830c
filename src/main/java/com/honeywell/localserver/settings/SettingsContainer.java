package com.honeywell.localserver.settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains data of the settings file.
 */
public class SettingsContainer {

    /**
     * Path of the Niagara stations file.
     */
    public String niagaraPath;

    /**
     * Ids of opened projects, oldest first.
     */
    public List<String> projects = new ArrayList<String>();
}
