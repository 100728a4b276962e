package com.dorvilia.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which can't be had here. It serves on loopback, at the ports the
 * app names, the city list, each city's hotels with nightly rates and free rooms for the stay,
 * photos, reservations over HTTPS and payment charges, from the data in stubs/backend-data.json,
 * and books rooms in memory. start() also points the app's server setting at it.
 */
public class Backend {

    static final String HOST = "localhost";
    private static final char[] KEY_PASSWORD = "dorvilia".toCharArray();
    private static final List<String> CHANNELS = Arrays.asList("alipay", "wx", "upacp");
    private static final String[] CARD_FIELDS = {"CardNumber", "HolderName", "CVV", "ExpYear",
            "ExpMonth", "IdType", "IdNum"};
    private static final String FAILED = "对不起，提交订单时出了错误";

    private final JSONObject mData;
    private final Map<String, Map<LocalDate, Integer>> mBooked = new HashMap<>();
    private final List<HttpServer> mServers = new ArrayList<>();
    private final AtomicInteger mCharges = new AtomicInteger();

    private interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    private Backend(JSONObject data) {
        mData = data;
    }

    public static Backend start() throws Exception {
        Backend backend = new Backend(new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8)));
        HttpServer http = backend.serve(HttpServer.create(new InetSocketAddress(HOST, 2020), 0));
        backend.route(http, "/citylist", backend::cityList);
        backend.route(http, "/list/", backend::list);
        backend.route(http, "/hotel/", backend::hotel);
        backend.route(http, "/images/", backend::image);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 886), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        backend.route(backend.serve(https), "/reserve/", backend::reserve);
        backend.route(backend.serve(HttpServer.create(new InetSocketAddress(HOST, 8010), 0)),
                "/pay", backend::pay);
        for (HttpServer server : backend.mServers) {
            server.start();
        }
        System.setProperty("dorvilia.host", HOST);
        return backend;
    }

    public void stop() {
        for (HttpServer server : mServers) {
            server.stop(0);
        }
    }

    private HttpServer serve(HttpServer server) {
        mServers.add(server);
        return server;
    }

    private void route(HttpServer server, String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                route.handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "application/json",
                        new JSONObject().toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private void cityList(HttpExchange exchange) throws Exception {
        JSONArray list = new JSONArray();
        list.put(new JSONObject().put("name-en", "Greetings")
                .put("image_id", mData.getString("greeting_image_id")));
        LocalDate today = LocalDate.now();
        list.put(new JSONObject().put("name-en", "SETUP").put("today", today.toString())
                .put("tomorrow", today.plusDays(1).toString()));
        JSONArray cities = mData.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = new JSONObject(cities.getJSONObject(i).toString());
            city.remove("hotels");
            list.put(city);
        }
        sendJson(exchange, list);
    }

    /** /list/{city}/{checkin}/{checkout}: the city's hotels for that stay. */
    private void list(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONArray hotels = new JSONArray();
        JSONObject city = city(path[2]);
        if (city != null) {
            List<LocalDate> nights = path.length > 4 ? nights(path[3], path[4]) : null;
            JSONArray all = city.getJSONArray("hotels");
            for (int i = 0; i < all.length(); i++) {
                hotels.put(forStay(path[2], all.getJSONObject(i), nights));
            }
        }
        sendJson(exchange, hotels);
    }

    /** /hotel/{city}/{id}/{checkin}/{checkout}: that hotel for that stay, in an array of one. */
    private void hotel(HttpExchange exchange) throws Exception {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JSONArray hotels = new JSONArray();
        JSONObject hotel = hotel(path[2], path[3]);
        if (hotel != null) {
            hotels.put(forStay(path[2], hotel, path.length > 5 ? nights(path[4], path[5]) : null));
        }
        sendJson(exchange, hotels);
    }

    /** /images/{city}/{id}.jpg: a plain JPEG of one colour made from the id; 404 for a photo the data doesn't name. */
    private void image(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(path.lastIndexOf('/') + 1).replace(".jpg", "");
        if (!hasPhoto(id)) {
            send(exchange, 404, "text/plain", ("no photo " + id).getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[320 * 180];
        Arrays.fill(pixels, java.awt.Color.HSBtoRGB((id.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        image.setRGB(0, 0, 320, 180, pixels, 0, 320);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        send(exchange, 200, "image/jpeg", jpeg.toByteArray());
    }

    private synchronized void reserve(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(body(exchange));
        String cityName = request.optString("city");
        JSONObject hotel = hotel(cityName, request.optString("HotelId"));
        List<LocalDate> nights = nights(request.optString("ArrivalDate"), request.optString("DepartureDate"));
        String reason = null;
        if (hotel == null) {
            reason = "找不到该酒店";
        } else if (nights == null) {
            reason = "入住和离店日期无效，离店日期须晚于入住日期";
        } else if (roomsAvail(cityName, hotel, nights) <= 0) {
            reason = "所选日期已无空房";
        } else if (blank(request, "Name") || blank(request, "Mobile")) {
            reason = "入住人姓名和手机号码不能为空，请填写后重新提交";
        } else if (hotel.getBoolean("needs_guarantee") && blank(request, CARD_FIELDS)) {
            reason = "该酒店需要信用卡担保，请填写完整的信用卡和证件信息";
        } else if (request.optInt("TotalPrice", -1) != total(hotel, nights)) {
            reason = "总价与每晚房价之和不符";
        }
        JSONObject answer = new JSONObject();
        if (reason == null) {
            Map<LocalDate, Integer> booked = booked(cityName, hotel);
            for (LocalDate night : nights) {
                booked.merge(night, 1, Integer::sum);
            }
            answer.put("Success", true).put("ArrivalDate", request.getString("ArrivalDate"))
                    .put("DepartureDate", request.getString("DepartureDate"))
                    .put("TotalPrice", total(hotel, nights));
        } else {
            answer.put("Success", false).put("Description", FAILED).put("ElongCode", reason);
        }
        sendJson(exchange, answer);
    }

    /** /pay: a charge for a known channel and an amount above zero. */
    private void pay(HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(body(exchange));
        String channel = request.optString("channel");
        int amount = request.optInt("amount");
        if (!CHANNELS.contains(channel) || amount <= 0) {
            send(exchange, 400, "application/json", new JSONObject()
                    .put("error", "unknown channel or amount not above zero").toString()
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendJson(exchange, new JSONObject().put("id", "ch_" + mCharges.incrementAndGet())
                .put("object", "charge").put("channel", channel).put("amount", amount)
                .put("created", System.currentTimeMillis() / 1000));
    }

    private boolean hasPhoto(String id) throws Exception {
        if (mData.getString("greeting_image_id").equals(id)) {
            return true;
        }
        JSONArray cities = mData.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            JSONArray hotels = cities.getJSONObject(i).getJSONArray("hotels");
            for (int j = 0; j < hotels.length(); j++) {
                JSONArray images = hotels.getJSONObject(j).getJSONArray("images");
                for (int k = 0; k < images.length(); k++) {
                    if (images.getString(k).equals(id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private JSONObject city(String name) throws Exception {
        JSONArray cities = mData.getJSONArray("cities");
        for (int i = 0; i < cities.length(); i++) {
            if (cities.getJSONObject(i).getString("name-en").equals(name)) {
                return cities.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject hotel(String cityName, String id) throws Exception {
        JSONObject city = city(cityName);
        if (city != null) {
            JSONArray hotels = city.getJSONArray("hotels");
            for (int i = 0; i < hotels.length(); i++) {
                if (hotels.getJSONObject(i).getString("_id").equals(id)) {
                    return hotels.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The nights of a stay, or null when a date doesn't parse or checkout isn't after checkin. */
    private static List<LocalDate> nights(String checkin, String checkout) {
        try {
            List<LocalDate> nights = new ArrayList<>();
            LocalDate out = LocalDate.parse(checkout);
            for (LocalDate night = LocalDate.parse(checkin); night.isBefore(out); night = night.plusDays(1)) {
                nights.add(night);
            }
            return nights.isEmpty() ? null : nights;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The hotel as the app reads it: its rate for each night and the rooms left for the stay. */
    private synchronized JSONObject forStay(String cityName, JSONObject hotel, List<LocalDate> nights)
            throws Exception {
        JSONObject shown = new JSONObject(hotel.toString());
        shown.remove("rate");
        shown.remove("weekend_rate");
        shown.remove("rooms");
        if (nights == null) {
            shown.put("price", hotel.getInt("rate"));
            shown.put("rooms_avail", hotel.getInt("rooms"));
        } else {
            JSONArray rates = new JSONArray();
            for (LocalDate night : nights) {
                rates.put(rate(hotel, night));
            }
            shown.put("nightly_rates", rates);
            shown.put("rooms_avail", roomsAvail(cityName, hotel, nights));
        }
        return shown;
    }

    /** Friday and Saturday nights are charged at the weekend rate. */
    private static int rate(JSONObject hotel, LocalDate night) throws Exception {
        DayOfWeek day = night.getDayOfWeek();
        return hotel.getInt(day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY ? "weekend_rate" : "rate");
    }

    private static int total(JSONObject hotel, List<LocalDate> nights) throws Exception {
        int total = 0;
        for (LocalDate night : nights) {
            total += rate(hotel, night);
        }
        return total;
    }

    private int roomsAvail(String cityName, JSONObject hotel, List<LocalDate> nights) throws Exception {
        Map<LocalDate, Integer> booked = booked(cityName, hotel);
        int most = 0;
        for (LocalDate night : nights) {
            most = Math.max(most, booked.getOrDefault(night, 0));
        }
        return hotel.getInt("rooms") - most;
    }

    private Map<LocalDate, Integer> booked(String cityName, JSONObject hotel) throws Exception {
        return mBooked.computeIfAbsent(cityName + "/" + hotel.getString("_id"), key -> new HashMap<>());
    }

    private static boolean blank(JSONObject request, String... fields) {
        for (String field : fields) {
            if (request.optString(field).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
