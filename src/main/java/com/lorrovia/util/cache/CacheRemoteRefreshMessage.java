package com.lorrovia.util.cache;

import com.lorrovia.ios.security.IosSecurityToken;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to refresh a system or security cache on a remote process.
 * 
 */
public class CacheRemoteRefreshMessage implements Externalizable
{
    /**
     * Fixed serial version. Changing it stops this class reading messages written with the old
     * value.
     */
    private static final long serialVersionUID = 1L;

    /** Location of logging class */
    private static final Log log = LogFactory.getLog(CacheRemoteRefreshMessage.class);

    /** Security token member */
    private IosSecurityToken securityToken;
    
    /** Request message member */
    private String requestMessage;
    
    /** 
     * Empty constructor.
     */
    public CacheRemoteRefreshMessage ()
    {
        // Externalizable requires a public no-argument constructor. Deserialization creates the
        // object through it and then calls readExternal.
        securityToken = null;
        requestMessage = null;
    }
    
    /** 
     * Constructor using an IosSecurityToken object and a request message.
     * 
     * @param secToken IosSecurityToken object
     * @param requestMsg request message
     */
    public CacheRemoteRefreshMessage (IosSecurityToken secToken, String requestMsg)
    {
        securityToken = secToken;
        requestMessage = requestMsg;
    }

    /** 
     * Used by the Externalizable interface to create the object from the input stream
     * 
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     * 
     * @param in input stream of bytes for read data
     * 
     * @throws IOException see java.io.IOException
     * @throws ClassNotFoundException see java.lang.ClassNotFoundException
     */
    @Override
    public void readExternal (ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Fields must be read in exactly the order writeExternal writes them, token first and then
        // message. Either field may be null.
        securityToken = (IosSecurityToken)in.readObject();
        requestMessage = (String)in.readObject();
    }

    /** 
     * Used by the Externalizable interface to map this object to the output stream.
     * 
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     * 
     * @param out output stream of bytes for written data
     * 
     * @throws IOException see java.io.IOException
     */
    @Override
    public void writeExternal (ObjectOutput out) throws IOException
    {
        out.writeObject(securityToken);
        out.writeObject(requestMessage);
    }
    
    /**
     * Returns the IosSecurityToken object stored by the message.
     * 
     * @return IosSecurityToken object
     */
    public IosSecurityToken getSecurityToken ()
    {
        // Null when the object came from the empty constructor and has not been read yet.
        return securityToken;
    }
    
    /**
     * Returns the String object stored by the message.
     * 
     * @return String object
     */
    public String getMessage ()
    {
        return requestMessage;
    }
}
