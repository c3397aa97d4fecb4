/*
 * Plays the search server's part for the IOS search plug-ins so that they can run outside that
 * server. The host must be started first: start brings up the EJB container entry and the IOS grid
 * module from roots taken from system properties. After that, deploy parses definition files into
 * m_definitions, index drains a factory's Indexable into m_index, and search builds RepositoryHits
 * from m_index and hands them to the factory's HitProcessor. startUpdater must come after deploy,
 * because the plug-in it starts reads m_definitions and writes m_index through callbacks. Direct
 * calls and the plug-in therefore share the same two maps, and SearchPluginTest reaches them
 * through package access.
 */
package com.lorrovia.ios.search;

import com.lorrovia.grid.node.application.ModuleContext;
import com.lorrovia.grid.node.properties.GridProperties;
import com.lorrovia.ios.TestEjbContainer;
import com.lorrovia.ios.search.application.IOSApplication;
import com.lorrovia.ios.search.deploy.DocumentUpdaterPlugin;
import com.lorrovia.search.client.NavigationLink;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.Indexable;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;
import com.lorrovia.search.client.managed.IndexableElement;
import com.lorrovia.search.client.managed.ManagedImplementationFactory;
import com.lorrovia.search.client.managed.RepositoryHit;
import com.lorrovia.search.client.managed.plugin.DocumentUpdater;
import com.lorrovia.search.client.managed.plugin.IndexableDefinitionLibrary;
import com.lorrovia.search.client.managed.plugin.PluginContext;
import com.lorrovia.security.spi.SecurityAssertionContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Does the search server's part for the IOS search plug-ins: starts the IOS grid module and the
 * document updater plug-in, loads a plug-in factory by class name, indexes a definition into an
 * in-memory index and turns the documents matching a term into search hits.
 * <p>
 * Runs in the search server's working folder (the one holding deployments/s3):
 * SearchHostExample factoryClass definitionFile userId term
 */
public class SearchHostExample
{
    /** The search server's index: definition id -> document id -> document. */
    final Map<String, Map<String, IndexableDocument>> m_index = new LinkedHashMap<String, Map<String, IndexableDocument>>();
    /**
     * Definitions by id. deploy writes to this map, the plug-in's definition library reads from
     * it, and deploying a definition with the same id again replaces the earlier one.
     */
    final Map<String, IndexableDefinition> m_definitions = new LinkedHashMap<String, IndexableDefinition>();
    private IOSApplication m_application;
    /**
     * Stays null until startUpdater runs, which is why stop checks it before destroying the
     * plug-in.
     */
    private DocumentUpdaterPlugin m_plugin;

    public static void main(String[] args) throws Exception
    {
        // Any argument count other than four prints the usage line and exits with status 1.
        if (args.length != 4)
        {
            System.err.println("Usage: SearchHostExample factoryClass definitionFile userId term");
            System.exit(1);
        }
        SearchHostExample host = new SearchHostExample();
        // start runs outside the try, so stop runs only once start has returned; stop needs the
        // application that start creates.
        host.start();
        try
        {
            ManagedImplementationFactory factory = host.loadFactory(args[0]);
            IndexableDefinition def = host.deploy(factory, new File(args[1]));
            // The updater starts only after the definition is deployed, so its library already
            // holds the definition.
            host.startUpdater();
            UserData user = userData(args[2]);
            // The printed count comes from index and counts documents read, not distinct ids.
            System.out.println("indexed " + host.index(factory, def, user) + " documents of " + def.getId());
            for (SearchHit hit : host.search(factory, def, user, args[3]))
            {
                System.out.println(hit.getDescription() + " | " + hit.getDetails());
                for (NavigationLink link : hit.getLinks())
                    System.out.println("  " + link.getType() + " " + link.getTitle() + " " + link.getProperties());
            }
        }
        finally
        {
            host.stop();
        }
        // the drill rule cache's maintenance timer (a non-daemon thread) runs on
        System.exit(0);
    }

