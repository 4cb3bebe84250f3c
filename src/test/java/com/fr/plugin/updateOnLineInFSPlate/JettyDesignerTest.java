/*
 * Starts an 8.0 host that lists the form designer's module among its started modules, and checks
 * that updateJar then answers with status jetty, leaves lib holding only the one jar written and
 * makes no frbak folder.
 */
package com.fr.plugin.updateOnLineInFSPlate;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** With the designer's module started the server jars are in use: updateJar changes nothing. */
public class JettyDesignerTest extends HostTestCase {

    @BeforeClass
    public static void start() throws Exception {
        startHost("version", "8.0", "modules", "com.fr.design.module.FormDesignerModule");
    }

    @Test
    public void updateJarAnswersJettyAndChangesNothing() throws Exception {
        write("WEB-INF/lib/fr-core-8.0.jar", "old core");
        assertEquals("{\"status\":\"jetty\"}", call("updateJar"));
        assertEquals(1, new File(webInf, "lib").list().length);
        assertFalse(new File(webInf, "frbak").exists());
    }
}
