/*
 * Runs the attachment actions of the web application end to end on one vendor record. The first
 * test adds a comment and a URL, changes, lists and reads them (also as a user without read rights
 * and through a drill link), then deletes both. It checks the vendor's L_INDEX, read straight from
 * the database, after the first add and after each delete. Its steps depend on their order: later
 * steps use the numbers and lIndex returned by the adds. The counts of two, and of zero at the
 * end, assume the vendor starts with no attachments.
 */
package com.lorrovia.ios.attachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.TestWebApp;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;

import org.junit.Test;

/** The attachment actions on the comments and links of vendor T9/V3 of PROD. */
public class AttachmentActionsTest {

    /**
     * The vendor's key (group T9, vendor V3 on index VENSET1) as query parameters, used by the
     * list, read and delete requests.
     */
    private static final String VENDOR = "dataArea=PROD&fileName=VENDOR&indexName=VENSET1&K1=T9&K2=V3";

    private static String post(String action, String xml) throws Exception {
        return TestWebApp.get().post("/action/" + action, "text/xml", xml, TestWebApp.USER, TestWebApp.USER_PASSWORD).body;
    }

    private static String get(String path, String user, String password) throws Exception {
        return TestWebApp.get().get(path, user, password).body;
    }

    private static String get(String path) throws Exception {
        return get(path, TestWebApp.USER, TestWebApp.USER_PASSWORD);
    }

    /**
     * Returns the value of the first attribute with this name, because .*? is lazy. The leading
     * space keeps a longer name ending in the same letters from matching. For the body <A x="1"
     * lIndex="42"/> and the name lIndex, the result is 42. If the attribute is absent, nothing
     * matches and the whole body comes back unchanged.
     */
    private static String attribute(String body, String name) {
        return body.replaceAll("(?s).*? " + name + "=\"([^\"]*)\".*", "$1");
    }

    /**
     * The name and text go in unescaped, so callers pass XML that is already escaped, such as
     * &amp;.
     */
    private static String attachment(String attributes, String name, String text) {
        return "<ATTACHMENT dataArea=\"PROD\" fileName=\"VENDOR\" indexName=\"VENSET1\" K1=\"T9\" K2=\"V3\" "
            + attributes + "><ATTACHMENT-NAME>" + name + "</ATTACHMENT-NAME><ATTACHMENT-TEXT>" + text
            + "</ATTACHMENT-TEXT></ATTACHMENT>";
    }

    /** The vendor's L_INDEX, read from its record. */
    private static String parentIndex() throws Exception {
        // Opens PROD directly as admin, outside the web application, so the record is seen as
        // stored; the area is closed in finally.
        DBDataArea area = DBDataArea.open("PROD", "AttachmentTest", DBUser.makeUser("admin"));
        try {
            DBFile vendor = area.openFile("VENDOR", 0);
            // Key values in the order of the index fields: group, then vendor.
            DBKey[] keys = {vendor.getField("VENDOR-GROUP").makeKey("T9"), vendor.getField("VENDOR").makeKey("V3")};
            DBRecord rec = vendor.find(vendor.getIndexNbr("VENSET1"), keys);
            // Trimmed so that a blank field compares equal to "" once the last attachment is gone.
            return vendor.getField("L_INDEX").getString(rec, 0).trim();
        } finally {
            area.close();
        }
    }

