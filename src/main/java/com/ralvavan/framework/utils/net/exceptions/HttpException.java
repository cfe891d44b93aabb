package com.ralvavan.framework.utils.net.exceptions;

import java.io.IOException;

/**
 * The server answered with a status that carries no file.
 */
public class HttpException extends IOException
{
	/**
	 * Extends IOException, so a plain IOException catch also handles bad statuses.
	 */
	public HttpException(int code)
	{
		super("HTTP status " + code);
	}
}
