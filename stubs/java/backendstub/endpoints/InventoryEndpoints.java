// Backend replacement: the inventory, vendors and purchase orders endpoints of the stand-in for the app's REST backend,
// which can't be had (api.md §6 "Inventory" and "Vendor and purchase order"). Collections: "inventoryCategories",
// "inventoryItems" (quantities, alert settings), "inventoryBundles" (items[]), "inventoryUpdates"
// (stock takes), "inventoryIssues" (items issued to children), "vendors" and "orders" (vendor snapshot, items[],
// OrderTracker[]). Numbers travel as strings, as the app sends and parses them. An order goes Created -> Confirmed ->
// Paid -> Delivered (a franchise vendor's, "f_" id: Fulfilled -> Delivered); delivery adds what was ordered to the
// stock, issuing to children takes it out.
package backendstub.endpoints;

import backendstub.Backend;
import backendstub.Endpoints;
import backendstub.Reply;
import backendstub.Request;
import backendstub.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InventoryEndpoints implements Endpoints {
    private static final String CATEGORIES = "inventoryCategories";
    private static final String ITEMS = "inventoryItems";
    private static final String BUNDLES = "inventoryBundles";
    private static final String UPDATES = "inventoryUpdates";
    private static final String ISSUES = "inventoryIssues";
    private static final String VENDORS = "vendors";
    private static final String ORDERS = "orders";

    private static final String[] ITEM_FIELDS = {"item", "category", "categoryID", "cost", "price"};
    private static final String[] VENDOR_FIELDS = {"companyName", "companyLogo", "companyEmail", "companyAddress",
        "companyPhone", "companyCountryCode", "companycountry_name_code", "city", "state", "country", "PANno", "OtherId",
        "GSTINno", "name", "email", "mobile", "countryCode", "country_name_code", "BankName", "BranchName",
        "AccountNumber", "BranchCode", "type", "typeId", "additionalInfo"};
    private static final String[] ORDER_FIELDS = {"vendorName", "companyName", "companyLogo", "companyEmail",
        "companyPhone", "companyCountryCode", "companycountry_name_code", "city", "state", "country", "vendorid",
        "amountToPay"};
    private static final String[] TRACKER_FIELDS = {"orderStatus", "eventDate", "ReferenceNumber", "contactName",
        "Paid_Amount", "Mode_Of_Payment", "Notes"};

    @Override
    public void register(Backend b) {
        // ---- categories ----

        b.on("GET", "AllCategories", (r, s) -> Reply.ok(array(s.findBy(CATEGORIES, "schoolid", r.param(0)))));

        b.on("POST", "AddCategory", (r, s) -> {
            String name = text(r, "Name").trim();
            if (name.isEmpty()) return Reply.fail(400, "Enter a category name");
            if (named(s.findBy(CATEGORIES, "schoolid", r.field("schoolid")), "Name", name, null) != null) {
                return Reply.fail(400, "You've already added this category");
            }
            JsonObject c = new JsonObject();
            c.addProperty("Name", name);
            c.addProperty("Type", text(r, "Type").isEmpty() ? "School" : text(r, "Type"));
            c.addProperty("schoolid", text(r, "schoolid"));
            c.addProperty("createdOn", now());
            c.add("updated", list(r, "updated"));
            s.insert(CATEGORIES, c);
            return Reply.done("Category added");
        });

        b.on("PUT", "EditCategory", (r, s) -> {
            JsonObject c = s.find(CATEGORIES, r.param(0));
            if (c == null) return Reply.fail(404, "Category not found");
            String name = text(r, "Name").trim();
            if (name.isEmpty()) return Reply.fail(400, "Enter a category name");
            if (named(s.findBy(CATEGORIES, "schoolid", Store.str(c, "schoolid")), "Name", name, c) != null) {
                return Reply.fail(400, "You've already added this category");
            }
            c.addProperty("Name", name);
            stamp(c, r);
            // the items of the category carry its name
            for (JsonObject item : s.findBy(ITEMS, "categoryID", Store.str(c, "_id"))) item.addProperty("category", name);
            return Reply.done("Category updated");
        });

        b.on("PUT", "deleteCategory", (r, s) -> {
            JsonObject c = s.find(CATEGORIES, r.param(0));
            if (c == null) return Reply.fail(404, "Category not found");
            if (!s.findBy(ITEMS, "categoryID", Store.str(c, "_id")).isEmpty()) {
                return Reply.fail(400, "This category has stock items. Delete them or move them to another category first");
            }
            s.delete(CATEGORIES, Store.str(c, "_id"));
            return Reply.done("Category deleted");
        });

        // ---- stock items ----

        b.on("GET", "AllItems", (r, s) -> Reply.ok(array(s.findBy(ITEMS, "schoolid", r.param(0)))));
        b.on("GET", "Franchise_AllItems", (r, s) -> Reply.ok(array(s.findBy(ITEMS, "franchiseid", r.param(0)))));

        b.on("POST", "AddItem", (r, s) -> {
            String name = text(r, "item").trim();
            if (name.isEmpty()) return Reply.fail(400, "Add Item");
            if (s.find(CATEGORIES, r.field("categoryID")) == null) return Reply.fail(400, "Select Category");
            if (named(s.findBy(ITEMS, "schoolid", r.field("schoolid")), "item", name, null) != null) {
                return Reply.fail(400, "There is one stock item already with this name");
            }
            JsonObject item = new JsonObject();
            for (String f : ITEM_FIELDS) item.addProperty(f, text(r, f));
            item.addProperty("item", name);
            item.addProperty("Type", text(r, "Type").isEmpty() ? "School" : text(r, "Type"));
            item.addProperty("schoolid", text(r, "schoolid"));
            item.addProperty("quantity", "0");
            item.addProperty("Presquantity", "0");
            item.addProperty("alert", "0");
            item.addProperty("alertQuantity", "0");
            item.addProperty("NotifyTeam", "0");
            item.addProperty("status", "Active");
            item.addProperty("createdOn", now());
            item.add("updated", list(r, "updated"));
            s.insert(ITEMS, item);
            return Reply.done("Stock item added");
        });

        b.on("PUT", "EditItem", (r, s) -> {
            JsonObject item = s.find(ITEMS, r.param(0));
            if (item == null) return Reply.fail(404, "Stock item not found");
            String name = text(r, "item").trim();
            if (name.isEmpty()) return Reply.fail(400, "Add Item");
            if (named(s.findBy(ITEMS, "schoolid", Store.str(item, "schoolid")), "item", name, item) != null) {
                return Reply.fail(400, "There is one stock item already with this name");
            }
            for (String f : ITEM_FIELDS) item.addProperty(f, text(r, f));
            item.addProperty("item", name);
            stamp(item, r);
            return Reply.done("Stock item updated");
        });

        b.on("PUT", "deleteItem", (r, s) -> {
            if (!s.delete(ITEMS, r.param(0))) return Reply.fail(404, "Stock item not found");
            return Reply.done("Stock item deleted");
        });

        // ---- bundles ----

        b.on("GET", "Allbundles", (r, s) -> Reply.ok(array(s.findBy(BUNDLES, "schoolid", r.param(0)))));
        b.on("GET", "franchise_Allbundles", (r, s) -> Reply.ok(array(s.findBy(BUNDLES, "franchiseid", r.param(0)))));

        b.on("POST", "AddBundle", (r, s) -> {
            String name = text(r, "Name").trim();
            if (name.isEmpty()) return Reply.fail(400, "Add a bundle name");
            if (list(r, "items").size() == 0) return Reply.fail(400, "Select atleast one stock item");
            JsonObject bundle = new JsonObject();
            bundle.addProperty("Name", name);
            bundle.addProperty("Type", text(r, "Type").isEmpty() ? "School" : text(r, "Type"));
            // sent as [schoolid]; kept (and read back by the app) as the one id
            JsonArray schools = list(r, "schoolid");
            bundle.addProperty("schoolid", schools.size() > 0 ? schools.get(0).getAsString() : text(r, "schoolid"));
            bundle.addProperty("quantity", "0");
            bundle.add("items", bundleItems(r));
            bundle.addProperty("status", "Active");
            bundle.addProperty("createdOn", now());
            bundle.add("updated", list(r, "updated"));
            s.insert(BUNDLES, bundle);
            return Reply.done("Bundle added");
        });

        b.on("PUT", "EditBundle", (r, s) -> {
            JsonObject bundle = s.find(BUNDLES, r.param(0));
            if (bundle == null) return Reply.fail(404, "Bundle not found");
            String name = text(r, "Name").trim();
            if (name.isEmpty()) return Reply.fail(400, "Add a bundle name");
            if (list(r, "items").size() == 0) return Reply.fail(400, "Select atleast one stock item");
            bundle.addProperty("Name", name);
            bundle.add("items", bundleItems(r));
            stamp(bundle, r);
            return Reply.done("Bundle updated");
        });

        b.on("PUT", "deleteBundle", (r, s) -> {
            if (!s.delete(BUNDLES, r.param(0))) return Reply.fail(404, "Bundle not found");
            return Reply.done("Bundle deleted");
        });

        // ---- stock quantities and alerts ----

        // A stock take: records the changed items (each with its own _id) and returns them; the app then applies
        // each one with updatingStockItems.
        b.on("PUT", "updateInventory", (r, s) -> {
            JsonArray items = new JsonArray();
            for (JsonElement e : list(r, "items")) {
                if (!e.isJsonObject()) continue;
                JsonObject line = e.getAsJsonObject().deepCopy();
                if (s.find(ITEMS, Store.str(line, "itemid")) == null) return Reply.fail(400, "Stock item not found");
                line.addProperty("_id", Store.newId());
                line.addProperty("applied", false);
                items.add(line);
            }
            if (items.size() == 0) return Reply.fail(400, "No change in the inventory!");
            JsonObject update = new JsonObject();
            for (String f : new String[] {"updatedByName", "updatedByid", "Type", "schoolid"}) update.addProperty(f, text(r, f));
            update.addProperty("createdOn", now());
            update.add("items", items);
            s.insert(UPDATES, update);
            return Reply.ok(update.deepCopy());
        });

        b.on("PUT", "updatingStockItems", (r, s) -> {
            JsonObject item = s.find(ITEMS, r.field("itemid"));
            if (item == null) return Reply.fail(404, "Stock item not found");
            JsonObject line = null;
            JsonObject update = null;
            for (JsonObject u : s.list(UPDATES)) {
                for (JsonElement e : u.getAsJsonArray("items")) {
                    if (Store.str(e.getAsJsonObject(), "_id").equals(r.field("updateInventoryId"))) {
                        line = e.getAsJsonObject();
                        update = u;
                    }
                }
            }
            if (line == null || !Store.str(line, "itemid").equals(r.field("itemid"))) {
                return Reply.fail(400, "Unknown stock update");
            }
            String quantity = String.valueOf(count(r.field("Presquantity")));
            item.addProperty("quantity", quantity);
            item.addProperty("Presquantity", quantity);
            line.addProperty("applied", true);
            JsonObject by = new JsonObject();
            by.addProperty("updatedByName", text(r, "updatedByName"));
            by.addProperty("updatedByid", text(r, "updatedByid"));
            by.addProperty("updatedTime", now());
            by.addProperty("updateInventoryId", Store.str(update, "_id"));
            history(item).add(by);
            return Reply.done("Quantity updated");
        });

        b.on("GET", "GetAlerts", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject item : s.findBy(ITEMS, "schoolid", r.param(0))) {
                JsonObject a = new JsonObject();
                for (String f : new String[] {"_id", "item", "category", "alert", "alertQuantity", "NotifyTeam"}) {
                    a.addProperty(f, Store.str(item, f));
                }
                out.add(a);
            }
            return Reply.ok(out);
        });

        b.on("PUT", "UpdateAlerts", (r, s) -> {
            for (JsonElement e : list(r, "items")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject item = s.find(ITEMS, Store.str(a, "id"));
                if (item == null || !Store.str(item, "schoolid").equals(r.param(0))) {
                    return Reply.fail(400, "Stock item not found");
                }
                item.addProperty("alert", "1".equals(Store.str(a, "alert")) ? "1" : "0");
                item.addProperty("alertQuantity", String.valueOf(count(Store.str(a, "alertQuantity"))));
                item.addProperty("NotifyTeam", Store.str(a, "NotifyTeam"));
            }
            return Reply.done("Alerts updated");
        });

        // Items and bundles issued to each of the children: taken out of the stock (for every child), and charged
        // to each child at the items' prices.
        b.on("PUT", "issueToParents", (r, s) -> {
            JsonArray students = list(r, "students");
            if (students.size() == 0) return Reply.fail(400, "Select atleast one child");
            Map<String, Integer> perChild = new LinkedHashMap<>();
            for (JsonElement e : list(r, "items")) {
                JsonObject line = e.getAsJsonObject();
                int n = count(Store.str(line, "quantity"));
                if (!Store.str(line, "bundleID").isEmpty()) n *= count(Store.str(line, "orderQuantity"));
                perChild.merge(Store.str(line, "itemid"), n, Integer::sum);
            }
            float charge = 0;
            List<JsonObject> stock = new ArrayList<>();
            for (Map.Entry<String, Integer> e : perChild.entrySet()) {
                JsonObject item = s.find(ITEMS, e.getKey());
                if (item == null) return Reply.fail(400, "Stock item not found");
                if (count(Store.str(item, "quantity")) < e.getValue() * students.size()) {
                    return Reply.fail(400, "Not enough " + Store.str(item, "item") + " in stock");
                }
                stock.add(item);
                charge += e.getValue() * amount(Store.str(item, "price"));
            }
            if (stock.isEmpty()) return Reply.fail(400, "Select atleast one StockItem/Bundle");
            for (JsonObject item : stock) {
                int left = count(Store.str(item, "quantity")) - perChild.get(Store.str(item, "_id")) * students.size();
                item.addProperty("quantity", String.valueOf(left));
                item.addProperty("Presquantity", String.valueOf(left));
            }
            JsonObject issue = new JsonObject();
            for (String f : new String[] {"Type", "schoolid", "eventDate", "staffName", "staffID"}) issue.addProperty(f, text(r, f));
            issue.add("students", students);
            issue.add("items", list(r, "items"));
            issue.addProperty("chargePerChild", String.valueOf(charge));
            issue.addProperty("createdOn", now());
            s.insert(ISSUES, issue);
            return Reply.done("Issued to " + students.size() + (students.size() == 1 ? " child" : " children"));
        });

        // ---- vendors ----

        b.on("GET", "AllVendors", (r, s) -> Reply.ok(array(s.findBy(VENDORS, "typeId", r.param(0)))));

        b.on("POST", "AddVendor", (r, s) -> {
            if (text(r, "companyName").trim().isEmpty()) return Reply.fail(400, "Enter vendor name");
            if (text(r, "companyPhone").trim().isEmpty()) return Reply.fail(400, "Enter a vendor Phone");
            JsonObject v = new JsonObject();
            for (String f : VENDOR_FIELDS) v.addProperty(f, text(r, f));
            v.addProperty("status", "Active");
            v.addProperty("createdOn", now());
            v.add("updated", list(r, "updated"));
            s.insert(VENDORS, v);
            return Reply.done("Vendor added");
        });

        b.on("PUT", "EditVendor", (r, s) -> {
            JsonObject v = s.find(VENDORS, r.param(0));
            if (v == null) return Reply.fail(404, "Vendor not found");
            if (text(r, "companyName").trim().isEmpty()) return Reply.fail(400, "Enter company name");
            for (String f : VENDOR_FIELDS) {
                if (r.body != null && r.body.has(f)) v.addProperty(f, text(r, f));
            }
            stamp(v, r);
            return Reply.done("Vendor updated");
        });

        b.on("PUT", "deleteVendor", (r, s) -> {
            if (!s.delete(VENDORS, r.param(0))) return Reply.fail(404, "Vendor not found");
            return Reply.done("Vendor deleted");
        });

        // ---- purchase orders ----

        b.on("GET", "AllOrders", (r, s) -> {
            List<JsonObject> orders = s.findBy(ORDERS, "schoolid", r.param(0));
            JsonArray out = new JsonArray();
            for (int i = orders.size() - 1; i >= 0; i--) out.add(orders.get(i).deepCopy()); // newest first
            return Reply.ok(out);
        });

        b.on("GET", "SpecificOrder", (r, s) -> {
            JsonObject order = s.find(ORDERS, r.param(0));
            if (order == null) return Reply.fail(404, "Order not found");
            JsonArray out = new JsonArray();
            out.add(order.deepCopy());
            return Reply.ok(out);
        });

        b.on("POST", "AddOrder", (r, s) -> {
            String invalid = checkOrder(r);
            if (invalid != null) return Reply.fail(400, invalid);
            JsonObject order = new JsonObject();
            for (String f : ORDER_FIELDS) order.addProperty(f, text(r, f));
            order.addProperty("schoolid", text(r, "schoolid"));
            order.addProperty("Type", text(r, "Type").isEmpty() ? "School" : text(r, "Type"));
            order.addProperty("franchiseid", "");
            order.addProperty("orderNumber", String.valueOf(s.findBy(ORDERS, "schoolid", text(r, "schoolid")).size() + 1));
            order.addProperty("orderStatus", "Created");
            order.addProperty("status", "Active");
            order.addProperty("createdOn", now());
            order.add("items", orderItems(r));
            order.add("OrderTracker", new JsonArray());
            order.add("updated", list(r, "updated"));
            for (JsonElement e : order.getAsJsonArray("updated")) e.getAsJsonObject().addProperty("reason", "Created");
            s.insert(ORDERS, order);
            return Reply.done("Order created");
        });

        b.on("PUT", "EditOrder", (r, s) -> {
            JsonObject order = s.find(ORDERS, r.param(0));
            if (order == null) return Reply.fail(404, "Order not found");
            if (!"Created".equals(Store.str(order, "orderStatus"))) {
                return Reply.fail(400, "Only an order that is not confirmed yet can be edited");
            }
            String invalid = checkOrder(r);
            if (invalid != null) return Reply.fail(400, invalid);
            for (String f : ORDER_FIELDS) order.addProperty(f, text(r, f));
            order.add("items", orderItems(r));
            stamp(order, r);
            return Reply.done("Order updated");
        });

        b.on("PUT", "deleteOrder", (r, s) -> {
            JsonObject order = s.find(ORDERS, r.param(0));
            if (order == null) return Reply.fail(404, "Order not found");
            if (!"Created".equals(Store.str(order, "orderStatus"))) {
                return Reply.fail(400, "Only an order that is not confirmed yet can be deleted");
            }
            s.delete(ORDERS, Store.str(order, "_id"));
            return Reply.done("Order deleted");
        });

        b.on("PUT", "updateOrderStatus", (r, s) -> {
            JsonObject order = s.find(ORDERS, r.param(0));
            if (order == null) return Reply.fail(404, "Order not found");
            String from = Store.str(order, "orderStatus");
            String to = text(r, "orderStatus");
            boolean franchise = Store.str(order, "vendorid").startsWith("f_");
            boolean allowed = ("Confirmed".equals(to) && "Created".equals(from) && !franchise)
                || ("Paid".equals(to) && "Confirmed".equals(from))
                || ("Fulfilled".equals(to) && "Paid".equals(from) && franchise)
                || ("Delivered".equals(to) && (franchise ? "Fulfilled" : "Paid").equals(from));
            if (!allowed) return Reply.fail(400, "The order is " + from + "; it can't be marked " + to);
            JsonObject tracker = new JsonObject();
            for (String f : TRACKER_FIELDS) tracker.addProperty(f, text(r, f));
            tracker.add("attachments", list(r, "attachments"));
            tracker.addProperty("UpdatedDate", now());
            tracker.addProperty("staffName", text(r, "staffName"));
            tracker.addProperty("staffID", text(r, "staffID"));
            if (!order.has("OrderTracker") || !order.get("OrderTracker").isJsonArray()) order.add("OrderTracker", new JsonArray());
            order.getAsJsonArray("OrderTracker").add(tracker);
            order.addProperty("orderStatus", to);
            if ("Delivered".equals(to)) receive(s, order);
            return Reply.done("Order " + to.toLowerCase());
        });
    }

    /** What an order needs: a vendor and at least one line with a positive quantity. */
    private static String checkOrder(Request r) {
        if (text(r, "vendorid").isEmpty()) return "Select a vendor";
        JsonArray items = list(r, "items");
        if (items.size() == 0) return "Select atleast one item/bundle";
        for (JsonElement e : items) {
            JsonObject line = e.getAsJsonObject();
            String n = Store.str(line, "bundleID").isEmpty() ? Store.str(line, "quantity") : Store.str(line, "orderQuantity");
            if (count(n) > 0) return null;
        }
        return "Select any  item/bundle qunatity must be atleast one";
    }

    /** A delivered order adds what was ordered to the stock of the school's items it names. */
    private static void receive(Store s, JsonObject order) {
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject item = s.find(ITEMS, Store.str(line, "itemid"));
            if (item == null || !Store.str(item, "schoolid").equals(Store.str(order, "schoolid"))) continue;
            int n = count(Store.str(line, "quantity"));
            if (!Store.str(line, "bundleID").isEmpty()) n *= count(Store.str(line, "orderQuantity"));
            String quantity = String.valueOf(count(Store.str(item, "quantity")) + n);
            item.addProperty("quantity", quantity);
            item.addProperty("Presquantity", quantity);
        }
    }

    private static JsonArray orderItems(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(r, "items")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.addProperty("_id", Store.newId());
            line.addProperty("AddedTime", now());
            for (String f : new String[] {"bundleID", "bundleName", "orderQuantity", "price"}) {
                if (!line.has(f) || line.get(f).isJsonNull()) line.addProperty(f, "");
            }
            out.add(line);
        }
        return out;
    }

    private static JsonArray bundleItems(Request r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(r, "items")) {
            JsonObject line = e.getAsJsonObject().deepCopy();
            line.addProperty("_id", Store.newId());
            line.addProperty("AddedTime", now());
            out.add(line);
        }
        return out;
    }

    /** The document of the list whose field equals name (ignoring case and outer spaces), other than except. */
    private static JsonObject named(List<JsonObject> docs, String field, String name, JsonObject except) {
        for (JsonObject d : docs) {
            if (d != except && Store.str(d, field).trim().equalsIgnoreCase(name.trim())) return d;
        }
        return null;
    }

    /** Records who changed the document (the request's staffName/staffID) in its "updated" list, and why. */
    private static void stamp(JsonObject doc, Request r) {
        JsonObject by = new JsonObject();
        by.addProperty("reason", "Edited");
        by.addProperty("updatedByName", text(r, "staffName"));
        by.addProperty("updatedByid", text(r, "staffID"));
        by.addProperty("updatedTime", now());
        history(doc).add(by);
    }

    private static JsonArray history(JsonObject doc) {
        if (!doc.has("updated") || !doc.get("updated").isJsonArray()) doc.add("updated", new JsonArray());
        return doc.getAsJsonArray("updated");
    }

    private static JsonArray array(List<JsonObject> docs) {
        JsonArray out = new JsonArray();
        for (JsonObject d : docs) out.add(d.deepCopy());
        return out;
    }

    private static JsonArray list(Request r, String field) {
        JsonElement e = r.body == null ? null : r.body.get(field);
        return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
    }

    private static String text(Request r, String field) {
        String v = r.field(field);
        return v == null ? "" : v;
    }

    /** A whole count from a string ("" and non-numbers count 0). */
    private static int count(String v) {
        try {
            return v == null || v.trim().isEmpty() ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float amount(String v) {
        try {
            return v == null || v.trim().isEmpty() ? 0 : Float.parseFloat(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }
}
