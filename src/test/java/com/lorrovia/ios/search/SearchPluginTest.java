/*
 * Runs the IOS search plug-ins through one SearchHostExample shared by all tests, against a copy
 * of the settings whose root is given by the lawdir property. The class setup starts the host,
 * deploys customer.xml with the grid factory and then starts the updater, so the update stream
 * already knows the customer definition. The index helper rebuilds a definition's documents from
 * nothing, and the hits helper searches whatever is indexed at that moment. Most tests repeat the
 * same assertions for the grid factory and the direct client factory so that both must give the
 * same results.
 */
package com.lorrovia.ios.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.attachments.AttachmentServiceFactory;
import com.lorrovia.ios.attachments.AttachmentHandler;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.managed.DocumentGetter;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;
import com.lorrovia.search.client.managed.IndexableElement;
import com.lorrovia.search.client.managed.ManagedImplementationFactory;
import com.lorrovia.search.client.managed.RepositoryHit;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * The search plug-ins as the search server runs them (SearchHostExample does the host's part), in
 * the search server's working folder of a copy of the settings (surefire execution search-test).
 */
public class SearchPluginTest
{
    /**
     * Factory classes are loaded by name through SearchHostExample.loadFactory.
     */
    private static final String GRID = "com.lorrovia.ios.search.deploy.TableImplementationFactory";
    private static final String DIRECT = "com.lorrovia.ios.search.deploy.ClientImplementationFactory";
    /**
     * The folder that holds the definition files; the definition tools test also writes broken.xml
     * into it.
     */
    private static final String INDEX = System.getProperty("lawdir") + "/prod/search/index/";
    private static SearchHostExample s_host;

    @BeforeClass
    public static void startHost() throws Exception
    {
        // The updater starts after customer.xml is deployed, which the RMLOG test relies on.
        s_host = new SearchHostExample();
        s_host.start();
        s_host.deploy(s_host.loadFactory(GRID), new File(INDEX + "customer.xml"));
        s_host.startUpdater();
    }

    @AfterClass
    public static void stopHost()
    {
        s_host.stop();
    }

    /**
     * Redeploys the definition and drops its current documents before indexing, so documents left
     * by another factory or an earlier test cannot pass for this one's. The returned map is the
     * host's live map for the definition.
     */
    private static Map<String, IndexableDocument> index(String factoryClass, String file, String user) throws Exception
    {
        ManagedImplementationFactory factory = s_host.loadFactory(factoryClass);
        IndexableDefinition def = s_host.deploy(factory, new File(INDEX + file));
        s_host.m_index.remove(def.getId());
        s_host.index(factory, def, SearchHostExample.userData(user));
        return s_host.documents(def.getId());
    }

    /**
     * Does not index anything itself, so it searches whatever the last index call left for the
     * definition and needs index to have run first. It keeps only each hit's description.
     */
    private static List<String> hits(String factoryClass, String file, String user, String term) throws Exception
    {
        ManagedImplementationFactory factory = s_host.loadFactory(factoryClass);
        List<String> descriptions = new ArrayList<String>();
        for (SearchHit hit : s_host.search(factory, s_host.deploy(factory, new File(INDEX + file)),
                SearchHostExample.userData(user), term))
            descriptions.add(hit.getDescription());
        return descriptions;
    }

    /**
     * Returns the content of the first element with that name, or null when the document has none.
     */
    private static String content(IndexableDocument doc, String element)
    {
        for (IndexableElement e : doc.getElements())
            if (element.equals(e.getDefinition().getName()))
                return e.getContent();
        return null;
    }

    @Test
    public void tableIsIndexedOverTheGridAndDirectly() throws Exception
    {
        for (String factory : new String[] { GRID, DIRECT })
        {
            // Document ids are compared as strings, in the order the Indexable returned them.
            Map<String, IndexableDocument> docs = index(factory, "customer.xml", "admin");
            // the filter ACTIVE = "Y" leaves out the dormant customer
            assertEquals(factory, "[1;C100, 1;C200, 1;C300]", docs.keySet().toString());
            // Trimmed because element content can carry padding.
            assertEquals(factory, "Acme Tools", content(docs.get("1;C100"), "name").trim());
            // CITY:STATE keeps the two values apart
            assertEquals(factory, "Denver CO", content(docs.get("1;C100"), "place").trim());
        }
    }

    @Test
    public void tableHitsLeaveOutASecuredField() throws Exception
    {
        for (String factory : new String[] { GRID, DIRECT })
        {
            // Indexes as admin, then searches as lsallowed, so any filtering comes from the hit
            // processor and not from the index.
            index(factory, "customer.xml", "admin");
            // Both Acme customers match "acme" in any case, listed in index order: C100 before
            // C300.
            assertEquals(factory, "[Acme Tools (C100), Acme Outlet (C300)]", hits(factory, "customer.xml", "lsallowed", "acme").toString());
            // PHONE is secured for lsallowed: a hit in the phone element is left out
            assertEquals(factory, "[]", hits(factory, "customer.xml", "lsallowed", "555-0200").toString());
            // The same user still gets hits on the fields that are not secured for that user.
            assertEquals(factory, "[Birch Supply (C200)]", hits(factory, "customer.xml", "lsallowed", "birch").toString());
        }
    }

    @Test
    public void oneHitProcessorChecksEachUsersOwnSecurity() throws Exception
    {
        // A single processor serves two users in turn, so a security result cached for the first
        // user would show up as a wrong count for the second.
        index(GRID, "customer.xml", "admin");
        ManagedImplementationFactory factory = s_host.loadFactory(GRID);
        IndexableDefinition def = s_host.deploy(factory, new File(INDEX + "customer.xml"));
        // A hand-made hit on C200 that names only the phone element.
        List<RepositoryHit> phoneHit = Collections.singletonList(
                new RepositoryHit(def.getId(), "1;C200", Collections.singletonList("phone"), 1.0f));
        HitProcessor processor = factory.createHitProcessor(def);
        processor.initialize();
        try
        {
            // atchdenied may see the phone element, so the hit is kept.
            assertEquals(1, processor.processHits(phoneHit, SearchHostExample.userData("atchdenied")).size());
            // PHONE is secured for lsallowed, whoever the processor served before
            assertEquals(0, processor.processHits(phoneHit, SearchHostExample.userData("lsallowed")).size());
        }
        finally
        {
            processor.destroy();
        }
    }

    /**
     * Builds an attachment's XML, parses it into AttachmentHandler with SAX and adds it as admin's
     * comment on vendor T8/W1. The name and text go into the XML unescaped, so they must not
     * contain markup characters.
     */
    private static void addComment(String vendor, String name, String text) throws Exception
    {
        AttachmentHandler handler = new AttachmentHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(
                "<ATTACHMENT dataArea=\"PROD\" fileName=\"VENDOR\" indexName=\"VENSET1\" K1=\"T8\" K2=\"" + vendor
                + "\" attachmentType=\"N\" attachmentCategory=\"C\"><ATTACHMENT-NAME>" + name
                + "</ATTACHMENT-NAME><ATTACHMENT-TEXT>" + text + "</ATTACHMENT-TEXT></ATTACHMENT>")), handler);
        AttachmentServiceFactory.getAttachmentService().addAttachment(handler.getAttachment(),
                AgentContainerFactory.getInstance().createUserProfile("admin"));
    }

    @Test
    public void commentAttachmentsAreIndexedAndHit() throws Exception
    {
        addComment("W1", "Delivery note", "Ships on Mondays.");
        addComment("W1", "Billing note", "Invoices quarterly.");
        // The comment factory and the direct factory must index and hit the same comments.
        for (String factory : new String[] { "com.lorrovia.ios.search.deploy.CmntAttachImplementationFactory", DIRECT })
        {
            Map<String, IndexableDocument> docs = index(factory, "vendor-comments.xml", "admin");
            assertEquals(factory, 2, docs.size());
            // Only the billing note contains "quarterly", and the hit is described by its vendor.
            assertEquals(factory, "[Delta Metals (W1)]", hits(factory, "vendor-comments.xml", "lsallowed", "quarterly").toString());
        }
    }

    @Test
    public void documentIdWithoutRowsGivesNoDocument() throws Exception
    {
        // Each case is a factory, a definition and a document id with no rows behind it; for both
        // factories getDocument must return null instead of an empty document.
        String[][] cases = { { GRID, "customer.xml", "1;C999" },
                { "com.lorrovia.ios.search.deploy.CmntAttachImplementationFactory", "vendor-comments.xml", "T8;W9;1" } };
        for (String[] c : cases)
        {
            ManagedImplementationFactory factory = s_host.loadFactory(c[0]);
            // The Indexable from these factories is cast to DocumentGetter so the test can fetch a
            // single document by id.
            DocumentGetter getter = (DocumentGetter) factory.createIndexable(s_host.deploy(factory, new File(INDEX + c[1])),
                    SearchHostExample.userData("admin"));
            getter.initialize();
            try
            {
                assertNull(c[0], getter.getDocument(c[2]));
            }
            finally
            {
                getter.destroy();
            }
        }
    }

    @Test
    public void rowWrittenToRmlogUpdatesTheIndexedDocument() throws Exception
    {
        // Writes a new customer straight into the data area, with the fields filled by position,
        // and then an RMLOG row for CUSTOMER. The updater plug-in is expected to pick up that row
        // and call updateDocument on the host.
        DBDataArea da = DBDataArea.open("PROD", "SearchPluginTest", null);
        DBFile customer = da.openFile("CUSTOMER", 0);
        DBRecord rec = customer.newRecord();
        String[] values = { "1", "C500", "Zeta Lumber", "Provo", "UT", "801-555-0500", "Y" };
        for (int i = 0; i < values.length; i++)
            customer.getField(i).putString(rec, 0, values[i]);
        customer.insert(rec);
        DBFile rmlog = da.openFile("RMLOG", 0);
        rec = rmlog.newRecord();
        rmlog.getField(0).putString(rec, 0, "CUSTOMER");
        rmlog.getField(1).putString(rec, 0, "2024010112300000" + "0001" + "C500     ");
        rmlog.insert(rec);
        // Closing the data area comes before the wait, so the writes are finished before the
        // updater looks for them.
        da.close();

        // "PROD_CUSTOMER" is the id of the definition deployed from customer.xml. The map is
        // fetched once and stays live, so updates from the plug-in's thread appear in it.
        Map<String, IndexableDocument> docs = s_host.documents("PROD_CUSTOMER");
        // Polls every 100 ms for at most 100 rounds, about 10 seconds, and stops as soon as the
        // document appears.
        for (int i = 0; i < 100 && !docs.containsKey("1;C500"); i++)
            Thread.sleep(100);
        assertTrue(docs.keySet().toString(), docs.containsKey("1;C500"));
        assertEquals("Zeta Lumber", content(docs.get("1;C500"), "name").trim());
        // Runs of spaces are collapsed because the padding between city and state can vary.
        assertEquals("Provo UT", content(docs.get("1;C500"), "place").trim().replaceAll("\\s+", " "));
    }

    /**
     * Calls a validate session's main with "-v PROD" and captures what it prints. System.out is
     * restored in a finally block even when main throws.
     */
    private static String run(String session) throws Exception
    {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stdout = System.out;
        System.setOut(new java.io.PrintStream(out, true));
        try
        {
            // The (Object) cast passes the String array as the single argument to main; without
            // it, invoke would spread the array out as varargs.
            Class.forName("com.lorrovia.ios.search.validate." + session).getMethod("main", String[].class)
                    .invoke(null, (Object) new String[] { "-v", "PROD" });
        }
        finally
        {
            System.setOut(stdout);
        }
        return out.toString();
    }

    @Test
    public void definitionToolsReportAnInvalidDefinitionAndWriteTheirFiles() throws Exception
    {
        // Writes broken.xml as a copy of customer.xml with the NAME field replaced by a name the
        // file does not have; the validator then reports the error for that one definition.
        String xml = new String(java.nio.file.Files.readAllBytes(new File(INDEX + "customer.xml").toPath()), "UTF-8");
        java.nio.file.Files.write(new File(INDEX + "broken.xml").toPath(),
                xml.replace("<FIELD name=\"NAME\"/>", "<FIELD name=\"NOSUCHFIELD\"/>").getBytes("UTF-8"));
        String report = run("IndexableDefinitionValidationSession");
        // Each definition's report line and its result are separated by a single "\n".
        assertTrue(report, report.contains("validating definition customer.xml\ndefinition is valid"));
        assertTrue(report, report.contains("validating definition vendor-comments.xml\ndefinition is valid"));
        assertTrue(report, report.contains("validating definition broken.xml\nERRORS found in definition\n"
                + "Error: indexable field is not valid for file: NOSUCHFIELD"));
        // The generation session writes a .def file next to each definition it processes.
        report = run("IndexableDefinitionGenerationSession");
        assertTrue(report, report.contains("customer.xml processed successfully."));
        assertTrue(new File(INDEX + "customer.def").isFile());
    }
}
