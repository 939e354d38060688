// Backend replacement: one reply of the stand-in for the app's REST backend, which can't be had.
// Always JSON; errors are {"status":false,"message":...} with 400/404/498 (never 401/403: the app reads those otherwise).
package backendstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class Reply {
    public final int code;
    public final JsonElement body;

    public Reply(int code, JsonElement body) {
        this.code = code;
        this.body = body;
    }

    /** 200 {"status":true,"message":"Success","details":details}. */
    public static Reply ok(JsonElement details) {
        JsonObject o = envelope(true, "Success");
        o.add("details", details == null ? JsonNull.INSTANCE : details);
        return new Reply(200, o);
    }

    /** 200 {"status":true,"message":message}. */
    public static Reply done(String message) {
        return new Reply(200, envelope(true, message));
    }

    /** 200 with the given object as is. */
    public static Reply json(JsonObject body) {
        return new Reply(200, body);
    }

    /** code {"status":false,"message":message}. */
    public static Reply fail(int code, String message) {
        return new Reply(code, envelope(false, message));
    }

    /** {"status":status,"message":message}, to add further members to. */
    public static JsonObject envelope(boolean status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }
}
