/*
 * Renames a file inside the page or scrapbook folder and prints "OK[newname]" or an error message.
 * The folder parameter is a subpath prefixed to both the old and the new name, and both resolved
 * paths must stay inside the folder.
 */
package com.honeywell.localserver.servlet.util.filesystem;

import com.honeywell.localserver.servlet.util.FileUtil;
import com.honeywell.localserver.servlet.util.RequestFacade;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

public class RenameHandler extends ActionHandler
{

	@Override
	public void handleAction( RequestFacade parameters,
			PrintWriter outputWriter ) throws IOException
	{
		String projectId = parameters.getString("projectId");
		String newFilename = parameters.getString("new");
        String oldFilename = parameters.getString("old");
        String path = parameters.getString("folder");
        
		String folder = FileUtil.getFolder( projectId, getPath( parameters.getString("isPage") ), "" ).getPath();
		// The subpath is joined by plain concatenation, so it needs its own trailing slash: "sub/"
		// with "a.html" gives "sub/a.html".
		File file = resolveInFolder( folder, path + oldFilename );
		File newFile = resolveInFolder( folder, path + newFilename );
		
		outputWriter.print( renameAndReport( file, newFile ) );
	}

	private String renameAndReport( File oldFile, File newFile ) throws IOException
	{
		if ( !oldFile.exists() )
		{
			return "Error! The file " + oldFile.getName() + " doesn't exist.";
		}
		else if ( newFile.exists() && oldFile.getName().equalsIgnoreCase( newFile.getName() ) == oldFile.getName().equals( newFile.getName() ) )
		{
			// getCanonicalFile gives the name as stored on disk, which may differ in case from the
			// requested one.
			return "Error! The file " + newFile.getCanonicalFile().getName() + " already exists.";
		}
		else
		{
			return oldFile.renameTo( newFile ) ? "OK["+newFile.getName()+"]" : "Error! The file " + oldFile.getName() + " could not be renamed.";
		}
	}

	private File resolveInFolder( String folder, String name ) throws IOException
	{
		String basePath = new File( folder ).getCanonicalPath();
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		File file = new File( folder + "/" + name );
		if ( !file.getCanonicalPath().startsWith( prefix ) )
		{
			throw new FileNotFoundException( name );
		}
		return file;
	}

}
