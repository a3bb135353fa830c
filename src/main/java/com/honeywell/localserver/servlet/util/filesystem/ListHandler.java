/*
 * Lists the contents of a project's folders for one content type as JSON. The request's type,
 * global flag and path select folders through FileUtil.getRequestedFolders, and the entries of all
 * those folders are merged with directories first. Each entry becomes an object with "t" set to 1
 * for a directory or 0 otherwise, and "n" set to its name.
 */
package com.honeywell.localserver.servlet.util.filesystem;

import com.honeywell.localserver.servlet.util.FileUtil;
import com.honeywell.localserver.servlet.util.RequestFacade;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListHandler extends ActionHandler
{

	@Override
	public void handleAction( RequestFacade parameters,
			PrintWriter outputWriter ) throws IOException
	{
		String projectId = parameters.getString("projectId");
		String type = parameters.getString("type");
		String requestedPath = parameters.getString("path");
		boolean isGlobal = parameters.getBoolean("global");
		// Strips one trailing slash, so "icons/" becomes "icons", before the path is appended to
		// each base folder.
		if(requestedPath.endsWith("/"))
		{
			requestedPath = requestedPath.substring(0, requestedPath.length()-1); 
		}
		Set<File> requestedFolders = FileUtil.getRequestedFolders(projectId, isGlobal, type, requestedPath);
	
		//Each folder provides a list of files and folder
		Set<File> content = getContent(requestedFolders);
		
		outputWriter.print(getJsonString(content));
	}

	private Set<File> getContent(Set<File> requestedFolders)
	{
		//Use TreeSet for items of each group to be alphabetically ordered and LinkedSet to keep folders first
		Set<File> folders = new TreeSet<File>();
		// File ordering compares full paths, so entries from one requested folder stay together
		// rather than interleaving by name with those of another.
		Set<File> files = new TreeSet<File>();
		Set<File> content =  new LinkedHashSet<File>();
		
		for (File requestedFolder : requestedFolders) 
		{
		    // Entries are kept by full path, so a name present in two requested folders appears
		    // twice in the output.
		    File[] requestedFolderContent = requestedFolder.listFiles();
		    
		    for (File file : requestedFolderContent)
		    {
		        if(file.isFile())
		        {
		        	files.add(file);
		        }
		        else
		        {
		        	folders.add(file);
		        }
		    }
		}
		content.addAll(folders); //First list folders
		content.addAll(files);

		return content;
	}

	private String getJsonString(Set<File> content)
	{
		JSONArray result = new JSONArray();
		Iterator <File> iterator = content.iterator();
		while(iterator.hasNext())
		{
			File item = iterator.next(); 
			JSONObject resultItem = new JSONObject();
			resultItem.put("t", item.isDirectory() ? 1 : 0);
			resultItem.put("n", item.getName());
			result.put(resultItem);
		}
		
		return result.toString();
	}

	
}
