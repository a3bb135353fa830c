/*
 * Resolves project and global folders under Constants.ROOT_PATH and streams files into HTTP
 * responses. getRequestedFolders looks up a project in ProjectsCache and picks its configured
 * folder paths for a content type through getFolderPaths. It then resolves each path with
 * getFolder, which creates missing folders. checkWithin compares canonical paths so that a
 * requested path cannot leave its base folder, and getFolder applies it before returning. sendFile
 * picks a content type from the file extension and then copies the file into the given stream.
 */
package com.honeywell.localserver.servlet.util;

import com.honeywell.localserver.Constants;
import com.honeywell.localserver.project.ProjectContainer;
import com.honeywell.localserver.project.ProjectsCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public class FileUtil
{
	public static final String TYPE_IMG = "img";
	public static final String TYPE_DATA = "data";
	public static final String TYPE_HTML = "html";
	public static final String TYPE_SCRAPBOOK = "scrapbook";

	/**
	 * Sets the content type and length on resp before copying the file into outputStream. Both
	 * streams are closed in finally, and closing the buffered wrapper also closes outputStream
	 * itself.
	 */
	public static void sendFile(File file, OutputStream outputStream,
			HttpServletResponse resp) throws FileNotFoundException, IOException
	{
		// reads the input file
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		String mimeType = null;
		String fileName = file.getName(); 
		if(fileName.endsWith(".mp3"))
		{
			mimeType = "audio/mpeg";
		}
		else if(fileName.endsWith(".avi"))
		{
			mimeType = "video/avi";
		}
		else if(fileName.endsWith(".gif"))
		{
			mimeType = "image/gif";
		}
		else if(fileName.endsWith(".jpeg") || fileName.endsWith(".jpg"))
		{
			mimeType = "image/jpeg";
		}
		else if(fileName.endsWith(".png"))
		{
			mimeType = "image/png";
		}
		else if(fileName.endsWith(".html") || fileName.endsWith(".htm"))
		{
			mimeType = "text/html";
		}
		else if(fileName.endsWith(".doc") || fileName.endsWith(".docx"))
		{
			mimeType = "application/msword";
		}
		else if(fileName.endsWith(".xls") || fileName.endsWith(".xlsx"))
		{
			mimeType = "application/excel";
		}
		else if(fileName.endsWith(".ppt") || fileName.endsWith(".pptx"))
		{
			mimeType = "application/mspowerpoint";
		}
		else 
		{
			// Unlisted extensions fall back to "application/" plus the text after the last dot, so
			// "notes.pdf" gives "application/pdf". With no dot, lastIndexOf is -1 and the whole
			// name is used, so "README" gives "application/README".
			String extension = fileName.substring(fileName.lastIndexOf(".")+1);
			mimeType = "application/" + extension;
			System.out.println(extension);
		}
		if(mimeType != null)
		{
			resp.setContentType( mimeType );
		}
		
		// Headers are set before any body bytes are written, because they cannot change once the
		// response is committed.
		resp.setContentLength( (int) file.length() );
		try
		{
		    input = new BufferedInputStream( new FileInputStream( file ) );
		
		    // writes the file to the client
		    output = new BufferedOutputStream( outputStream );
		
		    byte[] buffer = new byte[8192];
		    int length = 0;
		
		    // read returns -1 at end of file, which ends the copy; each pass writes only the bytes
		    // actually read.
		    while ((length =input.read(buffer)) > 0)
		    {
		        output.write(buffer, 0, length);
		    }
		}
		finally
		{
			 // Close errors are swallowed so that a failure closing output still lets input be
			 // closed.
			 if ( output != null ) 
			 {
				 try 
				 {
					 output.close();
				 } catch (IOException logOrIgnore) 
				 {}
			}
			
			if ( input != null ) 
			 {
				try 
				{
					input.close();
				} catch (IOException logOrIgnore) 
				{}
			}
		}
	}
	
	/**
	 * Returns one resolved, existing folder per configured path; because File equality is path
	 * based, two configured paths that produce the same File collapse into one entry.
	 */
	public static Set<File> getRequestedFolders(String projectId, boolean isGlobal, String type, String requestedPath) throws FileNotFoundException
	{
		Set<File> folders = new HashSet<File>();
		ProjectContainer project = ProjectsCache.getInstance().get(projectId);
		Set<String> folderPaths = getFolderPaths(type, isGlobal, project);
		
		for (String folderPath : folderPaths)
		{
			File folder = getFolder(projectId, folderPath, requestedPath);
			folders.add(folder);
		}
	
		return folders;
	}
	
	/**
	 * Throws RuntimeException for an unknown project. Local html is a single localHtmlPath wrapped
	 * in a new set, scrapbook is always "/global/scrapbook" whatever isGlobal is, and other types
	 * give null. The img, data and global html sets are returned exactly as the project holds
	 * them, so callers must not modify them.
	 */
	public static Set<String> getFolderPaths(String type, boolean isGlobal, ProjectContainer project) throws FileNotFoundException
	{
		if(project == null)
		{
			throw new RuntimeException("Project does not exists for given URL parameters");
		}
		
		if(TYPE_IMG.equals(type))
		{
			if(isGlobal)
			{
				return project.globalImgPaths;
			}
			else
			{
				return project.localImgPaths;
			}
		}
		else if(TYPE_DATA.equals(type))
		{
			if(isGlobal)
			{
				return project.globalDataPaths;
			}
			else
			{
				return project.localDataPaths;
			}
		}
		else if(TYPE_HTML.equals(type))
		{
			if(isGlobal)
			{
				return project.globalHtmlPaths;
			}
			else
			{
				Set<String> folderPaths = new HashSet<String>();
				folderPaths.add(project.localHtmlPath);
				return folderPaths;
			}
		}
		else if(TYPE_SCRAPBOOK.equals(type))
		{
			Set<String> folderPaths = new HashSet<String>();
			folderPaths.add("/global/scrapbook");
			return folderPaths;
		}
		else
		{
			return null;
		}
	}
	
	public static File getFolder(String projectId, String folderPath, String requestedPath) throws FileNotFoundException
	{
		String basePath;
		// Paths starting with "/" are taken relative to ROOT_PATH, so "/global/scrapbook" gives
		// ROOT_PATH + "/global/scrapbook"; all other paths lie under projects/<projectId>.
		if(folderPath.startsWith("/"))
		{
			basePath = Constants.ROOT_PATH + folderPath;
		}
		else
		{
			// Checks that projectId itself, such as "../x", cannot climb out of the projects
			// folder before it is used to build basePath.
			checkWithin(new File(Constants.ROOT_PATH + "/projects"), new File(Constants.ROOT_PATH + "/projects/" + projectId));
			basePath = Constants.ROOT_PATH + "/projects/" + projectId + "/" + folderPath;
		}
		String path = basePath + requestedPath;
	    File folder = new File(path);
	    // Rejects a requestedPath such as "/../../x" whose canonical form leaves basePath; the
	    // base itself, reached with an empty requestedPath, passes.
	    checkWithin(new File(basePath), folder);
	    if(! folder.exists())
	    {
	    	
	    	// A missing folder is created together with any missing parents.
	    	folder.mkdirs();
	    }
		
		return folder;
	}
	
	/**
	 * Passes when target's canonical path equals base's or lies anywhere below it, and throws
	 * FileNotFoundException naming target otherwise.
	 */
	public static void checkWithin(File base, File target) throws FileNotFoundException
	{
		String basePath;
		String targetPath;
		try
		{
			basePath = base.getCanonicalPath();
			targetPath = target.getCanonicalPath();
		} catch (IOException e)
		{
			// A canonicalization failure is reported as FileNotFoundException so that callers
			// handle a single exception type.
			throw new FileNotFoundException(target.getPath());
		}
		// Appending the separator keeps sibling names from matching: base "/data/web" would
		// otherwise accept "/data/website". A base that already ends in a separator, such as a
		// filesystem root, is used as is.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if(!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
		{
			throw new FileNotFoundException(target.getPath());
		}
	}
	
}
