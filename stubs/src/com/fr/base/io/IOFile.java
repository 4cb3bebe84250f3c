/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.base.io;

import com.fr.stable.xml.XMLableReader;

public abstract class IOFile {

    /** Called by XMLableReader.readXMLObject for each element of the document. */
    public abstract void readXML(XMLableReader reader);
}
