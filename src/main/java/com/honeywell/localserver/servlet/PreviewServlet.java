/*
 * Serves a preview of one project page: it reads the project and page request parameters, builds a
 * PreviewPage from them and lets the page write itself to the response writer. A parser setup, XML
 * parsing or XPath failure while building the page is logged at SEVERE, and its message is sent as
 * the response body instead of the page.
 */
package com.honeywell.localserver.servlet;

import com.honeywell.localserver.Library;
import com.honeywell.localserver.page.PreviewPage;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

public class PreviewServlet extends HttpServlet
{
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		PrintWriter outputWriter = Library.getEncodedPrintWriter(resp);
		String project = req.getParameter("project");
		String filename = req.getParameter("page");
		
		PreviewPage page = null;
		try
		{
			// Parsing happens during construction, so every checked failure surfaces here and page
			// stays null on those paths; each catch returns before the write below.
			page = new PreviewPage(project, filename);
		} catch (ParserConfigurationException ex)
		{
			Logger.getLogger(PreviewServlet.class.getName()).log(
					Level.SEVERE, null, ex);
			outputWriter.println(ex.getMessage());
			return;
		} catch (SAXException ex)
		{
			Logger.getLogger(PreviewServlet.class.getName()).log(
					Level.SEVERE, null, ex);
			outputWriter.println(ex.getMessage());
			return;
		} catch (XPathExpressionException ex)
		{
			Logger.getLogger(PreviewServlet.class.getName()).log(
					Level.SEVERE, null, ex);
			outputWriter.println(ex.getMessage());
			return;
		}
		page.write( outputWriter );
		outputWriter.close();
	}
	
}
