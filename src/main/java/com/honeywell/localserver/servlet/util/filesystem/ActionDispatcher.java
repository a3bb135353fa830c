/*
 * Maps the action names list, load, save, delete and rename to one shared handler instance each,
 * built once at class load; an unknown or null action returns null.
 */
package com.honeywell.localserver.servlet.util.filesystem;

import java.util.HashMap;
import java.util.Map;

public class ActionDispatcher {
	private static final Map<String, ActionHandler> handlers = new HashMap<String, ActionHandler>();
	
	static
	{
		handlers.put("list", new ListHandler() );
		handlers.put("load", new LoadHandler() );
		handlers.put("save", new SaveHandler() );
		handlers.put("delete", new DeleteHandler() );
		handlers.put("rename", new RenameHandler() );
	}
	
	public static ActionHandler getByAction(String action)
	{
		return handlers.get(action);
	}
}
