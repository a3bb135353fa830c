/*
 * Sends the text of one file from the page or scrapbook folder back in the response, decoding it
 * with Constants.ENCODING. The name comes from the filename parameter and must resolve inside the
 * folder; a missing file produces an empty response.
 */
package com.honeywell.localserver.servlet.util.filesystem;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.servlet.util.FileUtil;
import com.honeywell.localserver.servlet.util.RequestFacade;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class LoadHandler extends ActionHandler
{


	@Override
	public void handleAction( RequestFacade parameters,
			PrintWriter outputWriter ) throws IOException
	{
		String projectId = parameters.getString("projectId");
		String filename = parameters.getString("filename");
		String folder = FileUtil.getFolder( projectId, getPath( parameters.getString("isPage") ), "" ).getPath();
		File file = resolveInFolder( folder, filename );
		
		if(!file.exists())
		{
			return;
		}
		
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isr = new InputStreamReader(fis, Constants.ENCODING);
		
		BufferedReader br = new BufferedReader( isr );
		String line;
		// Lines are copied one by one with println, so the file's own line endings are replaced by
		// the writer's line separator, and every line, the last included, ends with one.
		while ((line = br.readLine()) != null)
		{
			outputWriter.println(line);
		}
		br.close();
		isr.close();
		fis.close();
	}

	private File resolveInFolder( String folder, String name ) throws IOException
	{
		String basePath = new File( folder ).getCanonicalPath();
		String prefix = basePath.endsWith( File.separator ) ? basePath : basePath + File.separator;
		File file = new File( folder + "/" + name );
		// A name such as "../x" is rejected here with FileNotFoundException before any existence
		// check.
		if ( !file.getCanonicalPath().startsWith( prefix ) )
		{
			throw new FileNotFoundException( name );
		}
		return file;
	}


}
