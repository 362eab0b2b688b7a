/*
 * Stand-in for the app's REST backend (and the Google Distance Matrix web service):
 * the in-memory state, loaded from the plain data file seed.json, with lookups and the
 * figures computed from the stored records (fares, invoices, commission, distances).
 */
package com.ps.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Store {
    /** Fixed average road speed used for every duration: 10 m/s = 36 km/h. */
    static final double SPEED_M_PER_S = 10.0;
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    final JsonObject root;
    private final Map<String, String> otps = new HashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    Store(JsonObject root) { this.root = root; }

    /** Reads the seed file: -Dlorry.seed, else stubs/backend/seed.json in the working dir, the class dir or a parent. */
    static Store load() throws IOException {
        File seed = null;
        String prop = System.getProperty("lorry.seed");
        if (prop != null && !prop.trim().isEmpty()) seed = new File(prop);
        List<File> starts = new ArrayList<File>();
        starts.add(new File("").getAbsoluteFile());
        try {   // also look upwards from where these classes were loaded (e.g. <repo>/target/test-classes)
            starts.add(new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) { }
        for (File start : starts)
            for (File dir = start; seed == null && dir != null; dir = dir.getParentFile()) {
                File f = new File(dir, "stubs/backend/seed.json");
                if (f.isFile()) seed = f;
            }
        if (seed == null && new File("seed.json").isFile()) seed = new File("seed.json");
        if (seed == null || !seed.isFile()) throw new IOException("seed.json not found (set -Dlorry.seed=<path>)");
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        Store store = new Store(JsonParser.parseString(text).getAsJsonObject());
        for (JsonElement t : store.list("trips")) {            // each shared order knows its trip
            if (!t.getAsJsonObject().has("order_list")) t.getAsJsonObject().add("order_list", new JsonArray());
            for (JsonElement o : t.getAsJsonObject().getAsJsonArray("order_list"))
                o.getAsJsonObject().addProperty("trip_id", s(t.getAsJsonObject(), "trip_id"));
        }
        for (JsonElement d : store.list("drivers")) {       // unverified drivers start with a pending OTP
            JsonObject driver = d.getAsJsonObject();
            if (!"1".equals(s(driver, "is_verified")) && !s(driver, "otp").isEmpty())
                store.otps.put(phoneKey(s(driver, "phone")), s(driver, "otp"));
        }
        return store;
    }

    // ---- plain access -------------------------------------------------------------------

    static String s(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(JsonObject o, String key) {
        try { return Double.parseDouble(s(o, key).trim()); } catch (NumberFormatException e) { return 0; }
    }

    JsonArray list(String name) {
        if (!root.has(name)) root.add(name, new JsonArray());
        return root.getAsJsonArray(name);
    }

    List<JsonObject> where(String listName, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : list(listName))
            if (value.equals(s(e.getAsJsonObject(), key))) out.add(e.getAsJsonObject());
        return out;
    }

    public JsonObject find(String listName, String key, String value) {
        List<JsonObject> all = where(listName, key, value);
        return all.isEmpty() ? null : all.get(0);
    }

    JsonObject settings() { return root.getAsJsonObject("settings"); }

    JsonObject copy(JsonObject o) { return o == null ? null : o.deepCopy(); }

    /** Next free numeric id in a list (ids are kept as text). */
    String nextId(String listName, String key) {
        long max = 0;
        for (JsonElement e : list(listName)) {
            try { max = Math.max(max, Long.parseLong(s(e.getAsJsonObject(), key))); } catch (NumberFormatException ignored) { }
        }
        return String.valueOf(max + 1);
    }

    // ---- drivers and OTPs ---------------------------------------------------------------

    /** Phone numbers are compared by their digits without leading zeros ("01012345678" = "1012345678"). */
    static String phoneKey(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        return digits.replaceFirst("^0+", "");
    }

    JsonObject driverById(String id) { return find("drivers", "driver_id", id); }

    JsonObject driverByPhone(String phone) {
        String key = phoneKey(phone);
        if (key.isEmpty()) return null;
        for (JsonElement e : list("drivers"))
            if (key.equals(phoneKey(s(e.getAsJsonObject(), "phone")))) return e.getAsJsonObject();
        return null;
    }

    JsonObject driverByEmail(String email) {
        for (JsonElement e : list("drivers"))
            if (!email.trim().isEmpty() && email.trim().equalsIgnoreCase(s(e.getAsJsonObject(), "email"))) return e.getAsJsonObject();
        return null;
    }

    /** Issues a new 4-digit OTP to the driver's phone; the log line stands in for the SMS. */
    String issueOtp(JsonObject driver) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        driver.addProperty("otp", otp);
        otps.put(phoneKey(s(driver, "phone")), otp);
        System.out.println("OTP for " + s(driver, "phone") + ": " + otp);
        return otp;
    }

    public String otpFor(String phone) { return otps.get(phoneKey(phone)); }

    // ---- orders and trips ---------------------------------------------------------------

    JsonObject user(String id) { return find("users", "user_id", id); }

    JsonObject order(String id) { return find("orders", "order_id", id); }

    public JsonObject trip(String id) { return find("trips", "trip_id", id); }

    /** The trip holding a shared order, or null. */
    JsonObject tripOfShareOrder(String orderId) {
        for (JsonElement t : list("trips"))
            if (shareOrder(t.getAsJsonObject(), orderId) != null) return t.getAsJsonObject();
        return null;
    }

    static JsonObject shareOrder(JsonObject trip, String orderId) {
        if (trip == null || !trip.has("order_list")) return null;
        for (JsonElement e : trip.getAsJsonArray("order_list"))
            if (orderId.equals(s(e.getAsJsonObject(), "order_id"))) return e.getAsJsonObject();
        return null;
    }

    /** A single order or a shared (trip) order by id. */
    public JsonObject anyOrder(String orderId) {
        JsonObject o = order(orderId);
        return o != null ? o : shareOrder(tripOfShareOrder(orderId), orderId);
    }

    // ---- figures ------------------------------------------------------------------------

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000, p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * r * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    static double orderMetres(JsonObject o) {
        return metres(num(o, "source_lat"), num(o, "source_long"), num(o, "dest_lat"), num(o, "dest_long"));
    }

    /** Money/figure text: at most two decimals, no trailing zeros. */
    static String money(double v) {
        double r = Math.round(v * 100) / 100.0;
        return r == Math.rint(r) ? String.valueOf((long) r) : String.valueOf(r);
    }

    /** Fare before tax for a distance and a time, using the seed's tariff. */
    double fare(double km, double minutes) {
        JsonObject t = settings();
        return num(t, "base_fare") + km * num(t, "per_km") + minutes * num(t, "per_min");
    }

    /** Estimate shown with a request: tariff at the fixed speed, tax included, whole pounds. */
    String estFare(JsonObject o) {
        double m = orderMetres(o);
        double withTax = fare(m / 1000, m / SPEED_M_PER_S / 60) * (1 + num(settings(), "tax_percent") / 100);
        return String.valueOf(Math.round(withTax));
    }

    /** Invoice of a completed single order, computed from its route and its start/end times. */
    JsonObject invoice(JsonObject o) {
        JsonObject t = settings();
        double km = Math.round(orderMetres(o) / 10) / 100.0;
        long minutes = Math.round(orderMetres(o) / SPEED_M_PER_S / 60);
        Date start = parse(s(o, "start_time")), end = parse(s(o, "end_time"));
        if (start != null && end != null) minutes = (end.getTime() - start.getTime()) / 60000;
        minutes = Math.max(1, minutes);
        double rideFare = fare(km, minutes);
        double tax = rideFare * num(t, "tax_percent") / 100;
        JsonObject inv = new JsonObject();
        inv.addProperty("payment_status", s(o, "payment_status").isEmpty() ? "0" : s(o, "payment_status"));
        inv.addProperty("base_fare", money(num(t, "base_fare")));
        inv.addProperty("ride_distance", money(km));
        inv.addProperty("ride_distance_amount", money(km * num(t, "per_km")));
        inv.addProperty("ride_time", String.valueOf(minutes));
        inv.addProperty("ride_fare", money(rideFare));
        inv.addProperty("tax", money(tax));
        inv.addProperty("total_amount", String.valueOf(Math.round(rideFare + tax)));
        inv.addProperty("start_time", s(o, "start_time"));
        inv.addProperty("end_time", s(o, "end_time"));
        return inv;
    }

    /** Amount a customer owes for an order: invoice total (single) or box amount (shared). */
    double orderTotal(JsonObject o) {
        return o.has("trip_id") ? boxAmount(o) : num(invoice(o), "total_amount");
    }

    /** Shared order: boxes times the trip's box price. */
    double boxAmount(JsonObject shareOrder) {
        return num(shareOrder, "box_count") * num(trip(s(shareOrder, "trip_id")), "box_unit_price");
    }

    double adminShare(double amount) {
        return Math.round(amount * num(settings(), "commission_percent")) / 100.0;
    }

    // ---- time ---------------------------------------------------------------------------

    static String now(String timezone) {
        SimpleDateFormat f = new SimpleDateFormat(DATE_TIME, Locale.ENGLISH);
        f.setTimeZone(timezone == null || timezone.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
        return f.format(new Date());
    }

    static Date parse(String dateTime) {
        try { return new SimpleDateFormat(DATE_TIME, Locale.ENGLISH).parse(dateTime); } catch (ParseException e) { return null; }
    }
}
