/*
 * Builds and queues encrypted requests that read, write and delete a user's remote data entries of
 * one type. Each public method creates an anonymous controller. Its buildData puts together the
 * inner payload from getDefaultDataToEncrypt, encodes it, and wraps it under "data" in an envelope
 * for a specific CCService. Responses are parsed into RemoteUserDataInfo lists for the caller's
 * Callback. Errors go through handleError before the callback receives null data. Read requests
 * carry the caller's flags and a per-user cache key, while write and delete requests carry a debug
 * name and fixed flags; all are handed to the shared ConnectionManager.
 */
package com.ralvavan.dp.connection.request.manager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.connection.CCService;
import com.ralvavan.dp.connection.ConnectionManager;
import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.model.RemoteUserDataInfo;
import com.ralvavan.dp.connection.request.CCRequest;
import com.ralvavan.dp.connection.request.builder.CCDictRequestBuilder;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own and relies on the connection manager and helpers inherited from
 * RequestManager.
 */
public class RemoteUserDataRequestManager extends RequestManager {

	private final static String TAG = "UserDataRequestManager";

	public RemoteUserDataRequestManager(@NonNull ConnectionManager connectionManager) {
		super(connectionManager);
	}

	@Nullable
	private static List<RemoteUserDataInfo> parseRemoteUserDataInfoList(Map<String, Object> response) {
		List<RemoteUserDataInfo> outData = null;

		try {
			if(response != null) {
				// An absent "issues" entry gives null here, and the isEmpty call then throws; the
				// catch below turns that into a null result.
				List<Map<String, Object>> data = (List) response.get("issues");
				if(!data.isEmpty()) {
					outData = new ArrayList<RemoteUserDataInfo>();
					// Decoded entries are appended to outData, so it is created only once there is
					// something to decode.
					RemoteUserDataInfo.fromJSONCollection(outData, data);
				}
			}
		}
		catch (Exception e) {
			// Decoding failures are logged and swallowed, and onResponse still reports NO_ERROR to
			// the callback with null data.
			Log.e(TAG, "Error while decoding data: ", e);
		}

		return outData;
	}
	/**
	 * Fetches one page of entries of the given type. Limit and offset are sent only as
	 * putLimitOffset allows, and the response can mark that further pages exist.
	 */
	public void getAllRemoteUserData(final int flags, @Nullable final Object tag, @NonNull final RemoteUserDataInfo.Types type, final int limit, final int offset, @NonNull final Callback<List<RemoteUserDataInfo>> callback){

		CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> requestData = getDefaultDataToEncrypt();
				requestData.put("type", type.getCCKey());
				// For example, limit 20 and offset 0 send limit 20 and offset 0, while limit 0 and
				// offset 0 send neither.
				putLimitOffset(requestData, limit, offset);

				// Yields null when the connection manager is not initialized, so "data" is then
				// null in the envelope.
				String encodedRequest = encodeStringWithInfo(requestData);

				Map<String, Object> serviceData = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET_ALL);

