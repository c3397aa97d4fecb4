package com.lorrovia.ios.db.notify;

/**
 * Users of {@link DBUpdateNotificationService} must implement this
 * interface.
 * 
 */
public interface DBUpdateListener
{
	/**
	 * This method will be invoked each time an update is received.
	 * 
	 * @return <code>true</code> if the update was successfully processed, 
     *     <code>false </code> if it was not.  If 
     *     <code>true</code> the update will be removed from the update queue. If 
     *     <code>false</code>, then it will not be removed from the queue
     *     and will later be passed to {@link #onUpdate} again, thus allowing
     *     this particular implementation to "retry" processing at a later time.
	 */
	boolean onUpdate(DBUpdate update);
}
