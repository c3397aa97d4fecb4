/*
 * Stand-in for the security server's database helpers: the names of the job queues, read from
 * the GEN table JOBQUEUE through the record API as the server's operating-system user.
 */
package com.lorrovia.lawsec.db;

import com.lorrovia.lawsec.util.LocalizedException;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;

import java.util.ArrayList;
import java.util.List;

public class DBThinUtils
{
    public static String[] getJobQueues() throws LocalizedException
    {
        DBDataArea gen = null;
        DBFile file = null;
        try
        {
            gen = DBDataArea.open("gen", "JOBQUEUE", DBUser.makeUser(System.getProperty("user.name")));
            file = gen.openFile("JOBQUEUE", 0);
            int index = file.getIndexNbr("JQESET1");
            DBField name = file.getField("JOBQUEUE");
            List<String> queues = new ArrayList<String>();
            for (DBRecord rec = file.firstRange(index, null); rec != null; rec = file.nextRange(index))
            {
                queues.add(name.getString(rec, 0).trim());
            }
            return queues.toArray(new String[queues.size()]);
        }
        catch (Exception e)
        {
            throw new LocalizedException("Cannot read the job queues", e);
        }
        finally
        {
            if (file != null)
            {
                file.close();
            }
            if (gen != null)
            {
                gen.close();
            }
        }
    }
}
