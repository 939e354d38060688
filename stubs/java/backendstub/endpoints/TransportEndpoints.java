// Backend replacement: the transport (drivers, pickup points, routes, tracking) endpoints of the stand-in for the
// app's REST backend, which can't be had (api.md "Driver" and "Route, pickup point, tracking").
// Collections:
//   "drivers":      driverName, schoolid, mobile, countryCode, country, country_name_code, licenseid, licensepic,
//                   profilepic, password, updated[] (as AddDriver / EditDriver send them)
//   "pickupPoints": pickupPointname, schoolid, pickupPointtime, dropTime, students[] (child ids of "children")
//   "routes":       routeName, schoolid, type ("Pickup" or "Drop"), vehicleNumber, driverids[],
//                   pickpoints[{pid, preference}], updated[], and the route's tracking state "tracking":
//                   {status: absent (trip not started) | "StartTrip" | "EndTrip" | the pickup point _id the bus is at,
//                    lat, lng (the bus), arrivals {pickup point _id: epoch ms}, boarded [child ids]}.
//                   The tracking state is written by the drivers' own app, which is not this one: here only the
//                   store sets it, and Tracking_PickupPoint / getTrasportMap read it.
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class TransportEndpoints implements Endpoints {
    static final String DRIVERS = "drivers";
    static final String PICKUPS = "pickupPoints";
    static final String ROUTES = "routes";

    private static final String[] DRIVER_FIELDS = {"driverName", "schoolid", "mobile", "countryCode", "country",
        "country_name_code", "licenseid", "licensepic", "profilepic", "password"};
    private static final String[] PICKUP_FIELDS = {"pickupPointname", "schoolid", "pickupPointtime", "dropTime"};
    private static final String[] ROUTE_FIELDS = {"routeName", "schoolid", "type", "vehicleNumber"};

    @Override
    public void register(Backend b) {
        // ---- drivers ----

        b.on("GET", "School_Drivers_List", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : s.findBy(DRIVERS, "schoolid", r.param(0))) {
                JsonObject o = new JsonObject();
                o.addProperty("driverid", Store.str(d, "_id"));
                o.addProperty("drivername", Store.str(d, "driverName"));
                o.add("driverpic", d.has("profilepic") ? d.get("profilepic") : JsonNull.INSTANCE);
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("GET", "Driver_Profile", (r, s) -> {
            JsonObject d = s.find(DRIVERS, r.param(1));
            if (d == null || !Store.str(d, "schoolid").equals(r.param(0))) return Reply.fail(404, "Driver not found");
            JsonArray out = new JsonArray();
            out.add(d.deepCopy());
            return Reply.ok(out);
        });

        // The reply's url[] is empty: the app then offers to invite the driver (the welcome message goes out from
        // the invite screen, staff_driver_Reinvite).
        b.on("POST", "AddDriver", (r, s) -> {
            Reply refused = checkDriver(s, r.body, null);
            if (refused != null) return refused;
            JsonObject d = new JsonObject();
            copy(r.body, d, DRIVER_FIELDS);
            stamp(d, r.body);
            d.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
            s.insert(DRIVERS, d);
            return urls("Driver added");
        });

        b.on("PUT", "EditDriver", (r, s) -> {
            JsonObject d = s.find(DRIVERS, r.param(0));
            if (d == null) return Reply.fail(404, "Driver not found");
            Reply refused = checkDriver(s, r.body, d);
            if (refused != null) return refused;
            copy(r.body, d, DRIVER_FIELDS);
            stamp(d, r.body);
            return urls("Driver updated");
        });

        // A deleted driver leaves the routes that had them.
        b.on("DELETE", "delete_driver", (r, s) -> {
            JsonObject d = s.find(DRIVERS, r.param(0));
            if (d == null) return Reply.fail(404, "Driver not found");
            s.delete(DRIVERS, r.param(0));
            for (JsonObject route : s.findBy(ROUTES, "schoolid", Store.str(d, "schoolid"))) {
                JsonArray left = new JsonArray();
                for (JsonElement id : array(route, "driverids")) if (!id.getAsString().equals(r.param(0))) left.add(id);
                route.add("driverids", left);
            }
            return Reply.done("Driver deleted");
        });

        // ---- pickup points ----

        b.on("GET", "Get_pickupPoint_OF_School", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject p : s.findBy(PICKUPS, "schoolid", r.param(0))) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", Store.str(p, "_id"));
                o.addProperty("PickuppointName", Store.str(p, "pickupPointname"));
                o.addProperty("pickupPointtime", Store.str(p, "pickupPointtime"));
                o.addProperty("dropTime", Store.str(p, "dropTime"));
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("GET", "get_Specific_pickupPoint", (r, s) -> {
            JsonObject p = s.find(PICKUPS, r.param(1));
            if (p == null || !Store.str(p, "schoolid").equals(r.param(0))) return Reply.fail(404, "Pickup point not found");
            JsonObject o = new JsonObject();
            o.addProperty("_id", Store.str(p, "_id"));
            o.addProperty("PickuppointName", Store.str(p, "pickupPointname"));
            o.addProperty("PickuppointTime", Store.str(p, "pickupPointtime"));
            o.addProperty("dropTime", Store.str(p, "dropTime"));
            JsonArray students = new JsonArray();
            for (JsonObject c : children(s, p)) students.add(child(c, null));
            o.add("students", students);
            JsonArray out = new JsonArray();
            out.add(o);
            return Reply.ok(out);
        });

        b.on("POST", "Add_pickupPoint", (r, s) -> {
            Reply refused = checkPickup(s, r.body, null);
            if (refused != null) return refused;
            JsonObject p = new JsonObject();
            copy(r.body, p, PICKUP_FIELDS);
            p.add("students", strings(r.body.get("students")));
            s.insert(PICKUPS, p);
            return Reply.done("Pickup point added");
        });

        b.on("PUT", "edit_pickupPoint", (r, s) -> {
            JsonObject p = s.find(PICKUPS, r.param(1));
            if (p == null || !Store.str(p, "schoolid").equals(r.param(0))) return Reply.fail(404, "Pickup point not found");
            Reply refused = checkPickup(s, r.body, p);
            if (refused != null) return refused;
            copy(r.body, p, PICKUP_FIELDS);
            p.add("students", strings(r.body.get("students")));
            return Reply.done("Pickup point updated");
        });

        // A deleted pickup point leaves the routes that stopped there.
        b.on("DELETE", "delete_Entire_pickupPoint", (r, s) -> {
            JsonObject p = s.find(PICKUPS, r.param(0));
            if (p == null) return Reply.fail(404, "Pickup point not found");
            s.delete(PICKUPS, r.param(0));
            for (JsonObject route : s.findBy(ROUTES, "schoolid", Store.str(p, "schoolid"))) {
                JsonArray left = new JsonArray();
                for (JsonObject stop : objects(route.get("pickpoints"))) {
                    if (!Store.str(stop, "pid").equals(r.param(0))) left.add(stop);
                }
                route.add("pickpoints", left);
            }
            return Reply.done("Pickup point deleted");
        });

        // ---- routes ----

        b.on("GET", "Get_Routes_OF_School", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject route : s.findBy(ROUTES, "schoolid", r.param(0))) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", Store.str(route, "_id"));
                o.addProperty("routeName", Store.str(route, "routeName"));
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("GET", "Specific_route", (r, s) -> {
            JsonObject route = s.find(ROUTES, r.param(1));
            if (route == null || !Store.str(route, "schoolid").equals(r.param(0))) return Reply.fail(404, "Route not found");
            JsonArray out = new JsonArray();
            out.add(routeData(s, route));
            return Reply.ok(out);
        });

        // {"route":[{...}]}: each route sent is added.
        b.on("POST", "New_Route", (r, s) -> {
            List<JsonObject> sent = objects(r.body == null ? null : r.body.get("route"));
            if (sent.isEmpty()) return Reply.fail(400, "No route sent");
            for (JsonObject one : sent) {
                Reply refused = checkRoute(s, one, null);
                if (refused != null) return refused;
            }
            for (JsonObject one : sent) {
                JsonObject route = new JsonObject();
                setRoute(route, one);
                s.insert(ROUTES, route);
            }
            return Reply.done("Route added");
        });

        b.on("PUT", "Update_Route", (r, s) -> {
            JsonObject route = s.find(ROUTES, r.param(1));
            if (route == null || !Store.str(route, "schoolid").equals(r.param(0))) return Reply.fail(404, "Route not found");
            Reply refused = checkRoute(s, r.body, route);
            if (refused != null) return refused;
            setRoute(route, r.body);
            return Reply.done("Route updated");
        });

        b.on("DELETE", "delete_Entire_Route", (r, s) -> {
            if (!s.delete(ROUTES, r.param(0))) return Reply.fail(404, "Route not found");
            return Reply.done("Route deleted");
        });

        // ---- tracking (read only: the drivers' app writes it) ----

        b.on("GET", "Tracking_PickupPoint", (r, s) -> {
            JsonObject route = s.find(ROUTES, r.param(0));
            if (route == null) return Reply.fail(404, "Route not found");
            JsonObject o = Reply.envelope(true, "Success");
            JsonElement status = tracking(route).get("status");
            o.add("details", status == null ? JsonNull.INSTANCE : status);
            return Reply.json(o);
        });

        b.on("POST", "getTrasportMap", (r, s) -> {
            JsonObject route = s.find(ROUTES, r.field("routeid"));
            if (route == null || !Store.str(route, "schoolid").equals(r.field("schoolid"))) return Reply.fail(404, "Route not found");
            JsonObject t = tracking(route);
            if (Store.str(t, "lat").isEmpty() || Store.str(t, "lng").isEmpty()) {
                return Reply.fail(400, "The bus location is not available yet");
            }
            JsonObject at = new JsonObject();
            at.addProperty("lat", Store.str(t, "lat"));
            at.addProperty("lng", Store.str(t, "lng"));
            return Reply.ok(at);
        });
    }

    // ---- checks ----

    private static Reply checkDriver(Store s, JsonObject body, JsonObject self) {
        if (body == null || Store.str(body, "driverName").trim().isEmpty()) return Reply.fail(400, "Add driver name");
        if (Store.str(body, "mobile").trim().isEmpty()) return Reply.fail(400, "Enter a Mobile Number");
        for (JsonObject d : s.findBy(DRIVERS, "schoolid", Store.str(body, "schoolid"))) {
            if (d != self && Store.str(d, "mobile").equals(Store.str(body, "mobile"))
                    && Store.str(d, "countryCode").equals(Store.str(body, "countryCode"))) {
                return Reply.fail(400, "A driver with this number is already added");
            }
        }
        return null;
    }

    private static Reply checkPickup(Store s, JsonObject body, JsonObject self) {
        if (body == null || Store.str(body, "pickupPointname").trim().isEmpty()) return Reply.fail(400, "Enter pickup point name");
        for (JsonObject p : s.findBy(PICKUPS, "schoolid", Store.str(body, "schoolid"))) {
            if (p != self && Store.str(p, "pickupPointname").equalsIgnoreCase(Store.str(body, "pickupPointname").trim())) {
                return Reply.fail(400, "A pickup point with this name already exists");
            }
        }
        return null;
    }

    private static Reply checkRoute(Store s, JsonObject body, JsonObject self) {
        if (body == null || Store.str(body, "routeName").trim().isEmpty()) return Reply.fail(400, "Enter Route Name");
        if (Store.str(body, "type").isEmpty()) return Reply.fail(400, "Select Route Type");
        if (objects(body.get("pickpoints")).isEmpty()) return Reply.fail(400, "Select Pickup Points");
        for (JsonObject route : s.findBy(ROUTES, "schoolid", Store.str(body, "schoolid"))) {
            if (route != self && Store.str(route, "routeName").equalsIgnoreCase(Store.str(body, "routeName").trim())) {
                return Reply.fail(400, "A route with this name already exists");
            }
        }
        return null;
    }

    // ---- shapes ----

    private static void setRoute(JsonObject route, JsonObject body) {
        copy(body, route, ROUTE_FIELDS);
        route.add("driverids", strings(body.get("driverids")));
        JsonArray stops = new JsonArray();
        for (JsonObject stop : objects(body.get("pickpoints"))) {
            JsonObject o = new JsonObject();
            o.addProperty("pid", Store.str(stop, "pid"));
            o.addProperty("preference", Store.str(stop, "preference"));
            stops.add(o);
        }
        route.add("pickpoints", stops);
        route.add("updated", body.has("updated") ? body.get("updated").deepCopy() : new JsonArray());
    }

    /** A route as RouteDataModel reads it: its drivers and its stops in their order, with their children. */
    private static JsonObject routeData(Store s, JsonObject route) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", Store.str(route, "_id"));
        for (String f : ROUTE_FIELDS) o.addProperty(f, Store.str(route, f));
        o.add("updated", route.has("updated") ? route.get("updated").deepCopy() : new JsonArray());
        JsonArray drivers = new JsonArray();
        for (JsonElement id : array(route, "driverids")) {
            JsonObject d = s.find(DRIVERS, id.getAsString());
            if (d == null) continue;
            JsonObject dd = new JsonObject();
            dd.addProperty("driverid", Store.str(d, "_id"));
            dd.addProperty("drivername", Store.str(d, "driverName"));
            dd.addProperty("drivernumber", Store.str(d, "mobile"));
            dd.addProperty("countryCode", Store.str(d, "countryCode"));
            dd.addProperty("country_name_code", Store.str(d, "country_name_code"));
            dd.addProperty("country", Store.str(d, "country"));
            dd.add("driverpic", d.has("profilepic") ? d.get("profilepic") : JsonNull.INSTANCE);
            drivers.add(dd);
        }
        o.add("driverDetails", drivers);
        JsonObject t = tracking(route);
        JsonObject arrivals = t.has("arrivals") && t.get("arrivals").isJsonObject() ? t.getAsJsonObject("arrivals") : new JsonObject();
        List<JsonObject> stops = new ArrayList<>(objects(route.get("pickpoints")));
        stops.sort(Comparator.comparingInt(stop -> (int) number(Store.str(stop, "preference"))));
        JsonArray points = new JsonArray();
        for (JsonObject stop : stops) {
            JsonObject p = s.find(PICKUPS, Store.str(stop, "pid"));
            if (p == null) continue;
            JsonObject pp = new JsonObject();
            pp.addProperty("_id", Store.str(p, "_id"));
            pp.addProperty("PickuppointName", Store.str(p, "pickupPointname"));
            pp.addProperty("PickuppointTime", Store.str(p, "pickupPointtime"));
            pp.addProperty("dropTime", Store.str(p, "dropTime"));
            pp.addProperty("preference", Store.str(stop, "preference"));
            pp.add("arrivalTime", arrivals.has(Store.str(p, "_id")) ? arrivals.get(Store.str(p, "_id")) : JsonNull.INSTANCE);
            JsonArray students = new JsonArray();
            for (JsonObject c : children(s, p)) students.add(child(c, array(t, "boarded")));
            pp.add("students", students);
            points.add(pp);
        }
        o.add("pickupPoints", points);
        return o;
    }

    /** A child of a pickup point; with the boarded list, also its attendance status and whether it boarded. */
    private static JsonObject child(JsonObject c, JsonArray boarded) {
        JsonObject o = new JsonObject();
        o.addProperty("_id", Store.str(c, "_id"));
        o.addProperty("firstname", Store.str(c, "firstname"));
        o.add("profilepic", c.has("profilepic") ? c.get("profilepic") : JsonNull.INSTANCE);
        if (boarded != null) {
            o.addProperty("status", Store.str(c, "status"));
            boolean on = false;
            for (JsonElement id : boarded) on |= id.getAsString().equals(Store.str(c, "_id"));
            o.addProperty("board", on);
        }
        return o;
    }

    /** The children of the pickup point that are still in the "children" collection. */
    private static List<JsonObject> children(Store s, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : array(p, "students")) {
            JsonObject c = s.find("children", id.getAsString());
            if (c != null) out.add(c);
        }
        return out;
    }

    private static JsonObject tracking(JsonObject route) {
        JsonElement t = route.get("tracking");
        return t != null && t.isJsonObject() ? t.getAsJsonObject() : new JsonObject();
    }

    /** {"status":true,"message":..,"url":[]}: the app offers to invite the driver. */
    private static Reply urls(String message) {
        JsonObject o = Reply.envelope(true, message);
        o.add("url", new JsonArray());
        return Reply.json(o);
    }

    private static void stamp(JsonObject target, JsonObject body) {
        JsonArray updated = new JsonArray();
        for (JsonObject u : objects(body.get("updated"))) updated.add(u.deepCopy());
        target.add("updated", updated);
        target.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
    }

    private static void copy(JsonObject from, JsonObject to, String[] fields) {
        for (String f : fields) {
            JsonElement e = from.get(f);
            if (e == null || e.isJsonNull()) to.add(f, JsonNull.INSTANCE);
            else to.add(f, e.deepCopy());
        }
    }

    private static JsonArray strings(JsonElement e) {
        JsonArray out = new JsonArray();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive()) out.add(x.getAsString());
        }
        return out;
    }

    private static JsonArray array(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonObject()) out.add(x.getAsJsonObject());
        }
        return out;
    }

    private static double number(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
