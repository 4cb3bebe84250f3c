/* Stand-in for FineReport 8.0 (not to be had here): only the members this plug-in calls. */
package com.fr.json;

/** A JSON array on org.json; nested objects and arrays come back as com.fr.json types. */
public class JSONArray {

    final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    /** Throws JSONException for a bad, empty or null text. */
    public JSONArray(String text) throws JSONException {
        try {
            json = new org.json.JSONArray(text);
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public static JSONArray create() {
        return new JSONArray(new org.json.JSONArray());
    }

    public int length() {
        return json.length();
    }

    public Object get(int index) throws JSONException {
        try {
            return JSONObject.wrap(json.get(index));
        } catch (RuntimeException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(int index) {
        return (JSONObject) JSONObject.wrap(json.optJSONObject(index));
    }

    public JSONArray put(Object value) {
        json.put(JSONObject.unwrap(value));
        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
