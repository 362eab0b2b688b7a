/*
 * Stand-in for the app's REST backend (and the Google Distance Matrix web service):
 * one handler per endpoint the app calls. Each reads the form fields the app sends,
 * acts on the records in the Store and answers with the JSON fields the app's parsers read
 * ("message" = "success", or a failure text with "arabic_message").
 */
package com.ps.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.ps.stub.Store.money;
import static com.ps.stub.Store.num;
import static com.ps.stub.Store.s;

/**
 * Maps each endpoint name in call to a handler that checks the form fields, edits the Store's JSON
 * records in place and answers with ok() or fail(). distanceMatrix sits outside that switch and,
 * unlike Google's Distance Matrix service, works from coordinates alone.
 */
class Api {
    private final Store store;

    Api(Store store) { this.store = store; }

    /** Dispatches "Controller/method"; null when the endpoint is unknown. */
    JsonObject call(String name, Map<String, String> p) {
        switch (name) {
            case "Driver/driverRegistration": return register(p);
            case "Driver/driverLogin": return login(p);
            case "Driver/checkOtp": return checkOtp(p);
            case "Driver/resendOtp": return resendOtp(p);
            case "Driver/changeNumber": return changeNumber(p);
            case "DriverSetting/forgotPassword": return forgotPassword(p);
            case "User/termsCondition": return terms();
            case "User/countryList": return listAnswer(copies(store.list("countries")));
            case "Driver/industryList": return listAnswer(copies(store.list("industries")));
            case "Driver/companyList": return listAnswer(store.where("companies", "industry_id", v(p, "industry_id")));
            case "Driver/updateLatLong": return updateLatLong(p);
            case "Driver/reqResponse": return reqResponse(p);
            case "Driver/rideStatusUpdate": return rideStatusUpdate(p);
            case "Driver/setAvailability": return setAvailability(p);
            case "Driver/changePassword": return changePassword(p);
            case "Driver/driverLogout": return logout(p);
            case "DriverInfo/driverOrderList": return orderList(p);
            case "ShareOrder/driverShareOrderList": return shareOrderList(p);
            case "ShareOrder/tripStatusUpdate": return tripStatusUpdate(p);
            case "ShareOrderInfo/shareCashPayment": return shareCashPayment(p);
            case "DriverInfo/paymentStatus": return paymentStatus(p);
            case "DriverInfo/getNotification": return notifications(p);
            case "DriverInfo/driverAccountHistory": return accountHistory(p);
            case "DriverInfo/driverWalleteHistory": return wallet(p);
            case "DriverInfo/adminTotalAmount": return adminTotal(p);
            case "DriverInfo/giveUserRating": return reviews(p);
            default: return null;
        }
    }

