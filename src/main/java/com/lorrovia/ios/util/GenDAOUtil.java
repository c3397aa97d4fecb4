/*
 * Opens the gen data area for a file as the user built from rmid, reporting every failure as a
 * DBAccessException that carries the file name. Callers therefore get either a usable DBDataArea
 * or an unchecked exception, never null.
 */
package com.lorrovia.ios.util;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBUser;

import java.io.FileNotFoundException;
import java.io.IOException;

/******************************************************************************
*
*      Title: GenDAOUtil.java
*
*****************************************************************************/
public class GenDAOUtil {

    public static DBDataArea getGenDA (String fileName, String rmid)
    {
        DBDataArea gen = null;

        try {
            gen = DBDataArea.open("gen", fileName, DBUser.makeUser(rmid));
        } catch (FileNotFoundException e) {
            throw new DBAccessException(fileName, "GenDAOUtil:getGenDA: FileNotFoundException opening " + fileName, e);
        } catch (IOException e) {
            throw new DBAccessException(fileName, "GenDAOUtil:getGenDA: IOException opening " + fileName, e);
        }
        if (gen == null) {
            throw new DBAccessException(fileName, "GenDAOUtil:getGenDA: null DBDataArea for " + fileName);
        }

        return gen;
    }
}
