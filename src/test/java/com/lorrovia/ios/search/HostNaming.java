package com.lorrovia.ios.search;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * The IOS server's naming service, in this JVM, for the search host example and tests: the
 * context factory named by CONTEXT_FACTORY in S3.properties and services.cfg. The host binds the
 * IOS services (<namespace>/SearchService, <namespace>/DataService); lookup finds them by name.
 */
public class HostNaming implements InitialContextFactory
{
    static final Map<String, Object> s_bindings = new ConcurrentHashMap<String, Object>();

    public Context getInitialContext(Hashtable<?, ?> environment)
    {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
                new InvocationHandler()
                {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception
                    {
                        String name = method.getName();
                        if ("close".equals(name))
                            return null;
                        String key = String.valueOf(args[0]);
                        if ("lookup".equals(name))
                        {
                            Object bound = s_bindings.get(key);
                            if (bound == null)
                                throw new NameNotFoundException(key);
                            return bound;
                        }
                        if ("bind".equals(name) || "rebind".equals(name))
                            s_bindings.put(key, args[1]);
                        else if ("unbind".equals(name))
                            s_bindings.remove(key);
                        else
                            throw new OperationNotSupportedException(name);
                        return null;
                    }
                });
    }
}
