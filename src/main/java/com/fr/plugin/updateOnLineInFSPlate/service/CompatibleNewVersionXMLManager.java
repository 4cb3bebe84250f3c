/*
 * Loads an XML settings stream and keeps the "path" attribute of a child element named Global.
 * readStream passes the stream to the platform's reader, which calls readXML back for each node.
 * getPath returns null until a Global child has been read. Writing emits no tag and no content.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.base.io.IOFile;
import com.fr.base.io.XMLReadHelper;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

public class CompatibleNewVersionXMLManager extends IOFile {

    private String path;
    private static final String GLOBAL_CONFIG = "Global";

    public CompatibleNewVersionXMLManager() {
    }

    public void readStream(InputStream stream) throws Exception {
        XMLableReader reader = XMLReadHelper.createXMLableReader(stream, "UTF-8");
        // readXMLObject drives the readXML callback below, so path is set by the time this
        // returns.
        reader.readXMLObject(this);
        reader.close();
        stream.close();
    }


    protected String openTag() {
        return "";
    }

    protected void mainContent(XMLPrintWriter xmlPrintWriter) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && reader.getTagName().equals(GLOBAL_CONFIG)) {
            // A Global element without a path attribute sets path to an empty string, not null.
            this.path = reader.getAttrAsString("path", "");
        }
    }

    public String getPath() {
        return this.path;
    }
}
