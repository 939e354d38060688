// Backend replacement: one request to the stand-in for the app's REST backend, which can't be had.
// Path /Prod/api/<endpoint>/<param>/<param>... is split into endpoint and URL-decoded params.
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

public class Request {
    /** "GET", "POST", "PUT" or "DELETE". */
    public final String method;
    /** The first path segment after /Prod/api/. */
    public final String endpoint;
    /** The further path segments, URL-decoded ("+" stays "+"). */
    public final List<String> params;
    /** The query string, decoded. */
    public final Map<String, String> query;
    /** The JSON object body, or null when there is none. */
    public final JsonObject body;
    /** The token sent in a header, or null. */
    public final String token;
    /** The staff record the token belongs to; null for public handlers called without a (known) token. */
    public final JsonObject staff;
    /** The Host header ("127.0.0.1:PORT"). */
    public final String host;

    public Request(String method, String endpoint, List<String> params, Map<String, String> query,
                   JsonObject body, String token, JsonObject staff, String host) {
        this.method = method;
        this.endpoint = endpoint;
        this.params = params;
        this.query = query;
        this.body = body;
        this.token = token;
        this.staff = staff;
        this.host = host;
    }

    /** Path parameter i, or null when absent. */
    public String param(int i) {
        return i < params.size() ? params.get(i) : null;
    }

    /** Body member read as a string, or null when the body or the member is missing or not a scalar. */
    public String field(String name) {
        if (body == null) return null;
        JsonElement e = body.get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    /** "http://<Host header>": URLs the server hands out point back at this server through it. */
    public String baseUrl() {
        return "http://" + host;
    }
}
