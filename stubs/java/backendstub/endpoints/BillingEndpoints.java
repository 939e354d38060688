// Backend replacement: the fees, invoices, payments and expenses endpoints of the stand-in for the app's REST backend,
// which can't be had. Collections: "bills" (one invoice of one child: fee line, splits, payment status, the paid
// amount so far and its paymentsTracker[] of payments, approvals and refunds), "feeTemplates", "paymentGateways"
// (the school's gateway settings, no keys handed out), "feeReminders", "expenseBills" and "expenseTags".
// A child's per-program fee and discount live in its "Fee" array in the children collection.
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
import java.util.List;

public class BillingEndpoints implements Endpoints {
    static final String BILLS = "bills";
    static final String TEMPLATES = "feeTemplates";
    static final String GATEWAYS = "paymentGateways";
    static final String REMINDERS = "feeReminders";
    static final String EXPENSES = "expenseBills";
    static final String EXPENSE_TAGS = "expenseTags";

    private static final String[] PAYMENT_FIELDS = {"paymentDate", "ReferenceNumber", "Paid_By_Name", "Paid_By_Relation",
        "Mode_Of_Payment", "collectedBy", "school_receiptno"};
    private static final String[] EXPENSE_FIELDS = {"expenseHeader", "totalAmount", "categoryName", "payeeName",
        "paymentAccountName", "paymentMethod", "paymentDate", "paymentStatus", "ReferenceNumber", "comment"};

