/*
 * Builds a JSON array of stations from Station and Device holders that are filled through their
 * setters. Each station becomes an object with stationName and a devices array of deviceName/path
 * objects.
 */
package com.honeywell.localserver.niagara;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Container for Niagara content.
 */
public class NiagaraContainer {

    /**
     * JSON array.
     */
    public final JSONArray json = new JSONArray();

    /**
     * Adds Station object to json.
     */
    public void addStation(Station station) {
        JSONObject object = new JSONObject();
        object.put("stationName", station.name);
        JSONArray devices = new JSONArray();
        object.put("devices", devices);
        // Devices are written in the order they were added to the station. Each addStation call
        // appends one object to json.
        for (Device stationDevice : station.devices) {
            JSONObject device = new JSONObject();
            device.put("deviceName", stationDevice.name);
            device.put("path", stationDevice.path);
            devices.put(device);
        }
        json.put(object);
    }

    /**
     * Station object.
     */
    public static class Station {

        /**
         * Read directly by addStation in the same package.
         */
        protected String name;
        protected List<Device> devices = new ArrayList<Device>();

        public void setName(String name) {
            this.name = name;
        }

        public void add(Device device) {
            devices.add(device);
        }
    }

    /**
     * Device object.
     */
    public static class Device {

        protected String name;
        protected String path;

        public void setName(String name) {
            this.name = name;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
