/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.base.io;

import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.io.InputStreamReader;

public class XMLReadHelper {

    public static XMLableReader createXMLableReader(InputStream in, String encoding) throws Exception {
        return new XMLableReader(new InputStreamReader(in, encoding));
    }
}
