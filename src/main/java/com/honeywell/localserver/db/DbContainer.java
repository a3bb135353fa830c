/*
 * Collects DB content as a JSON array of module objects and renders it as a JavaScript call for
 * the editor page. Modules are added one at a time through addModule, or whole containers are
 * merged with addContainer; DbCache uses addContainer to join the result of each parsed XML file
 * into one container. The timestamp is fixed at construction, and DbCache reloads when any DB file
 * was modified after it.
 */
package com.honeywell.localserver.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Object to store DB data.
 */
public class DbContainer {

    /**
     * JSON array.
     */
    public final JSONArray json = new JSONArray();
    /**
     * Timestamp of container.
     */
    public final Date timestamp = new Date();

    /**
     * Writes DB container data to JavaScript format.
     *
     * @param output writer
     * @param dbPath path of the DB folder
     */
    public void writeJavaScript(PrintWriter output, String dbPath) {
        // An empty array means no DB file yielded modules, so the bundled default DB is emitted
        // instead and the page is told so through isDefault.
        boolean isDefault = json.length() == 0;
        output.println("kettos.db.isDefault = " + isDefault + ";");
        // dbPath goes inside a single-quoted JavaScript literal; EditorPage escapes it before
        // passing it in.
        output.println("kettos.db.dbPath = '" + dbPath + "';");
        output.print("kettos.db.load(");
        if (isDefault) {
            try {
                BufferedReader reader = new
                        BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/json/defaultDb.json")));
                        String line;
                // Lines are printed without separators, so the default JSON reaches the page as
                // one line inside the load( ... ) call.
                while ((line = reader.readLine()) != null) {
		    output.print(line);
                }
                reader.close();
            } catch (IOException ex) {
                Logger.getLogger(DbContainer.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            output.print(json.toString());
        }
        output.println(");");
    }

    /**
     * Adds Module object to json.
     */
    public void addModule(Module module) {
        JSONObject object = new JSONObject();
        object.put("number", module.number);
        // The display name carries the number as a prefix: number "3" and name "Inputs" give "3:
        // Inputs". Registers below get the same form.
        object.put("name", module.number + ": " + module.name);
        JSONArray categories = new JSONArray();
        object.put("cats", categories);
        for (Category category : module.categories) {
            JSONObject cat = new JSONObject();
            cat.put("name", category.name);
            JSONArray registers = new JSONArray();
            cat.put("regs", registers);
            for (Register register : category.registers) {
                JSONObject reg = new JSONObject();
                reg.put("number", register.number);
                reg.put("name", register.number + ": " + register.name);
                registers.put(reg);
            }
            categories.put(cat);
        }
        // Appends, so modules keep the order in which they are added.
        json.put(object);
    }

    public void addContainer(DbContainer container) {
        // Takes over the other container's top-level module objects by reference. Its timestamp is
        // not taken over.
        for (int i = 0; i < container.json.length(); i++) {
            this.json.put(container.json.getJSONObject(i));
        }
    }

    /**
     * Object to store module data.
     */
    public static class Module {

        /**
         * Read directly by addModule. Categories keep insertion order, which becomes the order of
         * "cats".
         */
        protected String number;
        protected String name;
        protected List<Category> categories = new ArrayList<Category>();

        public void setNumber(String number) {
            this.number = number;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void add(Category category) {
            categories.add(category);
        }
    }

    /**
     * Object to store category data.
     */
    public static class Category {

        protected String name;
        protected List<Register> registers = new ArrayList<Register>();

        public void setName(String name) {
            this.name = name;
        }

        public void add(Register register) {
            registers.add(register);
        }
    }

    /**
     * Object to store register data.
     */
    public static class Register {

        protected String number;
        protected String name;

        public void setNumber(String number) {
            this.number = number;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
