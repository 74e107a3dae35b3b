/*
 * Stand-in for the shop's server, which cannot be had here. It serves the API the app calls at
 * App.SERVER_URL from 127.0.0.1 on a free port, over state it keeps in memory (users, SMS codes,
 * tokens, addresses, work places, menus, categories, products with stock, orders), seeded with
 * plain data. SMS codes are "sent" by printing them, and lastCode() lets the code that started the
 * server read them. The bank it hands out is a plain stand-in page that takes no payment, and every
 * image URL gets the same placeholder PNG.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

    private static final String API = "/api/v1/";

    private final HttpServer http;
    private final Random random = new Random();
    private final Map<String, JSONObject> users = new LinkedHashMap<>();     // by mobile
    private final Map<String, String> codes = new HashMap<>();              // mobile -> SMS code
    private final Map<String, String> tokens = new HashMap<>();             // token -> mobile
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, JSONObject> lastBodies = new HashMap<>();
    private final JSONArray addresses = new JSONArray();
    private final JSONArray workPlaces = new JSONArray();
    private final JSONArray menus = new JSONArray();
    private final JSONArray categories = new JSONArray();

    public ShopServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        try {
            seed();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public ShopServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The API's base URL, to be set as App.SERVER_URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    /** The last SMS code "sent" to this mobile, or null. */
    public synchronized String lastCode(String mobile) {
        return codes.get(mobile);
    }

    /** The stored user with this mobile, or null. */
    public synchronized JSONObject user(String mobile) {
        return users.get(mobile);
    }

    /** The JSON body of the last request to this API path (such as "order"), or null. */
    public synchronized JSONObject lastBody(String path) {
        return lastBodies.get(path);
    }

    // ---- seed data -------------------------------------------------------------------------

    private void seed() throws JSONException {
        String[] addressNames = {"عمومی", "ساختمان مرکزی", "شعبه شرق"};
        for (int i = 0; i < addressNames.length; i++)
            addresses.put(new JSONObject().put("id", i + 1).put("name", addressNames[i]));
        String[] places = {"-", "بدون محل فعالیت", "دفتر مرکزی", "انبار"};
        for (int i = 0; i < places.length; i++)
            workPlaces.put(new JSONObject().put("id", i).put("title", places[i]));
        String[] menuTitles = {"فروشگاه", "کمک نقدی", "شارژ", "داوطلبان"};
        for (int i = 0; i < menuTitles.length; i++)
            menus.put(new JSONObject().put("id", i + 1).put("title", menuTitles[i]).put("image", image("menu" + (i + 1))));
        String[] categoryTitles = {"پوشاک", "کتاب", "خوراکی"};
        for (int i = 0; i < categoryTitles.length; i++)
            categories.put(new JSONObject().put("id", i + 1).put("title", categoryTitles[i]).put("image", image("category" + (i + 1))));

        addProduct(1, 1, "پیراهن", "پیراهن نخی", 120000, 0, 10, null);
        addProduct(2, 2, "کتاب داستان", "داستان کوتاه", 50000, 20, 5, null);
        addProduct(3, 1, "تابلو سفارشی", "تابلو با اندازه دلخواه", 300000, 0, 3, new JSONArray()
                .put(new JSONObject().put("title", "عرض").put("min", 20).put("max", 100)));
        addProduct(4, 3, "عسل", "عسل طبیعی", 90000, 0, 1, null);

        addUser("09120000001", "مریم احمدی", "maryam@example.com", "تهران، خیابان آزادی", "1234567890", "1", "1", "1");
        addUser("09120000003", "علی رضایی", "ali@example.com", null, null, "2", "2", "3");
        addUser("09120000000", "کاربر غیرفعال", "inactive@example.com", "تهران", "1111122222", "1", "1", "0");

        JSONObject sent = newOrder("09120000001", "3");
        sent.getJSONArray("products").put(orderLine(products.get(2), 1));
        sent.put("total_price", "40000");
    }

    private void addProduct(int id, int category, String title, String description, int price, int discount,
                            int number, JSONArray features) throws JSONException {
        JSONObject p = new JSONObject().put("id", id).put("category_id", category).put("title", title)
                .put("description", description).put("price", "" + price).put("discount_percent", discount)
                .put("number", "" + number).put("image_url", image("product" + id))
                .put("banner_url", image("banner" + id))
                .put("images", new JSONArray().put(new JSONObject().put("id", 1).put("image", image("gallery" + id))))
                .put("is_custom_product", features == null ? 0 : 1)
                .put("feature_products", features == null ? new JSONArray() : features);
        products.put(id, p);
    }

    private void addUser(String mobile, String name, String email, String address, String postcode,
                         String addressId, String workPlaceId, String status) throws JSONException {
        users.put(mobile, new JSONObject().put("name", name).put("email", email).put("mobile", mobile)
                .put("address", address == null ? JSONObject.NULL : address)
                .put("postcode", postcode == null ? JSONObject.NULL : postcode)
                .put("address_id", addressId).put("work_place_id", workPlaceId).put("status", status)
                .put("password", "123456"));
    }

    private String image(String name) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/images/" + name + ".png";
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private static class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply message(int status, String message) throws JSONException {
        return new Reply(status, new JSONObject().put("message", message));
    }

    private static Reply fieldErrors(JSONObject errors) throws JSONException {
        return new Reply(422, new JSONObject().put("message", "").put("errors", errors));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status;
        try {
            if (path.startsWith("/images/")) {
                out = PLACEHOLDER_PNG;
                type = "image/png";
                status = 200;
            } else if (path.equals("/bank")) {
                out = ("<html><body><h1>Stand-in bank page</h1><p>This page takes no payment: "
                        + "the order stays unpaid.</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
                status = 200;
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Reply r;
                synchronized (this) {
                    String route = path.startsWith(API) ? path.substring(API.length()) : path;
                    JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                    lastBodies.put(route, json);
                    r = route(ex.getRequestMethod(), route, query(ex.getRequestURI().getRawQuery()), json,
                            ex.getRequestHeaders().getFirst("Authorization"));
                }
                status = r.status;
                out = r.body.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = "{\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null ? null : v.get(0);
    }

    private Reply route(String method, String route, Map<String, List<String>> q, JSONObject body, String auth)
            throws JSONException {
        switch (route) {
            case "send-sms":
                return sendSms(body);
            case "auth/login":
                return login(body);
            case "auth/register":
                return register(body);
            case "auth/forget-password-email":
                return forgetPassword(body);
            case "addresses":
                return ok(new JSONObject().put("data", addresses));
            case "work-places":
                return ok(new JSONObject().put("data", workPlaces));
        }

        String mobile = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (mobile == null) return message(401, "Unauthenticated.");
        JSONObject user = users.get(mobile);
        String[] parts = route.split("/");

        if (route.equals("me")) return ok(new JSONObject().put("data", publicUser(user, true)));
        if (route.equals("menus")) return ok(new JSONObject().put("data", new JSONObject().put("data", menus)));
        if (route.equals("categories")) return ok(new JSONObject().put("data", categories));
        if (route.equals("products")) return productList(first(q, "category_id"), first(q, "search"));
        if (route.equals("products/shows")) return productsShow(q.get("ids[]"));
        if (parts[0].equals("products") && parts.length == 2) return product(parts[1]);
        if (route.equals("order") && method.equals("POST")) return placeOrder(user, mobile, body);
        if (route.equals("cash")) return bankUrl(body.optString("price"));
        if (parts[0].equals("reorders") && parts.length == 2) return reorder(mobile, parts[1]);
        if (route.equals("orders")) return orderList(mobile);
        if (parts[0].equals("orders") && parts.length == 2) return orderDetails(mobile, parts[1]);
        if (route.equals("order/confirmed")) return awaitingConfirmation(mobile);
        if (parts.length == 3 && route.startsWith("order/confirmed/")) return confirm(mobile, parts[2]);
        if (route.equals("config-description")) {
            user.put("fire_base_token", body.optString("fire_base_token"));
            return ok(new JSONObject().put("data", body));
        }
        if (route.equals("profile/update") && method.equals("PUT")) return updateProfile(user, mobile, body);
        if (route.equals("profile/password")) return changePassword(user, body);
        return message(404, "not found");
    }

    // ---- auth ----------------------------------------------------------------------------------

    private Reply sendSms(JSONObject body) throws JSONException {
        String mobile = body.optString("mobile");
        boolean known = users.containsKey(mobile);
        if (body.optString("auth_type").equals("login") && !known)
            return message(404, "user not exists, please register");
        if (body.optString("auth_type").equals("register") && known)
            return message(200, "user already exists");
        String code = String.valueOf(10000 + random.nextInt(90000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return message(200, "sms send successfully");
    }

    private boolean takeCode(String mobile, String code) {
        if (code == null || !code.equals(codes.get(mobile))) return false;
        codes.remove(mobile);
        return true;
    }

    private String newToken(String mobile) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, mobile);
        return token;
    }

    private Reply login(JSONObject body) throws JSONException {
        String mobile = body.optString("mobile");
        if (!users.containsKey(mobile) || !takeCode(mobile, body.optString("verify_code")))
            return new Reply(422, new JSONObject().put("error", "کد تایید نادرست است"));
        return ok(new JSONObject().put("token", newToken(mobile)).put("user", publicUser(users.get(mobile), false)));
    }

    private JSONObject publicUser(JSONObject user, boolean withWorkPlace) throws JSONException {
        JSONObject u = new JSONObject();
        for (String key : new String[]{"name", "email", "mobile", "address", "postcode", "status", "address_id"})
            u.put(key, user.get(key));
        if (withWorkPlace) u.put("work_place_id", user.get("work_place_id"));
        return u;
    }

    private static void require(JSONObject errors, boolean valid, String field, String message) throws JSONException {
        if (!valid && !errors.has(field)) errors.put(field, new JSONArray().put(message));
    }

    private static boolean digits(String value, int length) {
        return value != null && value.matches("\\d{" + length + "}");
    }

    /** Field rules shared by sign-up and profile update; employees give no address or postcode. */
    private void checkProfile(JSONObject errors, JSONObject body, boolean employee) throws JSONException {
        require(errors, !body.optString("name").trim().isEmpty(), "name", "نام الزامی است");
        require(errors, body.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "email", "ایمیل معتبر نیست");
        require(errors, body.optString("mobile").matches("09\\d{9}"), "mobile", "شماره موبایل معتبر نیست");
        if (!employee) {
            require(errors, !body.optString("address").trim().isEmpty(), "address", "آدرس الزامی است");
            require(errors, digits(body.optString("postcode"), 10), "postcode", "کد پستی باید ۱۰ رقم باشد");
        }
    }

    private Reply register(JSONObject body) throws JSONException {
        boolean employee = body.optBoolean("is_employee");
        JSONObject errors = new JSONObject();
        checkProfile(errors, body, employee);
        if (employee) {
            require(errors, digits(body.optString("national_code"), 10), "national_code", "کد ملی باید ۱۰ رقم باشد");
            require(errors, body.optInt("work_place_id") > 1 && body.optInt("work_place_id") < workPlaces.length(),
                    "work_place_id", "محل فعالیت را انتخاب کنید");
            require(errors, body.optInt("address_id") > 0, "address_id", "آدرس را انتخاب کنید");
        }
        if (errors.length() > 0) return fieldErrors(errors);
        String mobile = body.getString("mobile");
        if (!takeCode(mobile, body.optString("verify_code")))
            return ok(new JSONObject().put("error", "کد تایید نادرست است"));
        addUser(mobile, body.getString("name"), body.getString("email"), employee ? null : body.getString("address"),
                employee ? null : body.getString("postcode"), "" + body.get("address_id"),
                "" + body.optInt("work_place_id"), employee ? "2" : "1");
        return ok(new JSONObject().put("message", "user registered").put("token", newToken(mobile)));
    }

    private Reply forgetPassword(JSONObject body) throws JSONException {
        for (JSONObject u : users.values())
            if (u.getString("email").equalsIgnoreCase(body.optString("email")))
                return message(200, "لینک بازیابی رمز عبور به ایمیل شما فرستاده شد");
        return fieldErrors(new JSONObject().put("email", new JSONArray().put("کاربری با این ایمیل یافت نشد")));
    }

    private Reply updateProfile(JSONObject user, String mobile, JSONObject body) throws JSONException {
        String status = user.getString("status");
        boolean employee = status.equals("2") || status.equals("3");
        JSONObject errors = new JSONObject();
        checkProfile(errors, body, employee);
        String newMobile = body.optString("mobile");
        require(errors, newMobile.equals(mobile) || !users.containsKey(newMobile), "mobile", "این شماره قبلا ثبت شده است");
        if (errors.length() > 0) return fieldErrors(errors);
        for (String key : new String[]{"name", "email", "mobile", "address", "postcode"})
            user.put(key, body.getString(key));
        user.put("address_id", "" + body.get("address_id")).put("work_place_id", "" + body.get("work_place_id"));
        if (!newMobile.equals(mobile)) {
            users.remove(mobile);
            users.put(newMobile, user);
            tokens.replaceAll((t, m) -> m.equals(mobile) ? newMobile : m);
            for (JSONObject o : orders) if (o.getString("mobile").equals(mobile)) o.put("mobile", newMobile);
        }
        return message(200, "اطلاعات ویرایش شد");
    }

    private Reply changePassword(JSONObject user, JSONObject body) throws JSONException {
        String password = body.optString("password");
        JSONObject errors = new JSONObject();
        require(errors, password.length() >= 6, "password", "رمز عبور باید دست کم ۶ نویسه باشد");
        require(errors, password.equals(body.optString("password_confirmation")), "password", "تکرار رمز عبور یکسان نیست");
        if (errors.length() > 0) return fieldErrors(errors);
        if (!user.getString("password").equals(body.optString("old_password")))
            return message(403, "رمز عبور فعلی نادرست است");
        user.put("password", password);
        return message(200, "رمز عبور تغییر کرد");
    }

    // ---- products --------------------------------------------------------------------------

    private static int finalPrice(JSONObject p) throws JSONException {
        int price = Integer.parseInt(p.getString("price"));
        return price - price * p.getInt("discount_percent") / 100;
    }

    /** The product as the app reads it; discounted_price is left out or null when there is none. */
    private static JSONObject productJson(JSONObject p, boolean nullDiscount) throws JSONException {
        JSONObject out = new JSONObject(p.toString());
        if (p.getInt("discount_percent") > 0) out.put("discounted_price", "" + finalPrice(p));
        else if (nullDiscount) out.put("discounted_price", JSONObject.NULL);
        return out;
    }

    private Reply productList(String category, String search) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject p : products.values()) {
            boolean inCategory = category == null || category.equals("0") || category.equals("" + p.getInt("category_id"));
            boolean matches = search == null || p.getString("title").contains(search);
            if (inCategory && matches) data.put(productJson(p, false));
        }
        return ok(new JSONObject().put("data", data));
    }

    private Reply productsShow(List<String> ids) throws JSONException {
        JSONArray data = new JSONArray();
        if (ids != null)
            for (String id : ids) {
                JSONObject p = products.get(Integer.valueOf(id));
                if (p != null) data.put(productJson(p, true));
            }
        return ok(data);
    }

    private Reply product(String id) throws JSONException {
        JSONObject p = id.matches("\\d+") ? products.get(Integer.valueOf(id)) : null;
        return p == null ? message(404, "not found") : ok(productJson(p, false));
    }

    // ---- orders ----------------------------------------------------------------------------

    private JSONObject newOrder(String mobile, String statusPayment) throws JSONException {
        JSONObject o = new JSONObject().put("id", orders.size() + 1).put("mobile", mobile)
                .put("tracking_code", "" + (100000 + random.nextInt(900000))).put("date", LocalDate.now().toString())
                .put("status_payment", statusPayment).put("confirmed", false).put("products", new JSONArray());
        orders.add(o);
        return o;
    }

    private static JSONObject orderLine(JSONObject p, int count) throws JSONException {
        return new JSONObject().put("title", p.getString("title")).put("image", p.getString("image_url"))
                .put("pivot", new JSONObject().put("price", "" + finalPrice(p)).put("count", "" + count));
    }

    private Reply placeOrder(JSONObject user, String mobile, JSONObject body) throws JSONException {
        if (user.getString("status").equals("0")) return message(403, "حساب کاربری غیر فعال است");
        JSONObject errors = new JSONObject();
        // Employees (status 2 and 3) receive orders at their work place, so they give no address.
        if (user.getString("status").equals("1")) {
            require(errors, !body.optString("address").trim().isEmpty() && !body.optString("address").equals("null"),
                    "address", "آدرس الزامی است");
            require(errors, digits(body.optString("postcode"), 10), "postcode", "کد پستی باید ۱۰ رقم باشد");
        }
        JSONArray lines = body.optJSONArray("product_id");
        require(errors, lines != null && lines.length() > 0, "product_id", "سبد خالی است");
        if (errors.length() > 0) return fieldErrors(errors);

        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject p = products.get(line.getInt("id"));
            if (p == null) return message(404, "not found");
            if (line.getInt("count") > Integer.parseInt(p.getString("number")))
                return message(509, "موجودی کافی نیست");
        }
        boolean salary = body.optString("type_payment").equals("1");
        JSONObject order = newOrder(mobile, salary ? "2" : "1");
        int total = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject p = products.get(line.getInt("id"));
            int count = line.getInt("count");
            p.put("number", "" + (Integer.parseInt(p.getString("number")) - count));
            order.getJSONArray("products").put(orderLine(p, count));
            total += finalPrice(p) * count;
        }
        order.put("total_price", "" + total);
        return ok(new JSONObject().put("success", true)
                .put("data", new JSONObject().put("id", order.getInt("id")).put("total", "" + total)));
    }

    private Reply bankUrl(String amount) throws JSONException {
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/bank?amount=" + amount;
        return ok(new JSONObject().put("success", true).put("url", url));
    }

    private JSONObject findOrder(String mobile, String id) throws JSONException {
        for (JSONObject o : orders)
            if (("" + o.getInt("id")).equals(id) && o.getString("mobile").equals(mobile)) return o;
        return null;
    }

    private Reply reorder(String mobile, String id) throws JSONException {
        JSONObject o = findOrder(mobile, id);
        if (o == null) return message(404, "not found");
        if (!o.getString("status_payment").equals("1")) return message(422, "این سفارش پرداخت شده است");
        return bankUrl(o.getString("total_price"));
    }

    private Reply orderList(String mobile) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject o : orders)
            if (o.getString("mobile").equals(mobile))
                data.put(new JSONObject().put("id", o.getInt("id")).put("tracking_code", o.getString("tracking_code"))
                        .put("date", o.getString("date")).put("total_price", o.getString("total_price"))
                        .put("status_payment", o.getString("status_payment")));
        return ok(new JSONObject().put("data", new JSONObject().put("data", data)));
    }

    private Reply orderDetails(String mobile, String id) throws JSONException {
        JSONObject o = findOrder(mobile, id);
        if (o == null) return message(404, "not found");
        return ok(new JSONObject().put("data", new JSONObject().put("products", o.getJSONArray("products"))));
    }

    private Reply awaitingConfirmation(String mobile) throws JSONException {
        for (JSONObject o : orders)
            if (o.getString("mobile").equals(mobile) && o.getString("status_payment").equals("3") && !o.getBoolean("confirmed"))
                return ok(new JSONObject().put("data", new JSONObject().put("id", o.getInt("id"))
                        .put("tracking_code", o.getString("tracking_code")).put("total", o.getString("total_price"))));
        return ok(new JSONObject().put("data", JSONObject.NULL));
    }

    private Reply confirm(String mobile, String id) throws JSONException {
        JSONObject o = findOrder(mobile, id);
        if (o == null) return message(404, "not found");
        o.put("confirmed", true);
        return ok(new JSONObject().put("data", true));
    }

    // ---- placeholder image -------------------------------------------------------------------

    /** A 64 x 64 solid grey PNG, built once. */
    private static final byte[] PLACEHOLDER_PNG = placeholderPng();

    private static byte[] placeholderPng() {
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size * 3; x++) raw[i++] = (byte) 0x9E;
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length];
        int compressed = deflater.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header, header.length);
        chunk(png, "IDAT", buf, compressed);
        chunk(png, "IEND", new byte[0], 0);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data, int length) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(new byte[]{(byte) (length >>> 24), (byte) (length >>> 16), (byte) (length >>> 8), (byte) length});
        out.writeBytes(t);
        out.write(data, 0, length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data, 0, length);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
