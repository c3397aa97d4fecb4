package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.jobs.queuedjob.QueuedJobData;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBUser;

import java.io.IOException;

/**
 * Data Access class for the CkPoint DPS file.
 */
public class CkPointDAOImpl implements CkPointDAO {

   /**
    * CkPoint file id
    */
   private final static String CKPOINT_FILE = "ckpoint";

   /**
    * Index name for the CkPoint file - key is based on first two file fields (jobowner and jobfname).
    */
   private final static String CKPSET1_INDEX = "ckpset1";

   /**
    * The dataarea to open the file
    */
   private String m_dataArea;

   /**
    * DBUser
    */
   private DBUser m_dbUser;

   /**
    * Constructor
    * @param _dataArea - dataarea
    * @param _rmid - RMID
    */
   public CkPointDAOImpl( String _dataArea,
                          String _rmid ) {

      m_dataArea = _dataArea;
      // The DB user is built once from the RMID and reused each time this instance opens the data
      // area.
      m_dbUser = DBUser.makeUser( _rmid );
   }

   /**
    * Deletes all checkpoint file rows for the given range of job owner and job name from QueuedJobData.
    * @param _queuedJobData - QueuedJobData containing the range of job owner and job name to delete
    * @throws DBAccessException
    */
   @Override
   public void deleteRange(QueuedJobData _queuedJobData) {

      DBDataArea dbDataArea = null;
      DBFile dbFile = null;
      // Tracks whether beginTransaction ran, so rollback is attempted only for a started
      // transaction.
      boolean inTransaction = false;

      try {
         dbDataArea = DBDataArea.open( m_dataArea, "CkPointDAOImpl", m_dbUser );
         dbFile = dbDataArea.openFile( CKPOINT_FILE, 0, 4 );

         //build keys
         int indexNbr = dbFile.getIndexNbr( CKPSET1_INDEX );
         DBField[] ckpset1Fields = dbFile.getIndexFields( indexNbr );
         DBKey[] queuedJobKeys = new DBKey[2];
         // There is one key per leading index field, owner then name. The delete covers every row
         // whose ckpset1 key starts with this owner and job name.
         queuedJobKeys[ 0 ] = ckpset1Fields[ 0 ].makeKey( _queuedJobData.getJobOwner() );
         queuedJobKeys[ 1 ] = ckpset1Fields[ 1 ].makeKey( _queuedJobData.getJobName() );
         
         //begin transaction and delete section of file given range of keys built above
         dbDataArea.beginTransaction();
         inTransaction = true;
         dbFile.delete( indexNbr, queuedJobKeys );
         dbDataArea.endTransaction();
      } catch ( IOException e ) {
         if ( dbDataArea != null && inTransaction ) {
            dbDataArea.rollbackTransaction();
         }
         throw new DBAccessException( m_dataArea, CKPOINT_FILE, "unable to open ckpoint file", e );
      } catch ( RuntimeException re ) {
         if ( dbDataArea != null && inTransaction ) {
            dbDataArea.rollbackTransaction();
         }
         throw re;
      } finally {
         // The file is closed before the data area that opened it.
         if ( dbFile != null ) {
            dbFile.close();
            dbFile = null;
         }
         if ( dbDataArea != null ) {
            dbDataArea.close();
            dbDataArea = null;
         }
      }
   }
}
