/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable.xml;

import com.fr.base.io.IOFile;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.Reader;

/** Reads a whole document (JDK DOM) and walks its elements for an IOFile. */
public class XMLableReader {

    private Element root;
    private Element current;

    public XMLableReader(Reader reader) throws Exception {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
    }

    public void readXMLObject(IOFile object) {
        read(root, object);
    }

    private void read(Element element, IOFile object) {
        current = element;
        object.readXML(this);
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                read((Element) child, object);
            }
        }
    }

    public boolean isChildNode() {
        return current != root;
    }

    public String getTagName() {
        return current.getTagName();
    }

    public String getAttrAsString(String name, String defaultValue) {
        return current.hasAttribute(name) ? current.getAttribute(name) : defaultValue;
    }

    public void close() {
        root = current = null;
    }
}
