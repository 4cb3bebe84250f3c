/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.json;

/** A JSON object on org.json; nested objects and arrays come back as com.fr.json types. */
public class JSONObject {

    final org.json.JSONObject json;

    public JSONObject() {
        this(new org.json.JSONObject());
    }

    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    /** Throws JSONException for a bad, empty or null text. */
    public JSONObject(String text) throws JSONException {
        try {
            json = new org.json.JSONObject(text);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    public JSONObject put(String key, Object value) throws JSONException {
        try {
            json.put(key, unwrap(value));
            return this;
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public Object get(String key) throws JSONException {
        try {
            return wrap(json.get(key));
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public String optString(String key) {
        return json.optString(key);
    }

    public long optLong(String key) {
        return json.optLong(key);
    }

    public JSONArray optJSONArray(String key) {
        return (JSONArray) wrap(json.optJSONArray(key));
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static Object wrap(Object value) {
        if (value instanceof org.json.JSONObject) {
            return new JSONObject((org.json.JSONObject) value);
        }
        return value instanceof org.json.JSONArray ? new JSONArray((org.json.JSONArray) value) : value;
    }

    static Object unwrap(Object value) {
        if (value instanceof JSONObject) {
            return ((JSONObject) value).json;
        }
        return value instanceof JSONArray ? ((JSONArray) value).json : value;
    }
}
