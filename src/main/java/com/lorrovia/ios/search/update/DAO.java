/*
 * The contract for finding one record by its key values and returning the chosen fields.
 * FindResult lets callers tell a found record, a deleted one, and one that is neither.
 */
package com.lorrovia.ios.search.update;

public interface DAO {
  static class FindResult {
    private SimpleDBRecord m_record;

    private boolean m_wasDeleted;

    protected FindResult(SimpleDBRecord record, boolean wasDeleted) {
      m_record = record;
      m_wasDeleted = wasDeleted;
    }

    public SimpleDBRecord getRecord() {
      return m_record;
    }

    public boolean wasDeleted() {
      return m_wasDeleted;
    }

    /**
     * A result counts as found only when it holds a record. It can be neither found nor deleted,
     * for example when a filter hides the record.
     */
    public boolean wasFound() {
      return m_record != null;
    }
  }

  FindResult findRecord(String[] keys, String[] fields);
}