				serviceData.put("data", encodedRequest);
				return serviceData;
			}

			@Override
			public void onResponse(int flags, Map<String, Object> response) {

				List<RemoteUserDataInfo> outData = parseRemoteUserDataInfoList(response);

				// more-to-load flag
				if(response.containsKey("moreToLoad") && (boolean) response.get("moreToLoad")) {
					// The caller's flags are copied into the callback, with bit 0x20000 added only
					// when the server sends a true "moreToLoad".
					flags |= 0x20000;
				}
				callback.callback(outData, flags, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flags, ConnectionError connectionError) {
				handleError(connectionError);
				callback.callback(null, flags, connectionError);
			}
		};

		String coreUrl = _connectionManager.getCertificate().getCoreUrl();
		// The key combines the method name, type, limit and offset joined with colons, followed by
		// the account suffix from getUserCacheKey. Different pages or users therefore get separate
		// cache entries.
		String cacheKey = getUserCacheKey(join("getAllRemoteUserData", type, limit, offset));

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(coreUrl)
				.setController(controller)
				.setCacheKey(cacheKey)
				.setSessionRequired(true)
				.setFlags(flags)
				.setTag(tag)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Fetches entries of the given type newer than timestamp. It uses the same GET_ALL service as
	 * paging but sends "since" instead of limit and offset, and it reports no more-to-load bit.
	 */
	public void getAllRemoteUserDataSince(final int flags, @Nullable final Object tag, @NonNull final RemoteUserDataInfo.Types type, final long timestamp, @NonNull final Callback<List<RemoteUserDataInfo>> callback) {

		CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> requestData = getDefaultDataToEncrypt();
				requestData.put("type", type.getCCKey());
				// Sent as a raw long. It is not a Date, so join also includes it without the "L"
				// suffix.
				requestData.put("since", timestamp);

				String encodedRequest = encodeStringWithInfo(requestData);

				Map<String, Object> serviceData = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET_ALL);

				serviceData.put("data", encodedRequest);
				return serviceData;
			}

			@Override
			public void onResponse(int flags, Map<String, Object> response) {

				List<RemoteUserDataInfo> outData = parseRemoteUserDataInfoList(response);

				callback.callback(outData, flags, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flags, ConnectionError connectionError) {
				handleError(connectionError);
				callback.callback(null, flags, connectionError);
			}
		};

		String coreUrl = _connectionManager.getCertificate().getCoreUrl();
		// Includes the timestamp, so every distinct "since" value is cached separately per user.
		String cacheKey = getUserCacheKey(join("getAllRemoteUserDataSince", type, timestamp));

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(coreUrl)
				.setController(controller)
				.setCacheKey(cacheKey)
				.setSessionRequired(true)
				.setFlags(flags)
				.setTag(tag)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Fetches only the entries with the given keys, using the GET service rather than GET_ALL.
	 */
	public void getRemoteUserDataByKeys(final int flags, @Nullable final Object tag, @NonNull final RemoteUserDataInfo.Types type, @NonNull final Collection<String> keys, @NonNull final Callback<List<RemoteUserDataInfo>> callback) {

		CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> requestData = getDefaultDataToEncrypt();
				requestData.put("type", type.getCCKey());
				// The collection is sent as an array in its own iteration order.
				requestData.put("keys", keys.toArray());

				String encodedRequest = encodeStringWithInfo(requestData);

				Map<String, Object> serviceData = getDefaultDataMap(CCService.REMOTE_USER_DATA_GET);

				serviceData.put("data", encodedRequest);
				return serviceData;
			}

			@Override
			public void onResponse(int flags, Map<String, Object> response) {

				List<RemoteUserDataInfo> outData = parseRemoteUserDataInfoList(response);

				callback.callback(outData, flags, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flags, ConnectionError connectionError) {
				handleError(connectionError);
				callback.callback(null, flags, connectionError);
			}
		};

		String coreUrl = _connectionManager.getCertificate().getCoreUrl();
		// The whole keys collection is one join element, so its string form becomes part of the
		// cache key.
		String cacheKey = getUserCacheKey(join("getRemoteUserDataByKeys", type, keys));

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(coreUrl)
				.setController(controller)
				.setCacheKey(cacheKey)
				.setSessionRequired(true)
				.setFlags(flags)
				.setTag(tag)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Serializes the entries to JSON and delegates to the private overload. If serialization
	 * throws, the stack trace is printed, no request is queued and the callback is never called.
	 */
	public void putRemoteUserData(@NonNull final RemoteUserDataInfo.Types type, @NonNull final Collection<RemoteUserDataInfo> remoteUserDataInfos, @NonNull final Callback<Void> callback) {

		try {

			String formattedJSON = RemoteUserDataInfo.toJSONCollection(remoteUserDataInfos);
			putRemoteUserData(type, formattedJSON, callback);

		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends already-formatted JSON for storage under the given type. The callback receives null
	 * data on both success and failure, so only the error tells the outcome.
	 */
	private void putRemoteUserData(@NonNull final RemoteUserDataInfo.Types type, @NonNull final String formattedJSON, @NonNull final Callback<Void> callback) {

		CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> requestData = getDefaultDataToEncrypt();
				requestData.put("type", type.getCCKey());

				// Parsed back into a Gson JsonElement so that encodeStringWithInfo embeds it as
				// nested JSON rather than as a quoted string.
				requestData.put("dataForKey", new JsonParser().parse(formattedJSON));

				String encodedRequest = encodeStringWithInfo(requestData);

				Map<String, Object> serviceData = getDefaultDataMap(CCService.REMOTE_USER_DATA_ADD);

				serviceData.put("data", encodedRequest);
				return serviceData;
			}

			@Override
			public void onResponse(int flags, Map<String, Object> response) {
				callback.callback(null, flags, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flags, ConnectionError connectionError) {
				handleError(connectionError);
				callback.callback(null, flags, connectionError);
			}
		};

		String coreUrl = _connectionManager.getCertificate().getCoreUrl();
		// Writes get a debug name instead of a cache key, and it includes the full JSON payload.
		String debugName = join("putRemoteUserData", type, formattedJSON);

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(coreUrl)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(2)
				.build();

		_connectionManager.add(request);
	}

	/**
	 * Removes the entries with the given keys. The callback's RemoteUserDataInfo argument is
	 * always null, on both success and error.
	 */
	public void deleteRemoteUserData(@NonNull final RemoteUserDataInfo.Types type, @NonNull final Collection<String> keys, @NonNull final Callback<RemoteUserDataInfo> callback) {

		CCDictRequestBuilder.Controller controller = new CCDictRequestBuilder.Controller() {
			@Override
			public Map<String, Object> buildData() {
				Map<String, Object> requestData = getDefaultDataToEncrypt();
				requestData.put("type", type.getCCKey());
				requestData.put("keys", keys.toArray());

				String encodedRequest = encodeStringWithInfo(requestData);

				Map<String, Object> serviceData = getDefaultDataMap(CCService.REMOTE_USER_DATA_REMOVE);

				serviceData.put("data", encodedRequest);
				return serviceData;
			}

			@Override
			public void onResponse(int flags, Map<String, Object> response) {
				callback.callback(null, flags, ConnectionError.NO_ERROR);
			}

			@Override
			public void onError(int flags, ConnectionError connectionError) {
				handleError(connectionError);
				callback.callback(null, flags, connectionError);
			}
		};

		String coreUrl = _connectionManager.getCertificate().getCoreUrl();
		// Like writes, deletes carry a debug name and no cache key.
		String debugName = join("deleteRemoteUserData", type, keys);

		CCRequest request = new CCDictRequestBuilder(_connectionManager)
				.setBaseUrl(coreUrl)
				.setController(controller)
				.setDebugName(debugName)
				.setSessionRequired(true)
				.setFlags(2)
				.build();

		_connectionManager.add(request);
	}
}
