/*
 * Looks up actions by name for the request handlers and lists the catalog's actions; either lookup
 * can fail with a catalog exception.
 */
package com.lorrovia.rdtech.shared.action;

import com.lorrovia.rdtech.shared.action.exception.ActionCatalogException;

import java.util.List;

public interface ActionCatalog
{
	Action findAction(String actionName) throws ActionCatalogException;
	
	List getActionList() throws ActionCatalogException;
}
