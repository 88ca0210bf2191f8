package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds one JSON object for a request body, key by key, in the order the keys are put.
 * A null value is kept as JSON null, so the key is still sent.
 */
public class JsonObjectBuilder {
    private final JSONObject object = new JSONObject();

    public JsonObjectBuilder putString(String key, String value) {
        return put(key, value);
    }

    public JsonObjectBuilder putArray(String key, JsonArrayBuilder array) {
        return put(key, array == null ? null : array.build());
    }

    private JsonObjectBuilder put(String key, Object value) {
        try {
            object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject build() {
        return object;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
