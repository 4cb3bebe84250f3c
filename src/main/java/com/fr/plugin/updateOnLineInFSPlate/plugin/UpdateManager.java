/*
 * Copies the jars of plugins that fit 9.0 out of the web lib directory into each plugin's own
 * folder under the environment's plugins path, then can remove every plugin jar from lib.
 * translateAll reads id and env-version from each folder's plugin.xml, copies the matching lib
 * jars when the declared interval contains 9.0, and logs the plugins that are skipped.
 * deletePluginJARs deletes every lib jar whose name starts with plugin-, whether or not it was
 * copied. Call translateAll first, or the jars are gone before they can be copied.
 */
package com.fr.plugin.updateOnLineInFSPlate.plugin;

import com.fr.base.FRContext;
import com.fr.general.IOUtils;
import com.fr.plugin.updateOnLineInFSPlate.service.WebHelper;
import com.fr.stable.StableUtils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileFilter;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 8.0的插件jar放在WEB-INF/lib下, 名为plugin-<id>-*.jar; 9.0的插件jar放在插件自己的目录WEB-INF/plugins/<目录>下
 */
public class UpdateManager {

    private static final UpdateManager INSTANCE = new UpdateManager();
    private static final String NEW_VERSION = "9.0";
    private static final String PLUGIN_JAR_PREFIX = "plugin-";
    private static final String JAR_SUFFIX = ".jar";

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * 把适用于9.0的插件的jar从lib复制到插件目录, 不适用的插件留在原处并记录
     */
    public void translateAll() {
        // listFiles gives null when the plugins path is not a directory or cannot be read; plain
        // files in it are passed over because they hold no plugin.xml.
        File[] pluginDirs = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), "plugins")).listFiles();
        if (pluginDirs == null) {
            return;
        }
        for (File pluginDir : pluginDirs) {
            File pluginXML = new File(pluginDir, "plugin.xml");
            if (!pluginXML.isFile()) {
                continue;
            }
            // A bad plugin.xml, an unparsable version or a failed copy is logged, and the loop
            // goes on with the next plugin.
            try {
                Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pluginXML);
                String id = readText(document, "id");
                String envVersion = readText(document, "env-version");
                // A missing env-version tag reaches the factory as an empty string.
                if (VersionIntervalFactory.create(envVersion).contain(NEW_VERSION)) {
                    // The trailing dash keeps ids apart: id chart matches plugin-chart-1.0.jar but
                    // not plugin-chartx-1.0.jar.
                    for (File jar : listPluginJARs(PLUGIN_JAR_PREFIX + id + "-")) {
                        // The lib jar stays in place until deletePluginJARs runs.
                        IOUtils.copy(jar, pluginDir);
                    }
                } else {
                    FRContext.getLogger().error("plugin " + id + " (env-version " + envVersion + ") does not fit " + NEW_VERSION + ", not moved");
                }
            } catch (Exception e) {
                FRContext.getLogger().error(pluginXML.getPath() + ": " + e.getMessage());
            }
        }
    }

    /**
     * 删除lib下所有插件的jar
     */
    public void deletePluginJARs() {
        for (File jar : listPluginJARs(PLUGIN_JAR_PREFIX)) {
            // If the jar cannot be deleted now, for example while it is open, removal is deferred
            // until the JVM exits.
            if (!jar.delete()) {
                jar.deleteOnExit();
            }
        }
    }

    private static String readText(Document document, String tagName) {
        NodeList nodes = document.getElementsByTagName(tagName);
        // Only the first matching element counts, and its text is trimmed; an absent tag yields an
        // empty string.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    private File[] listPluginJARs(final String prefix) {
        File[] jars = new File(WebHelper.JAR_PATH).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(JAR_SUFFIX);
            }
        });
        // listFiles gives null when JAR_PATH is not a readable directory, so callers get an empty
        // array and can loop without a null check.
        return jars == null ? new File[0] : jars;
    }
}
