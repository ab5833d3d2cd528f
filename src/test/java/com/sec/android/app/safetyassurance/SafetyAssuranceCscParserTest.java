/*
 * Checks that SafetyAssuranceCscParser, built from a file path, answers a dot-separated path of
 * nested element names with that element's trimmed text. A path to an element that is not there
 * gives null, and so does any lookup when the file does not exist.
 */
package com.sec.android.app.safetyassurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafetyAssuranceCscParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsNestedElementsOfTheCustomerFile() throws Exception {
        File xml = folder.newFile("customer.xml");
        // CountryISO has spaces around its value so that the test also checks trimming.
        Files.write(xml.toPath(), ("<CustomerData><GeneralInfo><CountryISO> KR </CountryISO></GeneralInfo>"
                + "<Settings><Multimedia><Camera><ShutterSound>on</ShutterSound></Camera></Multimedia></Settings>"
                + "</CustomerData>").getBytes(StandardCharsets.UTF_8));
        SafetyAssuranceCscParser parser = new SafetyAssuranceCscParser(xml.getPath());
        assertEquals("KR", parser.get("GeneralInfo.CountryISO"));
        assertEquals("on", parser.get("Settings.Multimedia.Camera.ShutterSound"));
        // Multimedia has no Video child, so the lookup gives null.
        assertNull(parser.get("Settings.Multimedia.Video"));
        // This file is never created: the constructor must not throw and lookups give null.
        assertNull(new SafetyAssuranceCscParser(new File(folder.getRoot(), "none.xml").getPath())
                .get("GeneralInfo.CountryISO"));
    }
}