    /** The signed-in user as the search server knows it, with the user's security assertion. */
    static UserData userData(String userId) throws IOException
    {
        // Serializes a SecurityAssertionContext for the user with Java serialization and passes
        // the bytes as the UserData attribute "ls.security.token".
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new SecurityAssertionContext(userId));
        // Closing the ObjectOutputStream flushes its buffer; without that, toByteArray could
        // return an incomplete stream.
        out.close();
        return new UserData(userId, Collections.<String, Object>singletonMap("ls.security.token", bytes.toByteArray()));
    }

    /**
     * Starts the EJB container, which serves the IOS services (ios/SearchService, ios/DataService),
     * and the IOS grid module with the settings roots.
     */
    void start() throws Exception
    {
        // Registers SearchServiceHome under the name ios/SearchService in the test EJB container
        // before the module starts.
        TestEjbContainer.home("ios/SearchService", SearchServiceHome.class);
        Properties props = new Properties();
        // The lawdir property has no default, and the other roots are derived from it: with
        // lawdir=/law, the config is /law/system/iosconfig.xml, gendir defaults to /law/gen and
        // ladbdir defaults to /law.
        String lawdir = System.getProperty("lawdir");
        String gendir = System.getProperty("gendir", lawdir + "/gen");
        props.setProperty("com.lorrovia.ios.config", lawdir + "/system/iosconfig.xml");
        props.setProperty("com.lorrovia.lawdir", lawdir);
        props.setProperty("com.lorrovia.gendir", gendir);
        props.setProperty("com.lorrovia.ladbdir", System.getProperty("ladbdir", lawdir));
        m_application = new IOSApplication();
        // The module gets the whole java.class.path string as a single-entry list; if startModule
        // returns false, the host stops with IllegalStateException instead of going on without the
        // module.
        if (!m_application.startModule(new ModuleContext(Arrays.asList(System.getProperty("java.class.path")),
                new GridProperties(props))))
            throw new IllegalStateException("IOS grid module did not start");

    }

    /**
     * Starts the document updater plug-in once the definitions are deployed: the online update
     * stream takes the table definitions it keeps up to date when the plug-in goes online.
     */
    void startUpdater()
    {
        // Builds a plug-in context whose library and updater are new objects on each call, but all
        // of them work on the host's own maps.
        m_plugin = new DocumentUpdaterPlugin();
        m_plugin.init(new PluginContext()
        {
            public IndexableDefinitionLibrary getDefinitionLibrary()
            {
                return new IndexableDefinitionLibrary()
                {
                    public IndexableDefinition lookUp(String id)
                    {
                        // Returns null for an id that was never deployed.
                        return m_definitions.get(id);
                    }

                    public Collection<IndexableDefinition> lookUpByType(String type)
                    {
                        // Returns a new list of the definitions whose type equals the given one
                        // exactly; the list is empty when none match.
                        List<IndexableDefinition> defs = new ArrayList<IndexableDefinition>();
                        for (IndexableDefinition def : m_definitions.values())
                            if (type.equals(def.getType()))
                                defs.add(def);
                        return defs;
                    }
                };
            }

            public DocumentUpdater getDocumentUpdater()
            {
                return new DocumentUpdater()
                {
                    public void updateDocument(String definitionId, IndexableDocument document)
                    {
                        // Stores the document under its id and replaces any earlier version.
                        // documents creates the definition's map on first use, so an update for a
                        // definition not yet indexed still lands.
                        documents(definitionId).put(document.getDocumentId(), document);
                    }

                    public void deleteDocument(String definitionId, String documentId)
                    {
                        // Removing an id that is not present changes nothing, apart from documents
                        // registering an empty map for the definition.
                        documents(definitionId).remove(documentId);
                    }
                };
            }
        });
    }

    void stop()
    {
        if (m_plugin != null)
            m_plugin.destroy();
        // Stops the module whether or not the updater ran.
        m_application.stopModule();
    }

    ManagedImplementationFactory loadFactory(String className) throws Exception
    {
        // The class needs a public no-argument constructor; a class that is not a
        // ManagedImplementationFactory fails with ClassCastException.
        return (ManagedImplementationFactory) Class.forName(className).newInstance();
    }

    IndexableDefinition deploy(ManagedImplementationFactory factory, File definitionFile) throws Exception
    {
        // The file is closed in the finally block even when parsing the definition throws.
        InputStream in = new FileInputStream(definitionFile);
        try
        {
            IndexableDefinition def = factory.createIndexableDefinition(in, null);
            // The definition becomes visible to the plug-in's library under its id.
            m_definitions.put(def.getId(), def);
            return def;
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Calls initialize, drains the Indexable into the definition's map and calls destroy in a
     * finally block. Documents already in the map stay there and repeated ids overwrite, so
     * callers that want a fresh index remove the entry first.
     */
    int index(ManagedImplementationFactory factory, IndexableDefinition def, UserData user) throws Exception
    {
        Indexable indexable = factory.createIndexable(def, user);
        indexable.initialize();
        int count = 0;
        try
        {
            while (indexable.hasNext())
            {
                IndexableDocument doc = indexable.next();
                documents(def.getId()).put(doc.getDocumentId(), doc);
                count++;
            }
        }
        finally
        {
            indexable.destroy();
        }
        return count;
    }

    /** Hits: the documents with an element containing the term (any case). */
    List<SearchHit> search(ManagedImplementationFactory factory, IndexableDefinition def, UserData user,
            String term) throws Exception
    {
        // Each document with at least one matching element gives one RepositoryHit with score 1.0
        // that lists the matching element names; for example, term "acme" matches the name "Acme
        // Tools". Elements with null content never match, and an empty term matches every document
        // that has any element with non-null content.
        List<RepositoryHit> hits = new ArrayList<RepositoryHit>();
        for (IndexableDocument doc : documents(def.getId()).values())
        {
            List<String> matching = new ArrayList<String>();
            for (IndexableElement element : doc.getElements())
                if (element.getContent() != null && element.getContent().toLowerCase().contains(term.toLowerCase()))
                    matching.add(element.getDefinition().getName());
            if (!matching.isEmpty())
                hits.add(new RepositoryHit(def.getId(), doc.getDocumentId(), matching, 1.0f));
        }
        // The factory's processor turns the repository hits into search hits for the user and may
        // return fewer of them, as the security tests show; it is destroyed even when processing
        // throws.
        HitProcessor processor = factory.createHitProcessor(def);
        processor.initialize();
        try
        {
            return processor.processHits(hits, user);
        }
        finally
        {
            processor.destroy();
        }
    }

    /**
     * Creates and registers the map on first use and returns the stored map itself, so a caller
     * holding it sees later updates from the plug-in.
     */
    Map<String, IndexableDocument> documents(String definitionId)
    {
        Map<String, IndexableDocument> docs = m_index.get(definitionId);
        if (docs == null)
        {
            docs = new LinkedHashMap<String, IndexableDocument>();
            m_index.put(definitionId, docs);
        }
        return docs;
    }
}
