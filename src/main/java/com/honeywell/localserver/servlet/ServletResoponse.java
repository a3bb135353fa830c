/*
 * Holds a status code and an optional message and renders them as a compact JSON object; for
 * example, code 200 with no message gives {"s":200}.
 */
package com.honeywell.localserver.servlet;

import org.json.JSONObject;

public class ServletResoponse
{
	private final int code;
	private final String message;
	
	public ServletResoponse(int code)
	{
		this(code, null);
	}
	
	public ServletResoponse(int code, String message)
	{
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString()
	{
		JSONObject response = new JSONObject();
		response.put("s", code);
		if(message != null)
		{
			response.put("m", message);
		}
		return response.toString();

	}
}
