/*
 * Defines a filter made of nodes that are looked up by protoId; a macro map drives both purging
 * and conversion to database filter components.
 */
package com.lorrovia.ios.common;

import java.util.ArrayList;
import java.util.Map;

public interface Filter {

	public abstract boolean containsNode(String protoId);

	public abstract FilterNode getNode(String protoId);

	public abstract ArrayList<FilterNode> getNodes();

	public abstract DBFilterComponents getDBFilterComponents(Map<String, String> macros);

	public Filter purgeFilter(Map<String, String> macros);

}
