/*
 * Temporary bridge, not an outside SDK: stands in for the first-commit
 * src/main/java/com/ralvavan/dp/connection/request/manager/RequestManager.java, which stays out of the
 * build (com/ralvavan/dp/**) until the connection area is built. It holds only the names of the error
 * broadcast that ZaveStreamManager sends, with the same values. Delete it when the real class is built.
 */
package com.ralvavan.dp.connection.request.manager;

public abstract class RequestManager {
	public static String INTENT_NAME_ERROR = "INTENT_NAME_ERROR";
	public static String INTENT_TYPE_ERROR = "INTENT_TYPE_ERROR";
	public static String INTENT_VOLLEY_ERROR = "INTENT_VOLLEY_ERROR";
}
