/*
 * Turns an action ID and a status snapshot into the small XML document returned while an
 * asynchronous action is not yet complete.
 */
package com.lorrovia.rdtech.shared.action.async;

public class StatusMessageFormatter
{
	String format(String actionID, AsyncActionStatus actionStatus)
	{
		String returnStatus = null;

		// create a string using the AsyncActionStatus status code.
		int status = actionStatus.getStatus();

		// Every branch sets a text, so the STATUS element is always written; codes outside 0 to 4
		// read Not complete.
		switch (status)
		{
			case 0:
				returnStatus = " The Process is now beginnig to start";
				break;

			case AsyncActionStatus.READY:
				returnStatus = "Starting";
				break;

			case AsyncActionStatus.RUNNING:
				returnStatus = "Running";
				break;

			case AsyncActionStatus.CANCELLED:
				returnStatus = "Cancelled";
				break;

			case AsyncActionStatus.COMPLETE:
				returnStatus = "Complete";
				break;

			default:
				returnStatus = "Not complete";
				break;
			}
		// For ID A1, status 2 and progress 40 the result is the XML declaration, a newline, then
		// <ASYNCACTIONRETURN><ACTIONID>A1</ACTIONID><STATUS>Running</STATUS><PROGRESS>40</PROGRESS></ASYNCACTIONRETURN>.
		StringBuffer xml = new StringBuffer(1024);
		xml.append("<?xml version=\"1.0\"?>\n");
		// Elements
		xml.append("<ASYNCACTIONRETURN>");

		// ActionID element
		xml.append("<ACTIONID>");
		xml.append(actionID);
		xml.append("</ACTIONID>");

		// Status element
		if (returnStatus != null)
		{
			xml.append("<STATUS>");
			xml.append(returnStatus);
			xml.append("</STATUS>");
		}

		//Progress
		Object progress = actionStatus.getProgress();
		// PROGRESS is left out when the status carries no progress object.
		if (progress != null)
		{
			xml.append("<PROGRESS>");
			xml.append(progress.toString());
			xml.append("</PROGRESS>");
		}
		
		xml.append("</ASYNCACTIONRETURN>");
		return xml.toString();
	}
}
