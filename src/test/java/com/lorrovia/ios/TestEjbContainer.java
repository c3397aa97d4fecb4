package com.lorrovia.ios;

import java.net.URL;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.ejb.EJBHome;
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
            // The module is the classpath folder (or jar) holding the descriptor: the war's classes.
            URL descriptor = TestEjbContainer.class.getClassLoader().getResource("META-INF/ejb-jar.xml");
            if (descriptor == null) {
                throw new IllegalStateException("META-INF/ejb-jar.xml is not on the classpath");
            }
            String module = descriptor.toExternalForm();
            module = module.substring(0, module.length() - "META-INF/ejb-jar.xml".length());
            Properties properties = new Properties();
            properties.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
            properties.put("openejb.deployments.classpath.include", ".*" + Pattern.quote(module.replaceFirst("^jar:", "").replaceFirst("!/$", "")) + ".*");
            properties.put("openejb.embedded.initialcontext.close", "destroy");
            context = new InitialContext(properties);
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        context.close();
                    } catch (NamingException e) {
                        // the JVM ends anyway
                    }
                }
            });
        }
        return context;
    }
}