    // ---- answers --------------------------------------------------------------------------

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("message", "success");
        return o;
    }

    static JsonObject fail(String english, String arabic) {
        JsonObject o = new JsonObject();
        o.addProperty("message", english);
        o.addProperty("arabic_message", arabic);
        return o;
    }

    static JsonObject noDriver() { return fail("Driver not found", "السائق غير موجود"); }

    static JsonObject noOrder() { return fail("Order not found", "الطلب غير موجود"); }

    static JsonObject noRecord() { return fail("No record found", "لا توجد سجلات"); }

    static String v(Map<String, String> p, String key) {
        String x = p.get(key);
        return x == null ? "" : x.trim();
    }

    private JsonObject driver(Map<String, String> p) { return store.driverById(v(p, "driver_id")); }

    private static JsonObject listAnswer(List<JsonObject> items) {
        if (items.isEmpty()) return noRecord();
        JsonObject o = ok();
        o.add("result", toArray(items));
        return o;
    }

    /** One page of items (page_no from 1, limit rows), with total_count; past the end: "No record found". */
    private static JsonObject page(List<JsonObject> items, Map<String, String> p) {
        int pageNo = Math.max(1, (int) num(json(p), "page_no")), limit = (int) num(json(p), "limit");
        if (limit <= 0) limit = 10;
        int from = (pageNo - 1) * limit;
        JsonObject o = from < items.size() ? ok() : noRecord();
        o.addProperty("total_count", items.size());
        if (from < items.size()) o.add("result", toArray(items.subList(from, Math.min(items.size(), from + limit))));
        return o;
    }

    private static JsonObject json(Map<String, String> p) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) o.addProperty(e.getKey(), e.getValue());
        return o;
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(o);
        return a;
    }

    private static List<JsonObject> copies(JsonArray a) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : a) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    /** Newest first by the text of a date key ("yyyy-MM-dd HH:mm:ss" sorts as text). */
    private static void newestFirst(List<JsonObject> items, final String... keys) {
        Collections.sort(items, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) { return key(b).compareTo(key(a)); }
            private String key(JsonObject o) {
                StringBuilder k = new StringBuilder();
                for (String key : keys) k.append(s(o, key)).append(' ');
                return k.toString();
            }
        });
    }

    // ---- sign-up, login, OTP -----------------------------------------------------------------

    private JsonObject register(Map<String, String> p) {
        for (String key : new String[]{"first_name", "last_name", "email", "password", "phone"})
            if (v(p, key).isEmpty()) return fail("Please fill all required fields", "يرجى ملء جميع الحقول المطلوبة");
        if (Store.phoneKey(v(p, "phone")).length() < 9) return fail("Invalid phone number", "رقم الهاتف غير صالح");
        if (store.driverByPhone(v(p, "phone")) != null) return fail("Phone number already registered", "رقم الهاتف مسجل بالفعل");
        if (store.driverByEmail(v(p, "email")) != null) return fail("Email already registered", "البريد الإلكتروني مسجل بالفعل");
        String companyId = v(p, "company_id");
        if ("1".equals(v(p, "is_company"))) {
            if (store.find("industries", "industry_id", v(p, "industry_id")) == null)
                return fail("Please select an industry", "يرجى اختيار المجال");
            if (companyId.isEmpty() && !v(p, "company_name").isEmpty()) {   // a company not in the list yet
                JsonObject c = new JsonObject();
                companyId = store.nextId("companies", "company_id");
                c.addProperty("company_id", companyId);
                c.addProperty("industry_id", v(p, "industry_id"));
                c.addProperty("company_name", v(p, "company_name"));
                c.addProperty("email", v(p, "company_email"));
                c.addProperty("mobile", "");
                c.addProperty("landline_no", v(p, "landline_no"));
                store.list("companies").add(c);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("driver_id", store.nextId("drivers", "driver_id"));
        for (String key : new String[]{"first_name", "last_name", "email", "password", "country_code", "is_company",
                "company_name", "industry_id", "company_email", "address", "landline_no", "service_id", "sub_service_id",
                "country_id", "city_id", "latitude", "longitude", "device_id", "device_type"})
            d.addProperty(key, v(p, key));
        d.addProperty("phone", Store.phoneKey(v(p, "phone")));
        d.addProperty("company_id", companyId);
        d.addProperty("profile_pic", "");
        d.addProperty("status", "0");
        d.addProperty("is_verified", "0");
        d.addProperty("logged_in", "0");
        d.addProperty("admin_due", "0");
        d.addProperty("admin_max_amount", s(store.settings(), "admin_max_amount"));
        d.add("vehicle_list", new JsonArray());
        d.addProperty("created", Store.now(null));
        store.list("drivers").add(d);
        store.issueOtp(d);
        return ok();
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject d = store.driverByPhone(v(p, "phone"));
        if (d == null || !s(d, "password").equals(v(p, "password")))
            return fail("Invalid phone number or password", "رقم الهاتف أو كلمة المرور غير صحيحة");
        if (!"1".equals(s(d, "is_verified"))) return fail("Please verify otp", "يرجى تأكيد رقم الهاتف برمز التحقق");
        for (String key : new String[]{"device_id", "device_type", "latitude", "longitude"}) d.addProperty(key, v(p, key));
        d.addProperty("logged_in", "1");
        JsonObject r = new JsonObject();
        for (String key : new String[]{"driver_id", "first_name", "last_name", "email", "country_code", "password",
                "phone", "profile_pic", "status"})
            r.addProperty(key, s(d, key));
        r.add("vehicle_list", d.has("vehicle_list") ? d.get("vehicle_list").deepCopy() : new JsonArray());
        JsonObject o = ok();
        o.add("result", r);
        return o;
    }

    private JsonObject checkOtp(Map<String, String> p) {
        JsonObject d = store.driverByPhone(v(p, "phone"));
        if (d == null) return fail("Phone number not registered", "رقم الهاتف غير مسجل");
        if (v(p, "otp").isEmpty() || !v(p, "otp").equals(s(d, "otp"))) return fail("Invalid OTP", "رمز التحقق غير صحيح");
        d.addProperty("is_verified", "1");
        d.remove("otp");
        JsonObject r = new JsonObject();
        for (String key : new String[]{"driver_id", "first_name", "last_name", "email", "country_code", "phone", "password"})
            r.addProperty(key, s(d, key));
        JsonObject o = ok();
        o.add("result", r);
        return o;
    }

    private JsonObject resendOtp(Map<String, String> p) {
        JsonObject d = store.driverByPhone(v(p, "phone"));
        if (d == null) return fail("Phone number not registered", "رقم الهاتف غير مسجل");
        store.issueOtp(d);
        return ok();
    }

    private JsonObject changeNumber(Map<String, String> p) {
        JsonObject d = store.driverByPhone(v(p, "phone"));
        if (d == null) return fail("Phone number not registered", "رقم الهاتف غير مسجل");
        String newPhone = Store.phoneKey(v(p, "new_phone"));
        if (newPhone.length() < 9) return fail("Invalid phone number", "رقم الهاتف غير صالح");
        JsonObject other = store.driverByPhone(newPhone);
        if (other != null && other != d) return fail("Phone number already registered", "رقم الهاتف مسجل بالفعل");
        d.addProperty("phone", newPhone);
        d.addProperty("is_verified", "0");
        store.issueOtp(d);
        return ok();
    }

    private JsonObject forgotPassword(Map<String, String> p) {
        JsonObject d = store.driverByEmail(v(p, "email"));
        if (d == null) return fail("Email not registered", "البريد الإلكتروني غير مسجل");
        System.out.println("Password mail to " + s(d, "email") + ": your password is " + s(d, "password"));
        return ok();
    }

    private JsonObject terms() {
        JsonObject o = ok();
        o.addProperty("terms_condition", s(store.root.getAsJsonObject("terms"), "terms_condition"));
        o.addProperty("terms_condition_ar", s(store.root.getAsJsonObject("terms"), "terms_condition_ar"));
        return o;
    }

    // ---- driver settings -----------------------------------------------------------------

    private JsonObject updateLatLong(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null || !"1".equals(s(d, "logged_in"))) return fail("logout", "تم تسجيل الخروج");
        for (String key : new String[]{"latitude", "longitude", "device_id"}) d.addProperty(key, v(p, key));
        d.addProperty("location_time", Store.now(null));
        return ok();
    }

    private JsonObject setAvailability(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        if (!v(p, "status").equals("0") && !v(p, "status").equals("1")) return fail("Invalid status", "حالة غير صالحة");
        d.addProperty("status", v(p, "status"));
        return ok();
    }

    private JsonObject changePassword(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        if (!s(d, "password").equals(v(p, "old_password"))) return fail("Old password is incorrect", "كلمة المرور القديمة غير صحيحة");
        if (v(p, "new_password").length() < 6) return fail("Password must have at least 6 characters", "يجب ألا تقل كلمة المرور عن 6 أحرف");
        d.addProperty("password", v(p, "new_password"));
        return ok();
    }

    private JsonObject logout(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        d.addProperty("logged_in", "0");
        return ok();
    }

    // ---- single orders ---------------------------------------------------------------------

    /** The driver's own single order, or null. */
    private JsonObject ownOrder(JsonObject d, Map<String, String> p) {
        JsonObject o = store.order(v(p, "order_id"));
        return o != null && s(o, "driver_id").equals(s(d, "driver_id")) ? o : null;
    }

    private JsonObject reqResponse(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        JsonObject o = ownOrder(d, p);
        if (o == null) return noOrder();
        if ("1".equals(s(o, "is_cancelled"))) return fail("This order was cancelled", "تم إلغاء هذا الطلب");
        if (!"0".equals(s(o, "request_status"))) return fail("This request was already answered", "تم الرد على هذا الطلب بالفعل");
        String status = v(p, "status");
        if (status.equals("1")) {
            if (adminDue(d) > num(d, "admin_max_amount"))
                return fail("Please pay the amount due to the admin first", "يرجى سداد المبلغ المستحق للإدارة أولاً");
            o.addProperty("driver_est_time", v(p, "driver_est_time"));
            o.addProperty("driver_accept_time", Store.now(v(p, "timezone")));
            o.addProperty("driver_lat", v(p, "latitude"));
            o.addProperty("driver_long", v(p, "longitude"));
            o.addProperty("vehicle_id", v(p, "vehicle_id"));
        } else if (!status.equals("2")) {
            return fail("Invalid status", "حالة غير صالحة");
        }
        o.addProperty("request_status", status);
        return ok();
    }

    private JsonObject rideStatusUpdate(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        JsonObject o = ownOrder(d, p);
        if (o == null) return noOrder();
        if ("1".equals(s(o, "is_cancelled"))) return fail("This order was cancelled", "تم إلغاء هذا الطلب");
        if (!"1".equals(s(o, "request_status"))) return fail("This order was not accepted", "لم يتم قبول هذا الطلب");
        String status = v(p, "order_status");
        if (!status.matches("[2-5]") || num(o, "order_status") >= Integer.parseInt(status))
            return fail("Invalid order status", "حالة الطلب غير صحيحة");
        o.addProperty("order_status", status);
        String now = Store.now(null);
        if (status.equals("3")) o.addProperty("arrived_time", now);
        if (status.equals("4")) o.addProperty("start_time", now);
        JsonObject answer = ok();
        if (status.equals("5")) {
            o.addProperty("end_time", now);
            o.addProperty("is_completed", "1");
            o.addProperty("payment_status", "0");
            o.addProperty("is_payment_due", "0");
            o.addProperty("paid_amount", "0");
            o.addProperty("due_amount", "0");
            answer.add("invoice_detail", store.invoice(o));
        }
        return answer;
    }

    /** An order as order_data: the stored fields plus the estimate and, once completed, the invoice. */
    private JsonObject orderData(JsonObject order) {
        JsonObject o = order.deepCopy();
        o.addProperty("est_fare", store.estFare(order));
        if (!o.has("is_trella")) o.addProperty("is_trella", "0");
        if ("5".equals(s(order, "order_status"))) o.add("invoice_detail", store.invoice(order));
        return o;
    }

    private JsonObject orderList(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        List<JsonObject> orders = store.where("orders", "driver_id", s(d, "driver_id"));
        newestFirst(orders, "order_date", "order_time");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject order : orders) {
            JsonObject u = store.user(s(order, "user_id")), row = new JsonObject();
            row.addProperty("sender_id", s(order, "user_id"));
            row.addProperty("sender_name", s(u, "user_name"));
            row.addProperty("sender_pic", s(u, "profile_pic"));
            row.addProperty("sender_phone", s(u, "phone"));
            row.addProperty("country_code", s(u, "country_code"));
            row.addProperty("current_time", Store.now(v(p, "timezone")));
            row.addProperty("arrived_time", s(order, "arrived_time"));
            row.add("order_data", orderData(order));
            rows.add(row);
        }
        return page(rows, p);
    }

    private JsonObject paymentStatus(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        JsonObject o = ownOrder(d, p);
        if (o == null) return noOrder();
        return pay(d, o, p);
    }

    /** Records cash received for a completed order (single or shared) and updates what is still due. */
    private JsonObject pay(JsonObject d, JsonObject o, Map<String, String> p) {
        if (!"5".equals(s(o, "order_status"))) return fail("This order is not completed yet", "لم يكتمل هذا الطلب بعد");
        if ("1".equals(s(o, "payment_status"))) return fail("Payment was already received", "تم استلام المبلغ بالفعل");
        double total = store.orderTotal(o), before = num(o, "paid_amount"), paid = num(json(p), "paid_amount");
        if (paid <= 0 || paid > total - before + 0.005) return fail("Invalid amount", "المبلغ غير صالح");
        double due = Math.max(0, total - before - paid);
        boolean settled = due < 0.005;
        o.addProperty("paid_amount", money(before + paid));
        o.addProperty("due_amount", money(due));
        o.addProperty("is_payment_due", settled ? "0" : "1");
        o.addProperty("payment_status", settled ? "1" : "0");
        JsonObject entry = new JsonObject();
        entry.addProperty("payment_id", store.nextId("payments", "payment_id"));
        entry.addProperty("driver_id", s(d, "driver_id"));
        entry.addProperty("order_id", s(o, "order_id"));
        entry.addProperty("amount", money(paid));
        entry.addProperty("payment_type", s(o, "user_payment_type").isEmpty() ? "cash" : s(o, "user_payment_type"));
        entry.addProperty("admin_amount", money(store.adminShare(paid)));
        entry.addProperty("driver_amount", money(paid - store.adminShare(paid)));
        entry.addProperty("date", Store.now(v(p, "timezone")));
        entry.addProperty("settled", "0");
        store.list("payments").add(entry);
        return ok();
    }

    // ---- shared trips ----------------------------------------------------------------------

    /** A trip with its figures and its customer orders (user details both flat and in user_info). */
    private JsonObject tripJson(JsonObject trip, String timezone) {
        JsonObject t = trip.deepCopy();
        t.remove("order_list");
        t.addProperty("id", s(trip, "trip_id"));
        t.addProperty("order_user_date", s(trip, "order_date") + " " + s(trip, "order_time"));
        t.addProperty("is_shared", "1");
        JsonArray orders = new JsonArray();
        double boxes = 0, total = 0;
        for (JsonElement e : trip.getAsJsonArray("order_list")) {
            JsonObject src = e.getAsJsonObject(), o = src.deepCopy(), u = store.user(s(src, "user_id"));
            o.addProperty("box_amount", money(store.boxAmount(src)));
            o.addProperty("total_amount", money(store.boxAmount(src)));
            o.addProperty("current_time", Store.now(timezone));
            o.addProperty("user_name", s(u, "user_name"));
            o.addProperty("user_phone", s(u, "phone"));
            o.addProperty("user_email", s(u, "email"));
            o.addProperty("user_pic", s(u, "profile_pic"));
            JsonObject info = new JsonObject();
            for (String key : new String[]{"user_name", "email", "profile_pic", "country_code", "phone", "address", "city_name", "country_name"})
                info.addProperty(key, s(u, key));
            o.add("user_info", info);
            orders.add(o);
            if (!"1".equals(s(src, "is_cancelled"))) {
                boxes += num(src, "box_count");
                total += store.boxAmount(src);
            }
        }
        t.addProperty("box_count", money(boxes));
        t.addProperty("share_count", orders.size());
        t.addProperty("total_amount", money(total));
        t.add("order_list", orders);
        return t;
    }

    private JsonObject shareOrderList(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        List<JsonObject> trips = store.where("trips", "driver_id", s(d, "driver_id"));
        newestFirst(trips, "order_date", "order_time");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject trip : trips) rows.add(tripJson(trip, v(p, "timezone")));
        return page(rows, p);
    }

    /** Shared-order status as stored: the app sends "1" for a confirmed order it sets on its way ("2"). */
    private static String shareStatus(String sent) { return sent.equals("1") ? "2" : sent; }

    private JsonObject tripStatusUpdate(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        JsonObject trip = store.trip(v(p, "trip_id"));
        if (trip == null || !s(trip, "driver_id").equals(s(d, "driver_id"))) return fail("Trip not found", "الرحلة غير موجودة");
        if ("1".equals(s(trip, "is_cancelled"))) return fail("This trip was cancelled", "تم إلغاء هذه الرحلة");
        JsonObject o = Store.shareOrder(trip, v(p, "order_id"));
        if (o == null) return noOrder();
        if ("1".equals(s(o, "is_cancelled"))) return fail("This order was cancelled", "تم إلغاء هذا الطلب");
        String status = shareStatus(v(p, "order_status"));
        // the previous order's update already set this one on the way
        if (status.equals("2") && "2".equals(s(o, "order_status"))) return ok();
        if (!status.matches("[2-5]") || num(o, "order_status") >= Integer.parseInt(status))
            return fail("Invalid order status", "حالة الطلب غير صحيحة");
        String now = Store.now(v(p, "timezone"));
        o.addProperty("order_status", status);
        if (status.equals("3")) o.addProperty("arrived_time", now);
        if (status.equals("4")) o.addProperty("pickup_time", now);
        if (status.equals("5")) {
            o.addProperty("delivered_time", now);
            o.addProperty("is_completed", "1");
        }
        JsonObject next = Store.shareOrder(trip, v(p, "next_order_id"));
        String nextStatus = shareStatus(v(p, "next_order_status"));
        if (next != null && !"1".equals(s(next, "is_cancelled")) && nextStatus.matches("[2-5]")
                && num(next, "order_status") < Integer.parseInt(nextStatus))
            next.addProperty("order_status", nextStatus);
        boolean allDone = true;                 // the trip's status follows its orders
        for (JsonElement e : trip.getAsJsonArray("order_list")) {
            JsonObject x = e.getAsJsonObject();
            if (!"1".equals(s(x, "is_cancelled")) && !"5".equals(s(x, "order_status"))) allDone = false;
        }
        if (s(trip, "start_time").isEmpty()) trip.addProperty("start_time", now);
        trip.addProperty("trip_status", allDone ? "3" : "2");
        trip.addProperty("is_completed", allDone ? "1" : "0");
        if (allDone) trip.addProperty("end_time", now);
        trip.addProperty("driver_lat", v(p, "latitude"));
        trip.addProperty("driver_long", v(p, "longitude"));
        return ok();
    }

    private JsonObject shareCashPayment(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        JsonObject trip = store.tripOfShareOrder(v(p, "order_id"));
        if (trip == null || !s(trip, "driver_id").equals(s(d, "driver_id"))) return noOrder();
        return pay(d, Store.shareOrder(trip, v(p, "order_id")), p);
    }

    // ---- notifications, history, money, reviews ------------------------------------------------

    private JsonObject notifications(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        List<JsonObject> notes = store.where("notifications", "driver_id", s(d, "driver_id"));
        newestFirst(notes, "notification_date");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject n : notes) {
            JsonObject row = n.deepCopy(), u = store.user(s(n, "sender_id"));
            row.addProperty("sender_name", u == null ? "Admin" : s(u, "user_name"));
            row.addProperty("sender_pic", s(u, "profile_pic"));
            row.addProperty("sender_phone", s(u, "phone"));
            row.addProperty("country_code", s(u, "country_code"));
            row.addProperty("created", s(n, "notification_date"));
            row.addProperty("current_time", Store.now(v(p, "timezone")));
            JsonObject order = store.order(s(n, "order_id")), trip = store.trip(s(n, "trip_id"));
            if (order != null) row.add("order_data", orderData(order));
            if (trip != null) row.add("trip_data", tripJson(trip, v(p, "timezone")));
            rows.add(row);
        }
        return page(rows, p);
    }

    /** All orders of a driver, single and shared; shared ones carry their trip's date and time. */
    private List<JsonObject> allOrders(JsonObject d) {
        List<JsonObject> all = new ArrayList<JsonObject>(store.where("orders", "driver_id", s(d, "driver_id")));
        for (JsonObject trip : store.where("trips", "driver_id", s(d, "driver_id")))
            for (JsonElement e : trip.getAsJsonArray("order_list")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("order_date", s(trip, "order_date"));
                o.addProperty("order_time", s(trip, "order_time"));
                o.addProperty("total_amount", money(store.boxAmount(o)));
                all.add(o);
            }
        return all;
    }

    private JsonObject accountHistory(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        List<JsonObject> rows = new ArrayList<JsonObject>();
        int completed = 0, accepted = 0, answered = 0;
        for (JsonObject o : allOrders(d)) {
            boolean cancelled = "1".equals(s(o, "is_cancelled")), done = "5".equals(s(o, "order_status"));
            if (!o.has("trip_id") && !"0".equals(s(o, "request_status"))) {
                answered++;
                if ("1".equals(s(o, "request_status"))) accepted++;
            }
            if (!cancelled && !done) continue;
            if (done && !cancelled) completed++;
            double total = cancelled ? 0 : store.orderTotal(o);
            JsonObject row = new JsonObject();
            for (String key : new String[]{"order_id", "order_date", "order_time", "user_payment_type", "order_status", "is_completed", "is_cancelled"})
                row.addProperty(key, s(o, key));
            row.addProperty("driver_id", s(d, "driver_id"));
            row.addProperty("total_amount", money(total));
            row.addProperty("admin_amount", money(store.adminShare(total)));
            row.addProperty("driver_amount", money(total - store.adminShare(total)));
            rows.add(row);
        }
        newestFirst(rows, "order_date", "order_time");
        JsonObject r = ok();
        r.addProperty("arabic_message", "نجاح");
        JsonObject rating = ratingOf(d);
        r.add("total_rating", rating.get("total_rating"));
        r.addProperty("order_count", String.valueOf(completed));
        r.addProperty("acceptance_ratio", String.valueOf(answered == 0 ? 0 : Math.round(100.0 * accepted / answered)));
        r.addProperty("availability", "0".equals(s(d, "status")) ? "Available" : "Not available");
        r.addProperty("is_older", "0");
        r.addProperty("last_date", rows.isEmpty() ? "" : s(rows.get(0), "order_date"));
        r.add("order_list", toArray(rows));
        return r;
    }

    private JsonObject wallet(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        double total = 0, byDriver = 0, byAdmin = 0;
        String last = "";
        for (JsonObject e : store.where("payments", "driver_id", s(d, "driver_id"))) {
            total += num(e, "amount");
            if ("cash".equalsIgnoreCase(s(e, "payment_type"))) byDriver += num(e, "amount");
            else byAdmin += num(e, "amount");
            if (s(e, "date").compareTo(last) > 0) last = s(e, "date");
        }
        JsonObject r = ok();
        r.addProperty("total_amount", money(total));
        r.addProperty("taken_by_driver", money(byDriver));
        r.addProperty("taken_by_admin", money(byAdmin));
        r.addProperty("last_date", last);
        return r;
    }

    /** What the driver owes the admin: opening dues plus commission on cash he collected and has not settled. */
    private double adminDue(JsonObject d) {
        double due = num(d, "admin_due");
        for (JsonObject e : store.where("payments", "driver_id", s(d, "driver_id")))
            if ("cash".equalsIgnoreCase(s(e, "payment_type")) && !"1".equals(s(e, "settled"))) due += num(e, "admin_amount");
        return due;
    }

    private JsonObject adminTotal(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        JsonObject r = ok();
        r.addProperty("admin_amount", String.valueOf(Math.round(adminDue(d))));
        r.addProperty("max_admin_amount", String.valueOf(Math.round(num(d, "admin_max_amount"))));
        return r;
    }

    private JsonObject ratingOf(JsonObject d) {
        List<JsonObject> reviews = store.where("reviews", "driver_id", s(d, "driver_id"));
        double sum = 0;
        for (JsonObject r : reviews) sum += num(r, "rating");
        JsonObject o = new JsonObject();
        if (reviews.isEmpty()) o.add("total_rating", JsonNull.INSTANCE);
        else o.addProperty("total_rating", String.format(Locale.ENGLISH, "%.1f", sum / reviews.size()));
        o.addProperty("total_review", reviews.size());
        return o;
    }

    private JsonObject reviews(Map<String, String> p) {
        JsonObject d = driver(p);
        if (d == null) return noDriver();
        List<JsonObject> reviews = store.where("reviews", "driver_id", s(d, "driver_id"));
        newestFirst(reviews, "created");
        JsonArray list = new JsonArray();
        for (JsonObject r : reviews) {
            JsonObject u = store.user(s(r, "user_id")), row = new JsonObject();
            row.addProperty("review", s(r, "review"));
            row.addProperty("rating", s(r, "rating"));
            row.addProperty("user_name", s(u, "user_name"));
            row.addProperty("user_pic", s(u, "profile_pic"));
            row.addProperty("created", s(r, "created"));
            list.add(row);
        }
        JsonObject result = ratingOf(d);
        result.add("review_list", list);
        JsonObject o = ok();
        o.add("result", result);
        return o;
    }

    // ---- Distance Matrix --------------------------------------------------------------------

    /** Great-circle distance and a fixed average speed for every origin/destination pair. */
    JsonObject distanceMatrix(Map<String, String> p) {
        String[] origins = v(p, "origins").isEmpty() ? new String[0] : v(p, "origins").split("\\|");
        String[] dests = v(p, "destinations").isEmpty() ? new String[0] : v(p, "destinations").split("\\|");
        JsonObject r = new JsonObject();
        // Google's service answers with the addresses it resolved for each input, but here the
        // sent text is echoed back, only trimmed.
        r.add("destination_addresses", strings(dests));
        r.add("origin_addresses", strings(origins));
        JsonArray rows = new JsonArray();
        for (String origin : origins) {
            JsonArray elements = new JsonArray();
            for (String dest : dests) elements.add(element(latLng(origin), latLng(dest)));
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        r.add("rows", rows);
        r.addProperty("status", origins.length == 0 || dests.length == 0 ? "INVALID_REQUEST" : "OK");
        return r;
    }

    private static JsonArray strings(String[] items) {
        JsonArray a = new JsonArray();
        for (String x : items) a.add(x.trim());
        return a;
    }

    /**
     * Only "lat,lng" text is read here. An address or place ID, which Google's service would
     * geocode, gives null, and element turns that into a NOT_FOUND entry.
     */
    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject element(double[] from, double[] to) {
        JsonObject e = new JsonObject();
        if (from == null || to == null) {
            e.addProperty("status", "NOT_FOUND");
            return e;
        }
        // Google's service measures along roads for the requested travel mode and can take traffic
        // into account. Here no mode, units, avoid or departure_time field is read, so every pair
        // gets the great-circle length at one fixed speed.
        long metres = Math.round(Store.metres(from[0], from[1], to[0], to[1]));
        long seconds = Math.round(metres / Store.SPEED_M_PER_S);
        double miles = metres / 1609.344;
        JsonObject distance = new JsonObject(), duration = new JsonObject();
        // The text is always imperial: feet under 0.1 mi, one decimal under 10 mi, so 5000 m gives
        // "3.1 mi". Google's service picks metric or imperial from the units parameter or the
        // origin's region. In both, the numeric value is in metres.
        distance.addProperty("text", miles < 0.1 ? Math.round(metres * 3.28084) + " ft"
                : miles < 10 ? String.format(Locale.ENGLISH, "%.1f mi", miles) : Math.round(miles) + " mi");
        distance.addProperty("value", metres);
        duration.addProperty("text", durationText(seconds));
        duration.addProperty("value", seconds);
        e.add("distance", distance);
        e.add("duration", duration);
        e.addProperty("status", "OK");
        return e;
    }

    static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        long days = minutes / 1440, hours = minutes % 1440 / 60, mins = minutes % 60;
        if (days > 0) return unit(days, "day") + (hours > 0 ? " " + unit(hours, "hour") : "");
        if (hours > 0) return unit(hours, "hour") + (mins > 0 ? " " + unit(mins, "min") : "");
        return unit(mins, "min");
    }

    private static String unit(long n, String word) { return n + " " + word + (n == 1 ? "" : "s"); }
}