    @Test
    public void addListReadChangeAndDelete() throws Exception {
        String comment = post("AddAttachment", attachment("attachmentType=\"N\" attachmentCategory=\"C\"",
            "First note", "Pays on time."));
        assertTrue(comment, comment.contains("Attachment Added") && comment.contains("createUser=\"jsmith\""));
        // The lIndex returned by the add must match the vendor record's L_INDEX, which the next
        // assertion checks.
        String lIndex = attribute(comment, "lIndex");
        String commentNbr = attribute(comment, "attachmentNbr");
        assertEquals(lIndex, parentIndex());
        String url = post("AddAttachment", attachment("attachmentType=\"W\" attachmentCategory=\"U\" urlScheme=\"http\"",
            "Web site", "www.crane.example"));
        assertTrue(url, url.contains("Attachment Added") && url.contains("urlScheme=\"http\""));
        String urlNbr = attribute(url, "attachmentNbr");
        // a lower-case category is taken as well
        url = post("ChangeAttachment", attachment("attachmentType=\"W\" attachmentCategory=\"url\" urlScheme=\"http\" lIndex=\""
            + lIndex + "\" attachmentNbr=\"" + urlNbr + "\"", "Web site", "www.crane.example"));
        assertTrue(url, url.contains("Attachment Updated"));
        // a type no attachment rule of the file names is refused
        String refused = post("AddAttachment", attachment("attachmentType=\"Q\" attachmentCategory=\"C\"", "x", "y"));
        assertTrue(refused, refused.contains("status=\"fail\"") && refused.contains("Invalid type for file name."));

        // Two attachments: the comment and the URL. The refused add did not store one.
        String list = get("/action/ListAttachments?" + VENDOR);
        assertTrue(list, list.contains("numRecords=\"2\"") && list.contains("Pays on time.") && list.contains("www.crane.example"));
        // The category filter leaves only the URL attachment.
        list = get("/action/ListAttachments?" + VENDOR + "&attachmentCategory=U");
        assertTrue(list, list.contains("numRecords=\"1\"") && list.contains("Web site"));
        // the drill's attachment line lists them through this action
        String drill = get("/servlet/Router/Drill/Erp?_PDL=PROD&_TYP=CMT&_SYS=AP&_KNB=101&100=T9&101=V3");
        assertTrue(drill, drill.contains("lawson-ios/action/ListAttachments?") && drill.contains("Vendor notes"));
        // Takes the first ListAttachments link from the drill answer, ending at ], < or ". Its &
        // arrive escaped as &amp; in the XML and are turned back before the request.
        String link = drill.replaceAll("(?s).*?(lawson-ios/action/ListAttachments\\?[^\\]<\"]*).*", "$1");
        list = get("/" + link.replace("&amp;", "&"));
        // The drill's link is expected to list only the comment.
        assertTrue(link + "\n" + list, list.contains("numRecords=\"1\"") && list.contains("Pays on time."));

        String read = get("/action/ReadAttachment?" + VENDOR + "&attachmentCategory=C&attachmentNbr=" + commentNbr);
        assertTrue(read, read.contains("First note") && read.contains("Pays on time."));
        // a user who may not read the attachment gets neither its name nor its text
        read = get("/action/ReadAttachment?" + VENDOR + "&attachmentCategory=C&attachmentNbr=" + commentNbr,
            "atchdenied", "atchdenied");
        // The answer is still a ReadAttachment ACTION element, but without the text.
        assertTrue(read, read.contains("<ACTION actionName=\"ReadAttachment\"") && !read.contains("Pays on time."));

        // 120 pieces of "line i " make 10×7 + 90×8 + 20×9 = 970 characters, ending with a space.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            longText.append("line ").append(i).append(' ');
        }
        String changed = post("ChangeAttachment", attachment("attachmentType=\"N\" attachmentCategory=\"C\" lIndex=\""
            + lIndex + "\" attachmentNbr=\"" + commentNbr + "\"", "Changed note", longText.toString()));
        assertTrue(changed, changed.contains("Attachment Updated"));
        read = get("/action/ReadAttachment?" + VENDOR + "&attachmentCategory=C&attachmentNbr=" + commentNbr);
        // The text comes back inside CDATA, without the trailing space of the text sent.
        assertTrue(read, read.contains("Changed note")
            && read.contains("<![CDATA[" + longText.toString().trim() + "]]>"));
        // a name and a text that the parser hands over in pieces keep every piece
        changed = post("ChangeAttachment", attachment("attachmentType=\"N\" attachmentCategory=\"C\" lIndex=\""
            + lIndex + "\" attachmentNbr=\"" + commentNbr + "\"", "Salt &amp; pepper", "Salt &amp; &amp; pepper"));
        assertTrue(changed, changed.contains("Attachment Updated"));
        read = get("/action/ReadAttachment?" + VENDOR + "&attachmentCategory=C&attachmentNbr=" + commentNbr);
        // The &amp; sent in the XML come back as plain & inside the CDATA, so no piece of the name
        // or text was lost.
        assertTrue(read, read.contains("<![CDATA[Salt & pepper]]>") && read.contains("<![CDATA[Salt & & pepper]]>"));

        String deleted = get("/action/DeleteAttachment?" + VENDOR + "&lIndex=" + lIndex + "&attachmentNbr=" + commentNbr);
        assertTrue(deleted, deleted.contains("Delete Attachment Completed Successfully."));
        // While one attachment remains, the vendor keeps its L_INDEX.
        assertEquals(lIndex, parentIndex());
        deleted = get("/action/DeleteAttachment?" + VENDOR + "&lIndex=" + lIndex + "&attachmentNbr=" + urlNbr);
        assertTrue(deleted, deleted.contains("Delete Attachment Completed Successfully."));
        // the last one gone, the vendor's L_INDEX is cleared
        assertEquals("", parentIndex());
        list = get("/action/ListAttachments?" + VENDOR);
        assertTrue(list, list.contains("numRecords=\"0\""));
    }

    /**
     * The test fails if the action gives no answer within 10 seconds.
     */
    @Test(timeout = 10000)
    public void listOfAtMostZeroRecordsAnswers() throws Exception {
        // A limit of zero records must still produce an answer, with a count of zero.
        String list = get("/action/ListAttachments?" + VENDOR + "&maxRecordCount=0");
        assertTrue(list, list.contains("numRecords=\"0\""));
    }
}
