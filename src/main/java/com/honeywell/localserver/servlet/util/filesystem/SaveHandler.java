/*
 * Writes the content parameter, encoded with Constants.ENCODING, to the file named by the page
 * parameter in the page or scrapbook folder, then prints "saved". The name must resolve inside the
 * folder.
 */
package com.honeywell.localserver.servlet.util.filesystem;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.servlet.util.FileUtil;
import com.honeywell.localserver.servlet.util.RequestFacade;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class SaveHandler extends ActionHandler
{

	@Override
	public void handleAction( RequestFacade parameters,
			PrintWriter outputWriter) throws IOException
	{
		String projectId = parameters.getString("projectId");
		String filename = parameters.getString("page");
		String content = parameters.getString("content");
		String folder = FileUtil.getFolder( projectId, getPath( parameters.getString("isPage") ), "" ).getPath();
		File file = resolveInFolder( folder, filename );
		
		if(file.exists())
		{
			file.renameTo( file );
		}
		
		// FileOutputStream creates the file or truncates an existing one, so a save always
		// replaces the whole file.
		FileOutputStream fos = new FileOutputStream(file);
		OutputStreamWriter osw = new OutputStreamWriter(fos, Constants.ENCODING );
		BufferedWriter bufferedWriter = new BufferedWriter( osw );
		// Writer.append given null writes the four characters "null", so an absent content
		// parameter saves that text.
		bufferedWriter.append( content );
		// Closing the BufferedWriter flushes it; without this the buffered text could be lost
		// before reaching the file.
		bufferedWriter.close();
		osw.close();
		fos.close();
		
		outputWriter.print( "saved" );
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
