/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.stable.xml;

/** Only named by CompatibleNewVersionXMLManager, which never writes. */
public class XMLPrintWriter {
}
