package json;

import org.json.JSONArray;

/**
 * Builds one JSON array of objects for a request body, in the order they are added.
 */
public class JsonArrayBuilder {
    private final JSONArray array = new JSONArray();

    public JsonArrayBuilder add(JsonObjectBuilder item) {
        array.put(item.build());
        return this;
    }

    public JSONArray build() {
        return array;
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
