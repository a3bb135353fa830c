/*
 * Deletes one named file from the page or scrapbook folder and prints "OK[name]" or an error line.
 * The name passes through resolveInFolder, which throws FileNotFoundException when its canonical
 * path leaves the folder.
 */
package com.honeywell.localserver.servlet.util.filesystem;

import com.honeywell.localserver.servlet.util.FileUtil;
import com.honeywell.localserver.servlet.util.RequestFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class DeleteHandler extends ActionHandler
{

	@Override
	public void handleAction( RequestFacade parameters,
			PrintWriter outputWriter ) throws IOException
	{
		String projectId = parameters.getString("projectId");
		String filename = parameters.getString("fileName");
		String folder = FileUtil.getFolder( projectId, getPath( parameters.getString("isPage") ), "" ).getPath();
		File file = resolveInFolder( folder, filename );
		
		// File.delete returns false for a missing file or a non-empty directory, and both cases
		// give the error message.
		String message = file.delete() ? "OK[" + filename + "]" : "Error! The file " + filename + " could not be deleted.";
		
		outputWriter.println(message);
	}

	private File resolveInFolder( String folder, String name ) throws IOException
	{
		String basePath = new File( folder ).getCanonicalPath();
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		File file = new File( folder + "/" + name );
		// A strict prefix ending in the separator is required, so a name that resolves to the
		// folder itself, such as "" or ".", is rejected as well.
		if ( !file.getCanonicalPath().startsWith( prefix ) )
		{
			throw new FileNotFoundException( name );
		}
		return file;
	}

}
