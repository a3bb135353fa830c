package com.honeywell.localserver.parsers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Basic parsing functionality.
 * 
 */
public abstract class BaseParser<T> {

    /**
     * Shared by every parser. External entities are not resolved, so a DOCTYPE cannot make the
     * reader load other files or URLs.
     */
    protected static final XMLInputFactory inputFactory = XMLInputFactory.newInstance();
    
    static {
        // do not resolve external entities
        inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }
    
    protected static final String SLASH = "/";
    
    protected File xmlFile;
    protected XMLStreamReader streamReader;
    protected FileInputStream inputStream;
    /**
     * Slash-joined local names from the root to the element being read, e.g.
     * "doc/module/category". It is null until the first start tag.
     */
    protected String currentPath;
    
    /**
     * The file is opened here, and callers must call close() when done.
     */
    public BaseParser(File xml) throws XMLStreamException, IOException {
        this.xmlFile = xml;
        inputStream = new FileInputStream(xml);
        streamReader = inputFactory.createXMLStreamReader(inputStream);
    }
    
    /**
     * Closes resources.
     * 
     * @throws XMLStreamException
     */
    public void close() throws XMLStreamException, IOException {
        
        // Closing the reader does not close the stream it reads from, so the stream is closed
        // separately.
        streamReader.close();
        inputStream.close();
        
        currentPath = null;
    }
    
    abstract T parse() throws XMLStreamException;
    
    /**
     * Adds element to current path.
     */
    protected void currentPathAdd(String elementName) {
        
        if (elementName == null || elementName.length() == 0) {
            return;
        }
        
        // The first name starts the path with no leading slash, e.g. "doc", and later names give
        // "doc/module".
        if (currentPath == null) {
            currentPath = "";
        }
        else if (currentPath.length() > 0) {
            currentPath += SLASH;
        }
        
        currentPath += elementName;
    }
    
    /**
     * Goes one level up in current path.
     */
    protected void currentPathUp() {
        
        if (currentPath == null) {
            return;
        }
        
        // Cuts the last segment, so "doc/module/category" becomes "doc/module". A single root
        // segment has no slash and stays, so the path never goes back to empty.
        if (currentPath.lastIndexOf(SLASH) > -1) {
            currentPath = currentPath.substring(0, currentPath.lastIndexOf(SLASH));
        }
    }
    
    /**
     * Gets current value of stream reader and goes one element UP in current path.
     * 
     * @throws XMLStreamException 
     */
    protected String getText() throws XMLStreamException {
        
        // Must be called on the START_ELEMENT of a text-only element. It reads past the matching
        // end tag, so the caller's loop never sees that END_ELEMENT, and the path is popped here
        // instead.
        String text = streamReader.getElementText();
        currentPathUp();
        
        return text;
    }
    
    /**
     * Gets value of attribute.
     */
    protected String getAttribute(String atributeName) {
        // A null namespace matches the attribute by local name only. The result is null when the
        // attribute is absent.
        return streamReader.getAttributeValue(null, atributeName);
    }
    
    protected static Document parseDocument(File file) throws ParserConfigurationException, SAXException, IOException {

        //get the factory
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        // As with the stream factory, external entities are turned off when reading a file for DOM
        // edits.
        docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        //using factory get an instance of document builder
        DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

        //parse using builder to get DOM representation of the XML file
        return docBuilder.parse(file);
    }
    
    protected static void storeDocument(Document document, File file) throws TransformerException {
        
        document.normalize();
        
        //indent output
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        DOMSource source = new DOMSource(document);
        // Writes over the given file in place.
        StreamResult result = new StreamResult(file);
        transformer.transform(source, result);
    }
    
    /**
     * Removes all child nodes from given node.
     */
    protected static void removeChildNodes(Node node) {

        // Always removing the first child avoids indexing a child list that shrinks with each
        // removal.
        while (node.hasChildNodes()) {
            node.removeChild(node.getFirstChild());
        }
        
        node.normalize();
    }
}
