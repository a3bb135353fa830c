/*
 * Reads a DB XML file as a stream of StAX events and builds a DbContainer of modules, each holding
 * categories, each holding registers. Each start tag appends its local name to the current path,
 * and that path is compared with fixed constants. At a module, category or register element a
 * fresh object is created, and at the info child elements their text is copied into the object
 * being built. Each end tag attaches the finished object to its parent before the path moves up: a
 * register goes into the current category, a category into the current module, and a module into
 * the container.
 */
package com.honeywell.localserver.parsers;

import com.honeywell.localserver.db.DbContainer;

import java.io.File;
import java.io.IOException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Parses DB file.
 * 
 */
public class DbParser extends BaseParser<DbContainer> {

    /**
     * Paths are matched in full from the root, so elements at other depths or under other parents
     * are ignored; for example, module_number counts only under doc/module/module_info.
     */
    private static final String PATH_MODULE = "doc/module";
    private static final String MODULE_NUMBER = "doc/module/module_info/module_number";
    private static final String MODULE_NAME = "doc/module/module_info/module_name";
    private static final String CATEGORY = "doc/module/category";
    private static final String CATEGORY_NAME = "doc/module/category/category_info/category_name";
    private static final String REGISTER = "doc/module/category/register";
    private static final String REGISTER_NUMBER = "doc/module/category/register/register_info/register_number";
    private static final String REGISTER_NAME = "doc/module/category/register/register_info/register_name";

    public DbParser(File xml) throws XMLStreamException, IOException {
        super(xml);
    }
    
    @Override
    public DbContainer parse() throws XMLStreamException {
        
        // The holders start as non-null objects, so setters and add calls never meet null even if
        // a child path appears before its parent's start tag.
        DbContainer dbContainer = new DbContainer();
        DbContainer.Module module = new DbContainer.Module();
        DbContainer.Category category = new DbContainer.Category();
        DbContainer.Register register = new DbContainer.Register();
        
        while (streamReader.hasNext()) {

            int eventType = streamReader.next();

            switch (eventType) {
                case XMLEvent.START_ELEMENT:
                    
                    currentPathAdd(streamReader.getLocalName());
                    
                    if (PATH_MODULE.equals(currentPath)) {
                        module = new DbContainer.Module();
                    }
                    else
                    if (MODULE_NUMBER.equals(currentPath)) {
                        module.setNumber(getText());
                    }
                    else
                    if (MODULE_NAME.equals(currentPath)) {
                        module.setName(getText());
                    }
                    else
                    if (CATEGORY.equals(currentPath)) {
                        category = new DbContainer.Category();
                    }
                    else
                    if (CATEGORY_NAME.equals(currentPath)) {
                        category.setName(getText());
                    }
                    else
                    if (REGISTER.equals(currentPath)) {
                        register = new DbContainer.Register();
                    }
                    else
                    if (REGISTER_NAME.equals(currentPath)) {
                        register.setName(getText());
                    }
                    else
                    if (REGISTER_NUMBER.equals(currentPath)) {
                        register.setNumber(getText());
                    }
                    break;
                case XMLEvent.END_ELEMENT:
                    
                    // These checks run before currentPathUp, while currentPath still names the
                    // element being closed. For example, closing a register compares
                    // doc/module/category/register and adds the register to the current category.
                    if (PATH_MODULE.equals(currentPath)) {
                        dbContainer.addModule(module);
                    }
                    else
                    if (CATEGORY.equals(currentPath)) {
                        module.add(category);
                    }
                    else
                    if (REGISTER.equals(currentPath)) {
                        category.add(register);
                    }
                    
                    currentPathUp();
                    break;
            }
        }
        
        return dbContainer;
    }
}
