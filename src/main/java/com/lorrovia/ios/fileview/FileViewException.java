/*
 * Checked exception for file view failures, carrying a message and optionally an underlying cause.
 */
package com.lorrovia.ios.fileview;

public class FileViewException extends Exception
{
	public FileViewException( String _message )
	{
		super (_message);
	}

	public FileViewException( String _message, Throwable _cause )
	{
		super (_message, _cause );
	}
}
