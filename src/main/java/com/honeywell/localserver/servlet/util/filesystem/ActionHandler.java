/*
 * Base for file actions that write their result to outputWriter; getPath maps isPage "true" to the
 * project folder "web/html" and anything else to the global scrapbook.
 */
package com.honeywell.localserver.servlet.util.filesystem;

import com.honeywell.localserver.servlet.util.RequestFacade;

import java.io.IOException;
import java.io.PrintWriter;

public abstract class ActionHandler {
	public abstract void handleAction( RequestFacade parameters, PrintWriter outputWriter) throws IOException;
	
	public String getPath( String isPage )
	{
		return (isPage.equals("true") ? "web/html" : "/global/scrapbook" );
	}

}
