package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.impl.ActionAuthenException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.jobs.job.DstGrpUserDataImpl;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import org.xml.sax.Attributes;

/**
 * DistListUser backed by a DstGrpUserDataImpl, where the flags are held as integers and 1 means
 * true.
 */
public class DistListUserImpl implements DistListUser
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistListUserImpl.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";

    private DstGrpUserDataImpl m_userData;

    /**
     * Initialize a DistListUserImpl object as an empty object.
     */
    public DistListUserImpl()
    {
        m_userData = new DstGrpUserDataImpl();
    }

    /**
     * Initialize a DistListUserImpl object from a DistListUser object.
     * All member data will be copied.
     * 
     * @param _user User object to copy.
     */
    public DistListUserImpl(DistListUser _user)
    {
        // Fields are copied one by one and null values pass through unchanged. A null _user throws
        // NullPointerException.
        m_userData = new DstGrpUserDataImpl();

        m_userData.setAutoPrint(_user.isAutoPrint());
        m_userData.setDstGrp(_user.getDistListName());
        m_userData.setNCopies(_user.getNumberCopies());
        m_userData.setPrinterName(_user.getPrinterName());
        m_userData.setSave(_user.isSave());
        m_userData.setUserName(_user.getUserName());
    }

    /**
     * Initialize a DistListUser object from a set of XML attributes.
     * This constructor is called when a new DistListUserImpl object needs 
     * to be instantiated during an XML parsing phase.
     * <p>
     * This method attempts to translate the incoming domain-based user name
     * to its equivalent OS-based user name.  An exception is thrown if that
     * translation fails.
     * <p>
     * 
     * @param _attributes The XML attributes.
     * 
     * @throws IllegalValueException if the domain-based user name cannot be
     * translated to an OS-based user name.
     */
    public DistListUserImpl(Attributes _attributes)
    {
        // The user name is set last, so a failed translation throws after the other fields are
        // filled. The object is never returned in that case.
        m_userData = new DstGrpUserDataImpl();

        // Could be null which is allowed for this xml element.
        m_userData.setAutoPrint(
            XmlUtil.getBooleanAttribute(_attributes, StdParm.AutoPrint.id));

        // Could be null which is allowed for this xml element.
        m_userData.setDstGrp(_attributes.getValue(StdParm.DistListName.id));

        // Could be null which is allowed for this xml element.
        m_userData.setNCopies(
            XmlUtil.getIntegerAttribute(_attributes, StdParm.NumCopies.id));

        // Could be null which is allowed for this xml element.
        m_userData.setPrinterName(_attributes.getValue(StdParm.Printer.id));

        // Could be null which is allowed for this xml element.
        m_userData.setSave(
            XmlUtil.getBooleanAttribute(_attributes, StdParm.Save.id));

        // Use domain-based user name if supplied and translate it to OS-based user name.
        String userName = _attributes.getValue(StdParm.UserName.id);
        try
        {
            // Domain-based names are stored in OS-based form and are translated back when result
            // nodes are built. Null keeps its meaning of all users in the list and skips the
            // translation.
            m_userData.setUserName(userName != null
               ? UserNameUtil.getEnvOSIdFromDomainId(userName)
               : null);
        }
        catch (ActionAuthenException aae)
        {
            StringBuffer msg = new StringBuffer();
            
            msg.append("DistListUserImpl: Invalid ").append(StdParm.UserName.id)
               .append(" supplied; user '").append(userName)
               .append("' does not exist.");

            // The ActionAuthenException is kept as the cause. Callers see an IllegalValueException
            // tied to the user name attribute.
            throw new IllegalValueException(StdParm.UserName.id, userName, msg.toString(), aae);
        }
    }

    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistListUser#getDistListName()
     */
    public String getDistListName()
    {
        return m_userData.getDstGrp();
    }

    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistListUser#getUserName()
     */
    public String getUserName()
    {
        return m_userData.getUserName();
    }

    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistListUser#getPrinterName()
     */
    public String getPrinterName()
    {
        return m_userData.getPrinterName();
    }
    
    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistListUser#getNumberCopies()
     */
    public Integer getNumberCopies()
    {
        return m_userData.getNCopies();
    }
    
    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistListUser#isAutoPrint()
     */
    public Boolean isAutoPrint()
    {
        // Only the stored value 1 reads as true, so 0 or 2 both read as false. Null stays null to
        // mark an unset flag.
        Integer autoPrint = m_userData.getAutoPrint();
        
        if (autoPrint == null)
        {
            return null;
        }
        
        return autoPrint.intValue() == 1;
    }
    
    /*
     * @see com.lorrovia.ios.distgroup.distlist.DistListUser#isSave()
     */
    public Boolean isSave()
    {
        // Same mapping as isAutoPrint: only 1 is true, and null means unset.
        Integer save = m_userData.getSave();
        
        if (save == null)
        {
            return null;
        }
        
        return save.intValue() == 1;
    }

    /**
     * Set the name of the distribution list of which this user is a member.
     *
     * @param _distListName Name of the distribution list of which this user is a member.
     */
    public void setDistListName(String _distListName)
    {
        // Nothing here keeps this name equal to the name of the list that holds the user.
        m_userData.setDstGrp(_distListName);
    }

    /**
     * Set the unique identifier of this user.  If null, then it applies
     * to all users in this distribution list.
     *
     * @param _userName The unique identifier of this user.
     */
    public void setUserName(String _userName)
    {
        // Stored as given, with no domain-to-OS translation, unlike the XML constructor.
        m_userData.setUserName(_userName);
    }

    /**
     * Name of the printer used to associate this user with a printer.  If specified,
     * this printer must exist exclusively for this list and its users.
     *
     * @param _printerName Name of the printer
     */
    public void setPrinterName(String _printerName)
    {
        m_userData.setPrinterName(_printerName);
    }

    /**
     * Number of copies to print for this job.
     *
     * @param _numberCopies Number of copies to print for this job.
     */
    public void setNumberCopies(Integer _numberCopies)
    {
        m_userData.setNCopies(_numberCopies);
    }

    /**
     * Flag indicating to send output to the printer or store on the client.
     *
     * @param _autoPrint Flag indicating to send output to the printer or store on the client.
     */
    public void setAutoPrint(Boolean _autoPrint)
    {
        m_userData.setAutoPrint(_autoPrint);
    }

    /**
     * Flag indicating to keep (save) the print file on the client even if it
     * is automatically printed.
     *
     * @param _save Flag indicating to keep (save) the print file on the client even if it
     * is automatically printed.
     */
    public void setSave(Boolean _save)
    {
        m_userData.setSave(_save);
    }

    /**
     * Generate a string representation of this class object.
     * 
     * @return String representation of this class object.
     * 
     */
    public String toString()
    {
        if (m_userData != null)
        {
            return m_userData.toString();
        }
        
        return "";
    }
}