    @Override
    public void register(Backend b) {
        // ---- invoices ----

        b.on("GET", "Billing_Records", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject bill : s.findBy(BILLS, "schoolid", r.param(0))) {
                if (Store.str(bill, "programid").equals(r.param(1))) out.add(bill.deepCopy());
            }
            return Reply.ok(out);
        });

        // One child's invoices, each with its program's name (BillingAndpaymentP reads "childName").
        b.on("GET", "Child_Bills", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject bill : s.findBy(BILLS, "childid", r.param(1))) {
                if (!Store.str(bill, "schoolid").equals(r.param(0))) continue;
                JsonObject o = bill.deepCopy();
                o.addProperty("childName", Store.str(bill, "childname"));
                out.add(o);
            }
            return Reply.ok(out);
        });

        // One invoice per child and fee line, "Due" with nothing paid.
        b.on("POST", "Add_New_Bill", (r, s) -> {
            JsonObject school = s.find("schools", r.field("schoolid"));
            if (school == null) return Reply.fail(400, "Unknown school");
            JsonObject program = s.find("programs", r.field("programid"));
            if (program == null) return Reply.fail(400, "Select a program");
            List<JsonObject> children = objects(r.body.get("childDetails"));
            List<JsonObject> lines = objects(r.body.get("templates"));
            if (children.isEmpty()) return Reply.fail(400, "Select atleast one child");
            if (lines.isEmpty()) return Reply.fail(400, "Add a fee to the invoice");
            for (JsonObject line : lines) {
                String problem = lineProblem(line);
                if (problem != null) return Reply.fail(400, problem);
            }
            for (JsonObject c : children) {
                JsonObject child = s.find(ChildrenEndpoints.CHILDREN, Store.str(c, "childid"));
                if (child == null) return Reply.fail(400, "Unknown child " + Store.str(c, "childName"));
            }
            String now = String.valueOf(System.currentTimeMillis());
            for (JsonObject c : children) {
                JsonObject child = s.find(ChildrenEndpoints.CHILDREN, Store.str(c, "childid"));
                for (JsonObject line : lines) {
                    JsonObject bill = new JsonObject();
                    bill.addProperty("billId", nextBillNo(s, Store.str(school, "_id")));
                    bill.addProperty("schoolid", Store.str(school, "_id"));
                    bill.addProperty("School_Display_Name", Store.str(school, "School_Display_Name"));
                    bill.addProperty("schoolAddress", Store.str(school, "address"));
                    bill.addProperty("schoolLogo", Store.str(school, "logo"));
                    bill.addProperty("programid", Store.str(program, "_id"));
                    bill.addProperty("programname", Store.str(program, "programname"));
                    bill.addProperty("childid", Store.str(child, "_id"));
                    bill.addProperty("childname", (Store.str(child, "firstname") + " " + Store.str(child, "lastname")).trim());
                    setLine(bill, line);
                    bill.addProperty("tax", "0");
                    bill.addProperty("pretaxAmount", "0");
                    setGateway(s, bill, r.body);
                    bill.addProperty("paymentStatus", "Due");
                    bill.addProperty("Paid_Amount", "0");
                    bill.add("paymentsTracker", new JsonArray());
                    bill.add("updated", updated(r.body.get("updated")));
                    bill.addProperty("createdOn", now);
                    s.insert(BILLS, bill);
                }
            }
            return Reply.done("Fee schedule added");
        });

        // The invoice's fee line, program and gateway (EditNewInvoiceFrag); never below what is paid.
        b.on("PUT", "Updating_Bill", (r, s) -> {
            JsonObject bill = s.find(BILLS, r.param(0));
            if (bill == null) return Reply.fail(404, "Invoice not found");
            String problem = lineProblem(r.body);
            if (problem != null) return Reply.fail(400, problem);
            if (Long.parseLong(r.field("totalAmount")) < amount(bill, "Paid_Amount")) {
                return Reply.fail(400, "Amount can't be less than the " + Store.str(bill, "Paid_Amount") + " already paid");
            }
            JsonObject program = s.find("programs", r.field("programid"));
            if (program != null) {
                bill.addProperty("programid", Store.str(program, "_id"));
                bill.addProperty("programname", Store.str(program, "programname"));
            }
            setLine(bill, r.body);
            bill.remove("PGID");
            bill.remove("PGName");
            bill.remove("gatewayName");
            setGateway(s, bill, r.body);
            if (r.body.has("updated")) bill.add("updated", updated(r.body.get("updated")));
            return Reply.done("Invoice updated");
        });

        b.on("DELETE", "delete_Specific_Bill", (r, s) -> {
            if (!s.delete(BILLS, r.param(0))) return Reply.fail(404, "Invoice not found");
            return Reply.done("Invoice deleted");
        });

        // A reminder to the child's parents about an unpaid invoice.
        b.on("POST", "Billing_Remind_In_Activities", (r, s) -> {
            JsonObject bill = s.find(BILLS, r.param(0));
            if (bill == null || !Store.str(bill, "childid").equals(r.param(1))) return Reply.fail(404, "Invoice not found");
            if ("Paid".equals(Store.str(bill, "paymentStatus"))) return Reply.fail(400, "This invoice is paid");
            JsonObject reminder = new JsonObject();
            reminder.addProperty("billid", r.param(0));
            reminder.addProperty("childid", r.param(1));
            reminder.addProperty("schoolid", r.field("schoolid"));
            reminder.addProperty("teacherid", r.field("teacherid"));
            reminder.addProperty("programname", r.field("programname"));
            reminder.addProperty("feeType", Store.str(bill, "feeType"));
            reminder.addProperty("dueDate", Store.str(bill, "dueDate"));
            reminder.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
            s.insert(REMINDERS, reminder);
            return Reply.done("Reminder sent");
        });

        // A payment the school records (Paid, Partly Paid, Subject to Clearance) or a refund of what was paid.
        b.on("PUT", "Mark_As_Paid_Edit", (r, s) -> {
            JsonObject bill = s.find(BILLS, r.param(1));
            if (bill == null || !Store.str(bill, "childid").equals(r.param(0))) return Reply.fail(404, "Invoice not found");
            String status = r.field("paymentStatus");
            long paying;
            try {
                paying = Long.parseLong(r.field("Paid_Amount"));
            } catch (RuntimeException e) {
                return Reply.fail(400, "Enter the amount");
            }
            long paid = amount(bill, "Paid_Amount");
            if (paying <= 0) return Reply.fail(400, "Enter the amount");
            if ("Refunded".equals(status)) {
                if (paying > paid) return Reply.fail(400, "Amount refunding must be less than or equal to " + paid);
            } else if ("Paid".equals(status) || "Partly Paid".equals(status) || "Subject to Clearance".equals(status)) {
                long due = amount(bill, "totalAmount") - paid;
                if (paying > due) return Reply.fail(400, "Amount paying must be less than or equal to " + due);
                bill.addProperty("Paid_Amount", String.valueOf(paid + paying));
            } else {
                return Reply.fail(400, "Unknown payment status");
            }
            JsonObject program = s.find("programs", r.field("programid"));
            if (program != null) {
                bill.addProperty("programid", Store.str(program, "_id"));
                bill.addProperty("programname", Store.str(program, "programname"));
            }
            for (String f : PAYMENT_FIELDS) {
                if (r.field(f) != null) bill.addProperty(f, r.field(f));
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("_id", Store.newId());
            entry.addProperty("paymentStatus", status);
            entry.addProperty("Paid_Amount", String.valueOf(paying));
            for (String f : PAYMENT_FIELDS) entry.addProperty(f, r.field(f) == null ? "" : r.field(f));
            if (r.field("Reason") != null) entry.addProperty("Reason", r.field("Reason"));
            entry.addProperty("paymentUpdatedTime", String.valueOf(System.currentTimeMillis()));
            tracker(bill).add(entry);
            if (r.body.has("updated")) bill.add("updated", updated(r.body.get("updated")));
            bill.addProperty("paymentStatus", status); // last: a reader that sees the status sees the whole payment
            return Reply.done("Payment updated");
        });

        // The school's answer to a parent's payment (Approve/Reject) or to a cheque (STCApprove/STCReject).
        b.on("PUT", "PaymentApproval_Edit", (r, s) -> {
            JsonObject bill = s.find(BILLS, r.param(1));
            if (bill == null || !Store.str(bill, "childid").equals(r.param(0))) return Reply.fail(404, "Invoice not found");
            String current = Store.str(bill, "paymentStatus");
            String action = r.field("status");
            boolean cheque = action != null && action.startsWith("STC");
            if (cheque ? !"Subject to Clearance".equals(current) : !"Pending for Approval".equals(current)) {
                return Reply.fail(400, "This payment is not waiting for approval");
            }
            JsonArray tracker = tracker(bill);
            JsonObject last = tracker.size() > 0 ? tracker.get(tracker.size() - 1).getAsJsonObject() : new JsonObject();
            String result;
            if ("Approve".equals(action) || "STCApprove".equals(action)) {
                result = amount(bill, "Paid_Amount") >= amount(bill, "totalAmount") ? "Paid" : "Partly Paid";
                for (String f : new String[] {"collectedBy", "school_receiptno"}) {
                    if (r.field(f) != null) {
                        bill.addProperty(f, r.field(f));
                        last.addProperty(f, r.field(f));
                    }
                }
            } else if ("Reject".equals(action) || "STCReject".equals(action)) {
                result = "Rejected";
                long back = amount(bill, "Paid_Amount") - amount(last, "Paid_Amount");
                bill.addProperty("Paid_Amount", String.valueOf(Math.max(back, 0)));
                if (r.field("Reason") != null) last.addProperty("Reason", r.field("Reason"));
            } else {
                return Reply.fail(400, "Unknown status");
            }
            bill.addProperty("paymentStatus", result);
            last.addProperty("paymentStatus", result);
            last.addProperty("paymentUpdatedTime", String.valueOf(System.currentTimeMillis()));
            if (r.body.has("updated")) bill.add("updated", updated(r.body.get("updated")));
            return Reply.done("Payment " + result);
        });

        // ---- people the payment screens offer ----

        b.on("GET", "School_Staff_List", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject staff : s.list("staff")) {
                if (StaffEndpoints.membership(staff, r.param(0)) == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("staffid", Store.str(staff, "_id"));
                o.addProperty("staffname", (Store.str(staff, "firstname") + " " + Store.str(staff, "lastname")).trim());
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("GET", "Specific_child_Details", (r, s) -> {
            JsonObject child = s.find(ChildrenEndpoints.CHILDREN, r.param(0));
            if (child == null) return Reply.fail(404, "Child not found");
            JsonArray out = new JsonArray();
            for (JsonObject p : objects(child.get("parents"))) {
                JsonObject o = new JsonObject();
                o.addProperty("ParentName", (Store.str(p, "firstname") + " " + Store.str(p, "lastname")).trim());
                o.addProperty("ParentRelation", Store.str(p, "relation"));
                out.add(o);
            }
            return Reply.ok(out);
        });

        // ---- a child's program fees and discounts ----

        // {status, Fee[] (as saved), Programs[{programid, programname}] (the child's current programs)}.
        b.on("GET", "get_Child_Fee_Discounts", (r, s) -> {
            JsonObject child = s.find(ChildrenEndpoints.CHILDREN, r.param(1));
            if (child == null || !Store.str(child, "schoolid").equals(r.param(0))) return Reply.fail(404, "Child not found");
            JsonArray programs = new JsonArray();
            for (JsonObject p : objects(child.get("programs"))) {
                JsonObject prg = programByName(s, r.param(0), Store.str(p, "programname"));
                JsonObject o = new JsonObject();
                o.addProperty("programid", prg == null ? "" : Store.str(prg, "_id"));
                o.addProperty("programname", Store.str(p, "programname"));
                programs.add(o);
            }
            JsonObject o = Reply.envelope(true, "Success");
            o.add("Fee", child.has("Fee") ? child.get("Fee").deepCopy() : new JsonArray());
            o.add("Programs", programs);
            return Reply.json(o);
        });

        b.on("PUT", "UpdateChild_FeeDetails", (r, s) -> {
            JsonObject child = s.find(ChildrenEndpoints.CHILDREN, r.param(1));
            if (child == null || !Store.str(child, "schoolid").equals(r.param(0))) return Reply.fail(404, "Child not found");
            JsonArray fees = new JsonArray();
            for (JsonObject f : objects(r.body == null ? null : r.body.get("Fee"))) {
                JsonObject fee = f.deepCopy();
                JsonObject prg = programByName(s, r.param(0), Store.str(f, "programname"));
                if (prg == null) return Reply.fail(400, "Unknown program " + Store.str(f, "programname"));
                if (amount(f, "netFee") < 0) return Reply.fail(400, "Actual fee must be greater than discount");
                fee.addProperty("programid", Store.str(prg, "_id"));
                if (Store.str(f, "_id").isEmpty()) fee.addProperty("_id", Store.newId());
                fees.add(fee);
            }
            child.add("Fee", fees);
            return Reply.done("Fee details updated");
        });

        // ---- fee templates ----

        b.on("GET", "get_Template", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s.findBy(TEMPLATES, "schoolid", r.param(0))) out.add(Store.str(t, "templateName"));
            return Reply.ok(out);
        });

        b.on("GET", "getAlltemplates", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s.findBy(TEMPLATES, "schoolid", r.param(0))) out.add(t.deepCopy());
            return Reply.ok(out);
        });

        b.on("POST", "get_Specific_Template", (r, s) -> {
            JsonObject t = templateByName(s, r.field("schoolid"), r.field("templateName"));
            if (t == null) return Reply.fail(404, "Template not found");
            JsonArray out = new JsonArray();
            out.add(t.deepCopy());
            return Reply.ok(out);
        });

        b.on("POST", "Add_New_Template", (r, s) -> {
            if (s.find("schools", r.field("schoolid")) == null) return Reply.fail(400, "Unknown school");
            String problem = templateProblem(s, r.body, null);
            if (problem != null) return Reply.fail(400, problem);
            JsonObject t = new JsonObject();
            t.addProperty("schoolid", r.field("schoolid"));
            setTemplate(t, r.body);
            s.insert(TEMPLATES, t);
            return Reply.done("Template added");
        });

        b.on("PUT", "update_Template", (r, s) -> {
            JsonObject t = s.find(TEMPLATES, r.param(1));
            if (t == null || !Store.str(t, "schoolid").equals(r.param(0))) return Reply.fail(404, "Template not found");
            String problem = templateProblem(s, r.body, t);
            if (problem != null) return Reply.fail(400, problem);
            t.remove("PGID");
            t.remove("PGName");
            setTemplate(t, r.body);
            return Reply.done("Template updated");
        });

        b.on("DELETE", "delete_Entire_Template", (r, s) -> {
            if (!s.delete(TEMPLATES, r.param(0))) return Reply.fail(404, "Template not found");
            return Reply.done("Template deleted");
        });

        // ---- expenses ----

        b.on("GET", "get_Expense_Bills", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : s.findBy(EXPENSES, "schoolid", r.param(0))) out.add(e.deepCopy());
            return Reply.ok(out);
        });

        // The ones a staff member added (a user who may add expenses but not manage them).
        b.on("GET", "get_StaffAdded_Expense_Bills", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : s.findBy(EXPENSES, "schoolid", r.param(0))) {
                if (Store.str(e, "createdBy").equals(r.param(1))) out.add(e.deepCopy());
            }
            return Reply.ok(out);
        });

        b.on("GET", "Specific_Expense_Bill", (r, s) -> {
            JsonObject e = s.find(EXPENSES, r.param(0));
            if (e == null) return Reply.fail(404, "Expense not found");
            JsonArray out = new JsonArray();
            out.add(e.deepCopy());
            return Reply.ok(out);
        });

        b.on("POST", "Add_Expense_Bill", (r, s) -> {
            if (s.find("schools", r.field("schoolid")) == null) return Reply.fail(400, "Unknown school");
            String problem = expenseProblem(r.body);
            if (problem != null) return Reply.fail(400, problem);
            JsonObject e = new JsonObject();
            e.addProperty("schoolid", r.field("schoolid"));
            e.addProperty("createdBy", Store.str(r.staff, "_id"));
            e.addProperty("createdOn", String.valueOf(System.currentTimeMillis()));
            setExpense(e, r.body);
            s.insert(EXPENSES, e);
            return Reply.done("Expense added");
        });

        b.on("PUT", "Edit_Expense_Bill", (r, s) -> {
            JsonObject e = s.find(EXPENSES, r.param(0));
            if (e == null) return Reply.fail(404, "Expense not found");
            String problem = expenseProblem(r.body);
            if (problem != null) return Reply.fail(400, problem);
            setExpense(e, r.body);
            e.addProperty("updatedOn", String.valueOf(System.currentTimeMillis()));
            return Reply.done("Expense updated");
        });

        b.on("PUT", "delete_Expense_Bill", (r, s) -> {
            JsonObject e = s.find(EXPENSES, r.field("_id"));
            if (e == null || !Store.str(e, "schoolid").equals(r.field("schoolid"))) return Reply.fail(404, "Expense not found");
            s.delete(EXPENSES, r.field("_id"));
            return Reply.done("Expense deleted");
        });

        // Categories, payees and accounts: the school's tags of one type.
        b.on("GET", "get_expenseTags", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject t : s.findBy(EXPENSE_TAGS, "schoolid", r.param(0))) {
                if (!Store.str(t, "tagType").equals(r.param(1))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("name", Store.str(t, "name"));
                o.addProperty("description", Store.str(t, "description"));
                out.add(o);
            }
            return Reply.ok(out);
        });

        b.on("POST", "Add_expenseTag", (r, s) -> {
            if (s.find("schools", r.field("schoolid")) == null) return Reply.fail(400, "Unknown school");
            String name = r.field("name") == null ? "" : r.field("name").trim();
            String type = r.field("tagType");
            if (name.isEmpty()) return Reply.fail(400, "Enter the name");
            if (type == null || type.isEmpty()) return Reply.fail(400, "Unknown tag type");
            for (JsonObject t : s.findBy(EXPENSE_TAGS, "schoolid", r.field("schoolid"))) {
                if (Store.str(t, "tagType").equals(type) && Store.str(t, "name").equalsIgnoreCase(name)) {
                    return Reply.fail(400, name + " already exists");
                }
            }
            JsonObject t = new JsonObject();
            t.addProperty("schoolid", r.field("schoolid"));
            t.addProperty("tagType", type);
            t.addProperty("name", name);
            t.addProperty("description", r.field("description") == null ? "" : r.field("description").trim());
            s.insert(EXPENSE_TAGS, t);
            return Reply.done(name + " added");
        });

        b.on("GET", "school_payment_gatewayDetails", (r, s) -> {
            JsonArray out = new JsonArray();
            for (JsonObject g : s.findBy(GATEWAYS, "schoolid", r.param(0))) {
                JsonObject o = new JsonObject();
                for (String f : new String[] {"_id", "gatewayName", "gatewayDisplayName"}) o.addProperty(f, Store.str(g, f));
                out.add(o);
            }
            return Reply.ok(out);
        });
    }

    // ---- invoices ----

    /** What is wrong with a fee line {feeType, totalAmount, dueDate, feeDetails[]}, or null. */
    private static String lineProblem(JsonObject line) {
        if (line == null || Store.str(line, "feeType").trim().isEmpty()) return "Enter Fee Type";
        long total;
        try {
            total = Long.parseLong(Store.str(line, "totalAmount"));
        } catch (NumberFormatException e) {
            return "Enter Amount";
        }
        if (total <= 0) return "Enter Amount";
        if (Store.str(line, "dueDate").isEmpty()) return "Enter Due Date";
        List<JsonObject> splits = objects(line.get("feeDetails"));
        if (!splits.isEmpty()) {
            long sum = 0;
            for (JsonObject split : splits) sum += amount(split, "feeTag_amount");
            if (sum != total) return "Total Amount Not Matching for " + Store.str(line, "feeType");
        }
        return null;
    }

    private static void setLine(JsonObject bill, JsonObject line) {
        bill.addProperty("feeType", Store.str(line, "feeType").trim());
        bill.addProperty("totalAmount", Store.str(line, "totalAmount"));
        bill.addProperty("dueDate", Store.str(line, "dueDate"));
        JsonArray splits = new JsonArray();
        for (JsonObject split : objects(line.get("feeDetails"))) {
            JsonObject o = new JsonObject();
            o.addProperty("_id", Store.newId());
            o.addProperty("feeTag", Store.str(split, "feeTag"));
            o.addProperty("feeTag_amount", Store.str(split, "feeTag_amount"));
            splits.add(o);
        }
        bill.add("feeDetails", splits);
    }

    /** PGID/PGName as sent, and the gateway's kind ("gatewayName", e.g. EaseBuzz) from the school's settings. */
    private static void setGateway(Store s, JsonObject to, JsonObject body) {
        String id = Store.str(body, "PGID");
        if (id.isEmpty()) return;
        to.addProperty("PGID", id);
        to.addProperty("PGName", Store.str(body, "PGName"));
        JsonObject g = s.find(GATEWAYS, id);
        if (g != null) to.addProperty("gatewayName", Store.str(g, "gatewayName"));
    }

    private static String nextBillNo(Store s, String school) {
        return "INV-" + (1001 + s.findBy(BILLS, "schoolid", school).size());
    }

    private static JsonArray tracker(JsonObject bill) {
        if (!bill.has("paymentsTracker") || !bill.get("paymentsTracker").isJsonArray()) bill.add("paymentsTracker", new JsonArray());
        return bill.getAsJsonArray("paymentsTracker");
    }

    /** The audit list as the app sends it (an array, or one entry), times kept as strings. */
    private static JsonArray updated(JsonElement sent) {
        JsonArray out = new JsonArray();
        List<JsonObject> entries = sent != null && sent.isJsonObject() ? List.of(sent.getAsJsonObject()) : objects(sent);
        for (JsonObject e : entries) {
            JsonObject o = new JsonObject();
            o.addProperty("updatedBy", Store.str(e, "updatedBy"));
            o.addProperty("updatedTime", Store.str(e, "updatedTime"));
            out.add(o);
        }
        return out;
    }

    // ---- templates ----

    private static JsonObject templateByName(Store s, String school, String name) {
        for (JsonObject t : s.findBy(TEMPLATES, "schoolid", school)) {
            if (Store.str(t, "templateName").equalsIgnoreCase(name == null ? "" : name.trim())) return t;
        }
        return null;
    }

    private static String templateProblem(Store s, JsonObject body, JsonObject self) {
        String name = Store.str(body, "templateName").trim();
        if (name.isEmpty()) return "Enter Template Name";
        JsonObject same = templateByName(s, Store.str(body, "schoolid"), name);
        if (same != null && same != self) return "A template named " + name + " already exists";
        List<JsonObject> lines = objects(body.get("templates"));
        if (lines.isEmpty()) return "Enter atleast one fee bill";
        for (JsonObject line : lines) {
            String problem = lineProblem(line);
            if (problem != null) return problem;
        }
        return null;
    }

    private static void setTemplate(JsonObject t, JsonObject body) {
        t.addProperty("templateName", Store.str(body, "templateName").trim());
        JsonArray lines = new JsonArray();
        for (JsonObject line : objects(body.get("templates"))) {
            JsonObject o = new JsonObject();
            setLine(o, line);
            o.addProperty("tax", "0");
            o.addProperty("pretaxAmount", "0");
            lines.add(o);
        }
        t.add("templates", lines);
        if (!Store.str(body, "PGID").isEmpty()) {
            t.addProperty("PGID", Store.str(body, "PGID"));
            t.addProperty("PGName", Store.str(body, "PGName"));
        }
    }

    // ---- expenses ----

    /** What is wrong with an expense bill, or null: the header, the tags, the date and live splits adding up. */
    private static String expenseProblem(JsonObject body) {
        if (body == null || Store.str(body, "expenseHeader").trim().isEmpty()) return "Enter Expense Header";
        for (String f : new String[] {"categoryName", "payeeName", "paymentAccountName", "paymentMethod", "paymentDate"}) {
            if (Store.str(body, f).trim().isEmpty()) return "Enter " + f;
        }
        List<JsonObject> splits = objects(body.get("expensesList"));
        if (splits.isEmpty()) return "Add atleast one expense";
        java.math.BigDecimal sum = java.math.BigDecimal.ZERO;
        try {
            for (JsonObject split : splits) {
                if (!"0".equals(Store.str(split, "status"))) continue;
                sum = sum.add(new java.math.BigDecimal(Store.str(split, "amount")));
                String tax = Store.str(split, "tax");
                if (!tax.isEmpty()) sum = sum.add(new java.math.BigDecimal(tax));
            }
            if (sum.compareTo(new java.math.BigDecimal(Store.str(body, "totalAmount"))) != 0) {
                return "The splits don't add up to the total";
            }
        } catch (NumberFormatException e) {
            return "Enter the amounts";
        }
        return null;
    }

    private static void setExpense(JsonObject e, JsonObject body) {
        for (String f : EXPENSE_FIELDS) e.addProperty(f, Store.str(body, f).trim());
        JsonArray splits = new JsonArray();
        for (JsonObject split : objects(body.get("expensesList"))) {
            JsonObject o = new JsonObject();
            for (String f : new String[] {"description", "amount", "tax", "status"}) o.addProperty(f, Store.str(split, f));
            splits.add(o);
        }
        e.add("expensesList", splits);
        JsonArray attachments = new JsonArray();
        for (JsonObject a : objects(body.get("attachments"))) attachments.add(a.deepCopy());
        e.add("attachments", attachments);
    }

    // ---- helpers ----

    static JsonObject programByName(Store s, String school, String name) {
        for (JsonObject p : s.findBy("programs", "schoolid", school)) {
            if (Store.str(p, "programname").equals(name)) return p;
        }
        return null;
    }

    /** A whole-number amount ("" and other text count as 0). */
    static long amount(JsonObject o, String field) {
        try {
            return (long) Double.parseDouble(Store.str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<JsonObject> objects(JsonElement e) {
        List<JsonObject> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject()) out.add(x.getAsJsonObject());
            }
        }
        return out;
    }
}
