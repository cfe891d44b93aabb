package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;

import com.ralvavan.utils.CollectionsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One entry of per-user data kept on the server: a value under a key, in the list of one type,
 * with the time it was last written.
 */
public class RemoteUserDataInfo {

    /**
     * The per-user lists, with the key the server knows each by.
     */
    public enum Types {
        /**
         * The string, not the constant's name, is what the server knows the list by. Constants may
         * be renamed; the strings must not change.
         */
        READING_HISTORY("readingHistory"),
        DISPLAY_IN_LIBRARY("displayInLibrary");

        private final String _ccKey;

        Types(String ccKey) {
            _ccKey = ccKey;
        }

        public String getCCKey() {
            return _ccKey;
        }
    }

    private final String _key;
    private final String _value;
    private final long _updateDate;

    public RemoteUserDataInfo(@NonNull String key, String value, long updateDate) {
        _key = key;
        _value = value;
        _updateDate = updateDate;
    }

    public String getKey() {
        return _key;
    }

    public String getValue() {
        return _value;
    }

    public long getUpdateDate() {
        return _updateDate;
    }

    /**
     * Adds to out one entry per server object that has a key.
     */
    public static void fromJSONCollection(@NonNull List<RemoteUserDataInfo> out, @NonNull List<Map<String, Object>> in) {
        for (Map<String, Object> item : in) {
            // Entries without a key are dropped silently. A missing value gives a null value, and
            // a missing date gives 0.
            String key = CollectionsUtils.optStringFromMap(item, "key", null);
            if (key != null) {
                out.add(new RemoteUserDataInfo(key, CollectionsUtils.optStringFromMap(item, "value", null), CollectionsUtils.optLongFromMap(item, "date", 0)));
            }
        }
    }

    /**
     * @return the entries as the JSON array the server takes in "dataForKey"
     */
    public static String toJSONCollection(@NonNull Collection<RemoteUserDataInfo> infos) throws JSONException {
        JSONArray array = new JSONArray();
        for (RemoteUserDataInfo info : infos) {
            // org.json's put drops a key whose value is null, so an entry with a null value is
            // sent without "value". The date is written back in the unit it was read in.
            array.put(new JSONObject().put("key", info._key).put("value", info._value).put("date", info._updateDate));
        }
        return array.toString();
    }
}
