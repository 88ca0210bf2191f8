/*
 * The stub server's in-memory store (part of the backend stand-in, see StubServer): a JSON tree
 * seeded from stubs/server/data/store.json, changed by the APIs while the server runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;

public class Store {

    private final JsonObject data;
    private final Path folder;

    Store(JsonObject data, Path folder) {
        this.data = data;
        this.folder = folder;
        resolveDates(data);
    }

    /** Seed dates are written relative to the company's today ("today", "today-3", "today+2"), so
     *  that the seeded history stays recent; each becomes an ISO date (yyyy-MM-dd) when loaded. */
    private void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                String v = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : null;
                if (v != null && v.matches("today([+-][0-9]+)?")) {
                    f.setValue(new JsonPrimitive(now().toLocalDate()
                            .plusDays(v.length() > 5 ? Integer.parseInt(v.substring(5).replace("+", "")) : 0).toString()));
                } else {
                    resolveDates(f.getValue());
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) resolveDates(x);
        }
    }

    public static Store load(Path file) throws IOException {
        return new Store(JsonParser.parseString(StubServer.readAll(file)).getAsJsonObject(),
                file.toAbsolutePath().getParent());
    }

    public JsonObject data() { return data; }

    public String serverService() { return data.get("serverService").getAsString(); }

    public JsonObject company() { return data.getAsJsonObject("company"); }

    public JsonObject appVersion() { return data.getAsJsonObject("appVersion"); }

    public JsonArray array(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** The company's clock: now in the company's time zone. */
    public LocalDateTime now() {
        return LocalDateTime.now(ZoneId.of(company().get("timezone").getAsString()));
    }

    /** The user with this user name (any case), or null. */
    public JsonObject user(String username) {
        if (username == null) return null;
        for (JsonElement e : array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("username").getAsString().equalsIgnoreCase(username.trim())) return u;
        }
        return null;
    }

    /** The user whose user name and MD5 password match, or null. */
    public JsonObject authenticate(JsonObject request) {
        if (request == null || !request.has("Username") || !request.has("MD5Password")) return null;
        JsonObject u = user(request.get("Username").getAsString());
        if (u == null) return null;
        return u.get("md5Password").getAsString().equalsIgnoreCase(request.get("MD5Password").getAsString()) ? u : null;
    }

    public JsonObject division(String id) {
        for (JsonElement e : array("divisions")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A language file [{textkey, description}] from data/, or null when there is none. */
    public String languageFile(String name) throws IOException {
        Path p = folder.resolve(name);
        return name.matches("lang-[a-z]+\\.json") && Files.exists(p) ? StubServer.readAll(p) : null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static boolean bool(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }
}
