/*
 * Stand-in for a borrowed resource manager context: the way to its user and group lookups.
 */
package com.lorrovia.lawrm.rmMetaMgr;

import com.lorrovia.lawrm.api.IRMGroupManager;
import com.lorrovia.lawrm.api.IRMResourceManager;

public interface IRMContext
{
    IRMResourceManager getRMResourceManager();

    IRMGroupManager getRMGroupManager();
}
