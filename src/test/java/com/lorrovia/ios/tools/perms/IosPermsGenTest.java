/*
 * Builds a small products tree and conf directory under target, runs IosPermsGen with -p and the
 * shipped perms.xml, and reads back the Perms.IOS file it writes. The checks expect entries for
 * the web app's files and for the CGI programs. They also expect no entry for the h2 jar or
 * cgi-lib.sh, no leftover section marker, and a closing PERMS tag.
 */
package com.lorrovia.ios.tools.perms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * IosPermsGen -p with the shipped properties and template (src/main/lawdir/ios): the product's
 * files and the CGI programs listed, the excluded ones left out.
 */
public class IosPermsGenTest {

    @Test
    public void listsTheProductAndCgiFiles() throws Exception {
        File products = new File("target/ios/java/assembly/products/ios");
        // The directories are created first because the Files.write calls below fail when a parent
        // directory is missing.
        new File(products, "WEB-INF/lib").mkdirs();
        new File("target/ios/java/conf").mkdirs();
        // REPLACE_EXISTING lets the test run again over a template copied by an earlier run.
        Files.copy(new File("src/main/lawdir/ios/java/conf/perms.template").toPath(),
            new File("target/ios/java/conf/perms.template").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(products, "WEB-INF/web.xml").toPath(), "<web-app/>".getBytes());
        // Empty jars are enough, since the assertions look only at file names.
        Files.write(new File(products, "WEB-INF/lib/ios-1.0-SNAPSHOT.jar").toPath(), new byte[0]);
        Files.write(new File(products, "WEB-INF/lib/h2-2.2.224.jar").toPath(), new byte[0]);

        IosPermsGen.main(new String[] { "-p", "src/main/lawdir/ios/perms.xml" });

        // Read as ISO-8859-1, which maps every byte to a char, so decoding cannot fail whatever
        // bytes the generator wrote.
        String perms = new String(Files.readAllBytes(new File("target/ios/java/Perms.IOS").toPath()),
            StandardCharsets.ISO_8859_1);
        assertTrue(perms, perms.contains("<FILE FileName=\"web.xml\"") && perms.contains("<FILE FileName=\"ios-1.0-SNAPSHOT.jar\"")
            && perms.contains("RelativePathDefault=\"products/ios/WEB-INF\""));
        assertTrue(perms, perms.contains("<FILE FileName=\"xscrgen.exe\"") && perms.contains("RelativePathDefault=\"cgi-bin\""));
        assertFalse(perms, perms.contains("h2-2.2.224.jar") || perms.contains("cgi-lib.sh") || perms.contains("_CGI_SECTION_"));
        assertTrue(perms, perms.trim().endsWith("</PERMS>"));
    }
}
