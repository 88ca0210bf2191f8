package json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Thin wrapper around Gson, used to keep lists in the preferences as JSON text.
 */
public class JsonHelper {

    private final Gson gson = new Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    /** Same as fromJson. */
    public <T> T j(String json, Type typeOfT) {
        return fromJson(json, typeOfT);
    }
}
