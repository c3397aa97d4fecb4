/*
 * Stand-in for the search server's client configuration: the properties of one product. The
 * server keeps each product's properties beside its deployment, in
 * deployments/<product in lower case>/<product>.properties under its working directory.
 */
package com.lorrovia.search.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ClientConfiguration
{
    private ClientConfiguration()
    {
    }

    /**
     * @return the product's properties, or null when the product has no properties file.
     */
    public static Properties getProperties(String product) throws ConfigurationException
    {
        File file = new File(new File("deployments", product.toLowerCase()), product + ".properties");
        if (!file.isFile())
            return null;
        Properties props = new Properties();
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            props.load(in);
        }
        catch (IOException e)
        {
            throw new ConfigurationException("Cannot read " + file.getAbsolutePath(), e);
        }
        finally
        {
            if (in != null)
                try { in.close(); } catch (IOException ignored) { }
        }
        return props;
    }
}
