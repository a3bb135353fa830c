/*
 * Wraps a request's parameter map, returning the first value of a parameter and reading it as a
 * boolean: an absent parameter gives false, and only "true" in any letter case gives true.
 */
package com.honeywell.localserver.servlet.util;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RequestFacade
{
	private final Map parameters;
	
	public RequestFacade(HttpServletRequest request)
	{
		this.parameters = request.getParameterMap();
	}
	
	public String getString(String parameterName)
	{
		if(parameters.get(parameterName)!=null)
		{
			return ((String[]) parameters.get(parameterName))[0];
		}
		return null;
	}
	
	public boolean getBoolean(String parameterName)
	{
		String parameter = getString(parameterName);
		return (parameter == null)? false : Boolean.parseBoolean(parameter);
	}
}
