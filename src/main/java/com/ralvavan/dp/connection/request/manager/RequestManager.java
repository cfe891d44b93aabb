/*
 * Base class for the request managers: it supplies the shared request fields, JSON encoding, cache
 * keys and error handling. getDefaultDataToEncrypt builds the inner payload (device ids and
 * session token), encodeStringWithInfo serializes it with Gson and encodes it through the
 * connection manager, and getDefaultDataMap builds the outer envelope. All three depend on the
 * connection manager being initialized and return an empty map or null when it is not. handleError
 * invalidates the session or broadcasts server errors for subclasses' error paths.
 */
package com.ralvavan.dp.connection.request.manager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.DeviceInfo;
import com.ralvavan.dp.connection.model.certificate.ApplicationDetailsInfo;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class RequestManager {
	/**
	 * Action of the local broadcast sent by handleError; the next two names are its extras keys.
	 */
	public static String INTENT_NAME_ERROR = "INTENT_NAME_ERROR";
	public static String INTENT_TYPE_ERROR = "INTENT_TYPE_ERROR";
	public static String INTENT_VOLLEY_ERROR = "INTENT_VOLLEY_ERROR";


	protected ConnectionManager _connectionManager;

	private Gson _jsonParser;

	public RequestManager(@NonNull ConnectionManager connectionManager) {
		this._connectionManager = connectionManager;

		// Gson
		GsonBuilder gsonBuilder = new GsonBuilder();
		// HTML escaping is turned off so that characters such as < and = are written literally
		// into the encoded payload.
		gsonBuilder.disableHtmlEscaping();
		this._jsonParser = gsonBuilder.create();
	}

	/**
	 * Adds "limit" only when positive, and "offset" when positive or when a limit is present. For
	 * example, (20, 40) gives both, (0, 5) gives only offset 5, and (0, 0) adds nothing.
	 */
	protected static void putLimitOffset(Map<String, Object> request, final int limit, final int offset) {
		if (limit > 0) {
			request.put("limit", limit);
		}

		if (offset > 0) {
			request.put("offset", offset);
		} else if (limit > 0) {
			request.put("offset", 0);
		}
	}

	/**
	 * Joins the values with ":" after preformatObjects has rewritten any Date it finds.
	 */
	protected static String join(Object ... strings) {
		return StringUtils.join(preformatObjects(strings), ":");
	}

	/**
	 * Returns a new array and leaves the input untouched. A Date becomes its epoch milliseconds
	 * plus "L", for example 1000 becomes "1000L", and other values pass through unchanged.
	 */
	private static Object[] preformatObjects(Object[] objects) {

		Object[] list = new Object[objects.length];

		for(int i = 0; i < objects.length; i++) {
			Object object = objects[i];
			if (object instanceof Date) {
				long date = ((Date) object).getTime();
				object = date + "L";
			}
			list[i] = object;
		}

		return list;
	}

	protected String encodeStringWithInfo(Map<String, Object> serviceDataMap) {
		if(! _connectionManager.isInitialized()) {
			return null;
		}

		String requestToEncrypt = _jsonParser.toJson(serviceDataMap);
		// The Gson JSON text is encoded by the connection manager's DPConnect before it is placed
		// under "data".
		return _connectionManager.getDPConnect().encodedDataWithString(requestToEncrypt);
	}

	/**
	 * Returns a mutable map that callers add their own fields to. When the connection manager is
	 * not initialized, it is returned empty, without ids or token.
	 */
	protected Map<String, Object> getDefaultDataToEncrypt() {

		HashMap<String, Object> requestData = new HashMap<String, Object>();
		if(! _connectionManager.isInitialized()) {
			return requestData;
		}

		fillUDID(requestData);

		// token
		if (_connectionManager.getSessionManager().hasSessionOpen()) {
			requestData.put("token", _connectionManager.getSessionManager().getToken());
		} else {
			// Without an open session the literal "null_token" is sent, so the key is always
			// present once initialized.
			requestData.put("token", "null_token");
		}

		return requestData;
	}

	protected void fillUDID(final HashMap<String, Object> requestData) {
		DeviceInfo deviceInfo = _connectionManager.getDeviceInfo();

		String openUDID = deviceInfo.getOpenUDID();
		String deprecatedUDID = deviceInfo.getDeprecatedUDID();


		// When a deprecated id exists it is sent as "uid" and the current id moves to "app_uuid";
		// otherwise the current id is "uid".
		if(deprecatedUDID != null) {
			requestData.put("uid", deprecatedUDID);
			requestData.put("app_uuid", openUDID);
		}
		else {
			requestData.put("uid", openUDID);
		}

	}

	protected Map<String, Object> getDefaultDataMap() {
		return getDefaultDataMap(null, null);
	}

	protected Map<String, Object> getDefaultDataMap(final @NonNull CCService ccService) {
		return getDefaultDataMap(ccService.getPattern(), ccService.getService());
	}

	/**
	 * Builds the outer envelope. Pattern and service are left out when null or empty, as with the
	 * no-argument overload.
	 */
	protected Map<String, Object> getDefaultDataMap(final String pattern, final String service) {
		HashMap<String, Object> requestData = new HashMap<String, Object>();

		if(! _connectionManager.isInitialized()) {
			return requestData;
		}

		// certificate android ou iphone
		requestData.put("appCertificate", getBundleId());
		// Type de device
		requestData.put("deviceId", ConnectionGlobals.MARKET_TYPE_ID);
		// identifiant de la localisation ex : fr
		requestData.put("locale", Locale.getDefault().getLanguage());
		requestData.put("country", Locale.getDefault().getCountry());
		// version
		requestData.put("version", "10");
		//pattern
		if (!TextUtils.isEmpty(pattern)) {
			requestData.put("pattern", pattern);
		}
		//service
		if (!TextUtils.isEmpty(service)) {
			requestData.put("service", service);
		}

		return requestData;
	}

	private String getBundleId(){
		// Uses the first application detail entry, so the certificate must list at least one.
		ApplicationDetailsInfo applicationDetailsInfo = _connectionManager.getCertificate().getApplicationDetailInfo().get(0);
		return applicationDetailsInfo.getBundleId();
	}

	/**
	 * Runs in each subclass's onError before its callback, so session invalidation and the
	 * broadcast both happen before the caller learns of the failure.
	 */
	protected void handleError(ConnectionError connectionError) {

		switch (connectionError.getType()) {
			case NoServerConnectionError :
				_connectionManager.getSessionManager().invalidateSession();
				break;
		}

		if(connectionError.isServerError()) {
			Intent i = new Intent(INTENT_NAME_ERROR);
			i.putExtra(INTENT_TYPE_ERROR, connectionError.getType().getConnectionError());
			// The internal error is cast to VolleyError, so a server error must carry one for this
			// cast to succeed.
			i.putExtra(INTENT_VOLLEY_ERROR, (VolleyError) connectionError.getInternalError());

			LocalBroadcastManager.getInstance(_connectionManager.getApplicationContext()).sendBroadcast(i);
		}
	}

	protected String getUserCacheKey(final String cacheKey) {
		// Appends ":" and the account's crypted mail, so cached responses are kept separate per
		// account.
		return cacheKey + ":" + _connectionManager.getUserData().getAccount().getCryptedMail();
	}
}
