package com.lorrovia.ios;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.embeddable.EJBContainer;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Runs the session beans of META-INF/ejb-jar.xml in an embedded EJB container (OpenEJB), started
 * once for all tests of the run and closed when the JVM ends. A test looks a home up by the
 * JNDI_NAME of its home interface, for example
 * <code>TestEjbContainer.home(DmeEJBHome.JNDI_NAME, DmeEJBHome.class).create().invokeDme(..)</code>.
 */
public final class TestEjbContainer {

    private static EJBContainer container;

    private static Context context;

    private TestEjbContainer() {
    }

    /**
     * Returns the home bound at the given global JNDI name, narrowed to its home interface.
     */
    public static <T extends EJBHome> T home(String jndiName, Class<T> homeClass) throws NamingException {
        return homeClass.cast(context().lookup(jndiName));
    }

    private static synchronized Context context() throws NamingException {
        if (context == null) {
            // The module is the classpath folder holding the descriptor: the war's classes.
            URL descriptor = TestEjbContainer.class.getClassLoader().getResource("META-INF/ejb-jar.xml");
            if (descriptor == null) {
                throw new IllegalStateException("META-INF/ejb-jar.xml is not on the classpath");
            }
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(EJBContainer.APP_NAME, "ios");
            try {
                properties.put(EJBContainer.MODULES, new File(descriptor.toURI()).getParentFile().getParentFile());
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            // Fails here, with the container's reasons, when a bean can't be deployed.
            container = EJBContainer.createEJBContainer(properties);
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    container.close();
                }
            });
            // The container's own context knows only java: names; this one also knows the
            // global names the homes are bound at.
            Properties environment = new Properties();
            environment.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
            context = new InitialContext(environment);
        }
        return context;
    }
}
