/*
 * Stand-in for the app's server (REST API of retrofit/QuavilorClient and the push channel of
 * other/pusher/PusherWrapper), for tests and the start. It keeps accounts, tokens, locks, keys,
 * PIN codes, activity, bridges, firmware, encrypted-pipe and phone requests, checks what it is
 * sent and answers from that state. HTTP and the push WebSocket share one MockWebServer on
 * loopback. Enum values travel lowercased ("lock", "guest", "electric_imp"), dates as ISO 8601 UTC.
 */
package com.quavilor.android.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StandInServer {
    private static final Charset RAW = Charset.forName("ISO-8859-1");
    private static final List<String> ROLES = Arrays.asList("owner", "admin", "guest");

    private final MockWebServer web = new MockWebServer();
    private final String secret = hex(randomBytes(16)); // signs channel auth, checked on subscribe
    private final JsonParser parser = new JsonParser();

    // Stored objects are the JSON the app reads; members starting with "_" are server-side only.
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();        // user id -> password
    private final Map<String, String> activationTokens = new HashMap<>(); // token -> user id
    private final Map<String, String> tokens = new HashMap<>();           // access token -> user id
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, JsonObject> locks = new LinkedHashMap<>();
    private final Map<String, JsonObject> keys = new LinkedHashMap<>();
    private final List<JsonObject> activities = new ArrayList<>();
    private final Map<String, JsonObject> bridges = new LinkedHashMap<>();
    private final Map<String, String> devices = new HashMap<>();          // serial or hardware id -> model
    private final Map<String, JsonObject> pipeRequests = new LinkedHashMap<>();
    private final Map<String, List<String>> pipeResponses = new HashMap<>();
    private final Map<String, JsonObject> phoneRequests = new LinkedHashMap<>();
    private final Map<String, String> latestFirmware = new HashMap<>();   // lock id -> firmware id
    private final Map<String, byte[]> firmwareImages = new HashMap<>();
    private final Set<String> preparedFirmware = new HashSet<>();
    private final List<String> passwordResets = new ArrayList<>();
    private final List<JsonObject> compatibilityReports = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private final Map<WebSocket, PushSocket> sockets = new LinkedHashMap<>();

    // ---- life cycle ----

    public void start() throws IOException {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING); // no line per request in the start's output
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        web.start(InetAddress.getLoopbackAddress(), 0);
    }

    /** Base URL for AppConfig.apiBaseUrl; ends with "/". */
    public String url() {
        return web.url("/api/").newBuilder().host(pushHost()).build().toString();
    }

    /** Host and port of the push WebSocket (ws://host:port/app/<key>, not encrypted). */
    public String pushHost() {
        return InetAddress.getLoopbackAddress().getHostAddress(); // the address it listens on, not a name that may resolve elsewhere
    }

    public int pushPort() {
        return web.getPort();
    }

    public void shutdown() throws IOException {
        synchronized (this) {
            // No close frame: one still being written when the server cuts the socket races the
            // socket's closing of that stream and spoils Okio's shared segments for later calls.
            sockets.clear();
        }
        web.shutdown();
    }

    // ---- seeding ----

    /** An activated account; returns the user id. */
    public synchronized String addUser(String email, String password, String fullName) {
        JsonObject user = newUser(email, fullName, null);
        user.addProperty("activated", true);
        passwords.put(id(user), password);
        return id(user);
    }

    /** An unset-up device that checkLockModel and createLock know, by serial number or hardware id. */
    public synchronized void addDevice(String serialOrHardwareId, String model) {
        devices.put(serialOrHardwareId, model.toLowerCase());
    }

    /** A set-up lock with an owner key for ownerEmail; returns the lock id. */
    public synchronized String addLock(String name, String hardwareId, String serialNumber, String model, String ownerEmail) {
        JsonObject lock = newLock(name, hardwareId, serialNumber, model.toLowerCase());
        newKey(lock, userByEmail(ownerEmail), "owner");
        return id(lock);
    }

    /** A key for an existing user; role is owner, admin or guest. Returns the key id. */
    public synchronized String addKey(String lockId, String email, String role) {
        return id(newKey(locks.get(lockId), userByEmail(email), role.toLowerCase()));
    }

    /** A key for someone without an account yet; returns the activation token sent to them. */
    public synchronized String invite(String lockId, String email, String role) {
        newKey(locks.get(lockId), newInvitedUser(email, null, null), role.toLowerCase());
        return activationTokenOf(email);
    }

    public synchronized String addPinCode(String lockId, String name, String pinCode) {
        JsonObject key = newKey(locks.get(lockId), null, "guest");
        key.addProperty("pin_code", checkPin(locks.get(lockId), key, pinCode));
        key.addProperty("name", name);
        return id(key);
    }

    /** Sets any lock member the app reads (battery_percentage, next_wake, button_type, imp_id, update_me, ...). */
    public synchronized void setLockField(String lockId, String name, Object value) {
        Object v = value instanceof Date ? iso((Date) value) : value;
        locks.get(lockId).add(name, v == null ? JsonNull.INSTANCE : parser.parse(new com.google.gson.Gson().toJson(v)));
    }

    /** A Wi-Fi bridge; returns its id (uuid). */
    public synchronized String addBridge(String serialNumber, String hardwareId, String bleMacAddress) {
        JsonObject bridge = new JsonObject();
        bridge.addProperty("uuid", UUID.randomUUID().toString());
        bridge.addProperty("serial_number", serialNumber);
        bridge.addProperty("associated_wifi_rssi", -55);
        bridge.addProperty("associated_wifi_ssid", "standin-wifi");
        bridge.addProperty("_hardware_id", hardwareId);
        bridge.addProperty("_ble_mac_address", bleMacAddress);
        bridges.put(id(bridge), bridge);
        return id(bridge);
    }

    /** Pairs (or unpairs) a lock with a bridge, as the bridge would report it. */
    public synchronized void pairBridge(String bridgeId, String lockId, boolean paired) {
        pair(bridges.get(bridgeId), locks.get(lockId), paired);
    }

    public synchronized void setFirmware(String lockId, String firmwareId, byte[] image) {
        latestFirmware.put(lockId, firmwareId);
        firmwareImages.put(firmwareId, image);
        locks.get(lockId).addProperty("update_me", true); // the firmware held for the lock is newer than its own
    }

    /** An encrypted-pipe request for the lock (opaque nonce and payload text); pushes pending_request. */
    public synchronized String addPendingRequest(String lockId, String readNonce, String payload, int priority) {
        JsonObject request = new JsonObject();
        request.addProperty("request_id", UUID.randomUUID().toString());
        request.addProperty("requested_at", iso(new Date()));
        request.addProperty("completed", "0");
        request.addProperty("priority", String.valueOf(priority));
        request.addProperty("_lock", lockId);
        request.addProperty("_read_nonce", readNonce);
        request.addProperty("_payload", payload);
        pipeRequests.put(request.get("request_id").getAsString(), request);
        push(lockId, "pending_request", render(request));
        return request.get("request_id").getAsString();
    }

    /** A sleeping lock wakes: it takes the command queued for it through the bridge. */
    public synchronized void wakeLock(String lockId) {
        JsonObject lock = locks.get(lockId);
        lock.add("next_wake", JsonNull.INSTANCE);
        JsonElement pending = lock.get("pending_activity");
        if (pending == null || !pending.isJsonObject() || !bridgeConnected(lock)) return;
        JsonObject activity = pending.getAsJsonObject();
        cancelPending(lock);
        applyState(lock, str(activity, "kind").equals("lock_updated_locked") ? "lock" : "unlock", activity);
    }

    // ---- reading state back ----

    public synchronized String lockState(String lockId) {
        return str(locks.get(lockId), "state");
    }

    /** The lock as the app would receive it. */
    public synchronized JsonObject lock(String lockId) {
        return renderLock(locks.get(lockId));
    }

    public synchronized List<JsonObject> keys(String lockId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject key : keys.values()) if (lockId.equals(str(key, "_lock"))) list.add(renderKey(key));
        return list;
    }

    public synchronized List<JsonObject> activities(String lockId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : activities) if (lockId.equals(str(a, "_lock"))) list.add(renderActivity(a));
        return list;
    }

    public synchronized JsonObject user(String email) {
        return render(userByEmail(email));
    }

    public synchronized String activationTokenOf(String email) {
        String userId = id(userByEmail(email));
        for (Map.Entry<String, String> e : activationTokens.entrySet()) if (e.getValue().equals(userId)) return e.getKey();
        return null;
    }

    public synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    /** Encrypted-pipe answers the phone relayed from the lock, in order. */
    public synchronized List<String> pipeResponses(String lockId) {
        List<String> list = pipeResponses.get(lockId);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    public synchronized String writeNonce(String lockId) {
        return str(locks.get(lockId), "_write_nonce");
    }

    public synchronized boolean isRequestCompleted(String requestId) {
        JsonObject r = pipeRequests.containsKey(requestId) ? pipeRequests.get(requestId) : phoneRequests.get(requestId);
        return r != null && ("1".equals(str(r, "completed")) || "true".equals(str(r, "completed")));
    }

    public synchronized List<String> phoneRequestIds(String lockId) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, JsonObject> e : phoneRequests.entrySet()) if (lockId.equals(str(e.getValue(), "_lock"))) list.add(e.getKey());
        return list;
    }

    public synchronized List<String> passwordResets() {
        return new ArrayList<>(passwordResets);
    }

    public synchronized List<JsonObject> compatibilityReports() {
        return new ArrayList<>(compatibilityReports);
    }

    public synchronized int bridgeRestarts(String bridgeId) {
        return bridgeRestartsOf(bridges.get(bridgeId));
    }

    /** "METHOD /path?query" of every request received, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(received);
    }

    /** Sockets subscribed to the lock's channel. */
    public synchronized int subscribers(String lockId) {
        int n = 0;
        for (PushSocket s : sockets.values()) if (s.channels.contains("private-" + lockId)) n++;
        return n;
    }

    // ---- push ----

    /** Sends an event (lock_activity, lock_state, pending_request, phone_request, wifi_connected) to the lock's subscribers. */
    public synchronized void push(String lockId, String event, JsonObject data) {
        String channel = "private-" + lockId;
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.addProperty("channel", channel);
        message.addProperty("data", data.toString()); // the protocol carries data as a JSON string
        for (PushSocket s : sockets.values()) if (s.channels.contains(channel)) s.socket.send(message.toString());
    }

    private class PushSocket extends WebSocketListener {
        final String appKey;
        final Set<String> channels = new HashSet<>();
        String socketId;
        WebSocket socket;

        PushSocket(String appKey) {
            this.appKey = appKey;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (StandInServer.this) {
                socket = webSocket;
                SecureRandom random = new SecureRandom();
                socketId = (100000 + random.nextInt(900000)) + "." + (1000000 + random.nextInt(9000000));
                sockets.put(webSocket, this);
                JsonObject data = new JsonObject();
                data.addProperty("socket_id", socketId);
                data.addProperty("activity_timeout", 120);
                send("pusher:connection_established", null, data.toString());
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (StandInServer.this) {
                JsonObject message = parser.parse(text).getAsJsonObject();
                String event = str(message, "event");
                JsonElement d = message.get("data");
                JsonObject data = d == null || d.isJsonNull() ? new JsonObject()
                        : d.isJsonObject() ? d.getAsJsonObject() : parser.parse(d.getAsString()).getAsJsonObject();
                String channel = str(data, "channel");
                // Client events (client- names) are dropped here; Pusher relays them to a private
                // channel's other subscribers when the app enables them.
                if ("pusher:ping".equals(event)) {
                    send("pusher:pong", null, "{}");
                } else if ("pusher:subscribe".equals(event) && channel != null) {
                    // Only private- channels need auth here; Pusher also asks it for presence-
                    // channels, which here subscribe as open ones.
                    boolean open = !channel.startsWith("private-");
                    if (open || (appKey + ":" + sign(socketId + ":" + channel)).equals(str(data, "auth"))) {
                        channels.add(channel);
                        send("pusher_internal:subscription_succeeded", channel, "{}");
                    } else {
                        JsonObject error = new JsonObject();
                        error.addProperty("message", "Invalid signature for " + channel);
                        error.add("code", JsonNull.INSTANCE); // no 40xx code: the connection stays up
                        send("pusher:error", null, error);
                    }
                } else if ("pusher:unsubscribe".equals(event)) {
                    channels.remove(channel);
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            drop(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            drop(webSocket);
        }

        private void drop(WebSocket webSocket) {
            synchronized (StandInServer.this) {
                sockets.remove(webSocket);
            }
        }

        private void send(String event, String channel, Object data) {
            JsonObject message = new JsonObject();
            message.addProperty("event", event);
            if (channel != null) message.addProperty("channel", channel);
            if (data instanceof JsonObject) message.add("data", (JsonObject) data);
            else message.addProperty("data", (String) data);
            socket.send(message.toString());
        }
    }

    // ---- HTTP ----

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private MockResponse handle(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        List<String> p = new ArrayList<>();
        for (String s : url.pathSegments()) if (!s.isEmpty()) p.add(s);
        if (p.size() >= 2 && p.get(0).equals("app") && "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            // Any app key is taken and the protocol query is not read, unlike Pusher, which
            // answers an unknown app key with an error and closes.
            return new MockResponse().withWebSocketUpgrade(new PushSocket(p.get(1)));
        }
        synchronized (this) {
            received.add(request.getMethod() + " " + url.encodedPath() + (url.query() != null ? "?" + url.query() : ""));
            if (p.isEmpty() || !p.get(0).equals("api")) return error(404, "Not found");
            p.remove(0);
            try {
                Object answer = route(request.getMethod(), p, url, request);
                if (answer instanceof MockResponse) return (MockResponse) answer;
                if (answer == null) return new MockResponse().setResponseCode(204);
                return new MockResponse().setHeader("Content-Type", "application/json").setBody(answer.toString());
            } catch (Fail f) {
                return error(f.code, f.getMessage());
            } catch (RuntimeException e) {
                return error(500, String.valueOf(e)); // a request this stand-in can't read
            }
        }
    }

    private MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("message", message);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private Object route(String method, List<String> p, HttpUrl url, RecordedRequest request) {
        String first = p.isEmpty() ? "" : p.get(0);
        int n = p.size();
        String route = method + " " + first + "/" + n;
        // Calls made without a session
        switch (route) {
            case "POST authenticate/1": return authenticate(url);
            case "POST users/1": return register(url, request);
            case "POST password/2": return forgotPassword(url);
            case "POST compatibility/1": return compatibility(url, request);
            case "POST pusher/2": return pusherAuth(request);
            case "GET firmware-images/2": return image(firmwareImages.get(p.get(1)));
            case "GET users/3": return image(avatars.get(p.get(1)));
        }
        if (route.equals("PUT users/3") && p.get(1).equals("activate")) {
            return activate(p.get(2), url, me(url, request, false));
        }
        JsonObject me = me(url, request, true);
        switch (route) {
            case "DELETE logout/1":
                tokens.remove(token(url, request));
                return null;
            case "PUT users/2": return updateUser(me, p.get(1), url, request);
            case "POST requests/1": return stateChanged(me, url);
            case "GET bridges/1": return bridgeLookup(url);
            case "GET bridges/3": return bridgeLocks(me, bridge(p.get(1)));
            case "PUT bridges/2": return restartBridge(bridge(p.get(1)), url);
            case "PUT bridges/4": return pairLock(me, bridge(p.get(1)), p.get(3), url);
            case "GET locks/1":
                if (url.queryParameter("serial_number") != null || url.queryParameter("hardware_id") != null) return checkModel(url);
                JsonArray list = new JsonArray();
                for (JsonObject lock : locks.values()) if (keyOf(lock, me) != null) list.add(renderLock(lock));
                return list;
            case "POST locks/1": return createLock(me, url);
        }
        if (!first.equals("locks") || n < 2) throw new Fail(404, "Not found");
        JsonObject lock = lockFor(me, p.get(1));
        String sub = n > 2 ? p.get(2) : "";
        String item = n > 3 ? p.get(3) : null;
        switch (method + " " + sub + "/" + n) {
            case "GET /2": return renderLock(lock);
            case "DELETE /2": return deleteLock(me, lock);
            case "PUT /2": return updateLock(me, lock, url);
            case "POST keys/3": return createKey(me, lock, url);
            case "PUT keys/4": return updateKey(me, lock, item, url, request);
            case "DELETE keys/4": return deleteKey(me, lock, item);
            case "GET activity/3": return activityList(lock, url);
            case "DELETE activity/4": return deleteActivity(me, lock, item);
            case "GET requests/3": return pipeList(lock, url);
            case "GET requests/4": return url.queryParameter("phone_request") != null ? phoneRequest(lock, item) : pipeRequest(lock, item, url);
            case "POST requests/3": return pipeAnswer(lock, url);
            case "GET firmwares/3": return firmware(null, latestFirmware.get(id(lock)));
            case "GET firmwares/4": return firmware(preparedFirmware.contains(id(lock) + "/" + firmwareOf(lock, item)) ? url("firmware-images/" + item) : "pending", null);
            case "PUT firmwares/4":
                preparedFirmware.add(id(lock) + "/" + firmwareOf(lock, item));
                return firmware("requested", null);
        }
        throw new Fail(404, "Not found");
    }

    // ---- accounts ----

    private String token(HttpUrl url, RecordedRequest request) {
        for (String t : url.queryParameterValues("access_token")) if (t != null && !t.equals("null") && !t.isEmpty()) return t;
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith("OAuth ")) return header.substring(6).trim();
        return null;
    }

    private JsonObject me(HttpUrl url, RecordedRequest request, boolean required) {
        String userId = tokens.get(token(url, request));
        if (userId == null && required) throw new Fail(401, "Your session has expired, please log in again");
        return userId == null ? null : users.get(userId);
    }

    private Object authenticate(HttpUrl url) {
        requireClient(url);
        JsonObject user;
        String activationToken = url.queryParameter("activation_token");
        if (activationToken != null) {
            String userId = activationTokens.get(activationToken);
            if (userId == null) throw new Fail(401, "This invitation is no longer valid");
            user = users.get(userId);
        } else {
            user = users.get(idByEmail(url.queryParameter("email")));
            if (user == null || !passwords.containsKey(id(user)) || !passwords.get(id(user)).equals(url.queryParameter("password"))) {
                throw new Fail(401, "Invalid email or password");
            }
            if (!user.get("activated").getAsBoolean()) throw new Fail(403, "Please activate your account first");
        }
        return session(user, "Logged in");
    }

    private JsonObject session(JsonObject user, String message) {
        String token = hex(randomBytes(20));
        tokens.put(token, id(user));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("message", message);
        answer.addProperty("access_token", token);
        answer.add("user", render(user));
        JsonArray list = new JsonArray();
        for (JsonObject lock : locks.values()) if (keyOf(lock, user) != null) list.add(renderLock(lock));
        answer.add("locks", list);
        return answer;
    }

    private Object register(HttpUrl url, RecordedRequest request) {
        requireClient(url);
        String email = url.queryParameter("email");
        if (email == null || !email.contains("@")) throw new Fail(422, "Email is invalid");
        if (idByEmail(email) != null) throw new Fail(422, "Email has already been taken");
        checkPassword(url, true);
        JsonObject user = newUser(email, url.queryParameter("full_name"), url.queryParameter("phone"));
        user.addProperty("activated", true);
        passwords.put(id(user), url.queryParameter("password"));
        storeAvatar(user, request);
        return session(user, "Welcome, " + str(user, "full_name"));
    }

    private Object activate(String activationToken, HttpUrl url, JsonObject me) {
        String userId = activationTokens.get(activationToken);
        if (userId == null) throw new Fail(404, "This invitation is no longer valid");
        if (me != null && !id(me).equals(userId)) throw new Fail(403, "This invitation belongs to someone else");
        checkPassword(url, true);
        JsonObject user = users.get(userId);
        applyUserFields(user, url);
        passwords.put(userId, url.queryParameter("password"));
        user.addProperty("activated", true);
        activationTokens.remove(activationToken);
        return render(user);
    }

    private Object updateUser(JsonObject me, String userId, HttpUrl url, RecordedRequest request) {
        if (!id(me).equals(userId)) throw new Fail(403, "You can only change your own account");
        String email = url.queryParameter("email");
        if (email != null && idByEmail(email) != null && !idByEmail(email).equals(userId)) throw new Fail(422, "Email has already been taken");
        if (checkPassword(url, false)) passwords.put(userId, url.queryParameter("password"));
        applyUserFields(me, url);
        storeAvatar(me, request);
        return render(me);
    }

    private void applyUserFields(JsonObject user, HttpUrl url) {
        for (String name : Arrays.asList("email", "phone")) if (url.queryParameter(name) != null) user.addProperty(name, url.queryParameter(name));
        if (url.queryParameter("full_name") != null) setName(user, url.queryParameter("full_name"));
    }

    /** Returns whether a password was sent; refuses a blank one or a wrong confirmation. */
    private boolean checkPassword(HttpUrl url, boolean required) {
        String password = url.queryParameter("password");
        if (password == null && !required) return false;
        if (password == null || password.length() < 6) throw new Fail(422, "Password is too short (minimum is 6 characters)");
        if (!password.equals(url.queryParameter("password_confirmation"))) throw new Fail(422, "Password confirmation doesn't match Password");
        return true;
    }

    private void storeAvatar(JsonObject user, RecordedRequest request) {
        List<byte[]> face = multipart(request).get("face");
        if (face == null) return;
        avatars.put(id(user), face.get(0));
        user.addProperty("avatar_url", url("users/" + id(user) + "/avatar"));
    }

    private Object forgotPassword(HttpUrl url) {
        requireClient(url);
        String email = url.queryParameter("email");
        if (idByEmail(email) == null) throw new Fail(404, "No account found for " + email);
        passwordResets.add(email);
        return success("Password reset instructions were sent to " + email);
    }

    private Object compatibility(HttpUrl url, RecordedRequest request) {
        requireClient(url);
        String email = url.queryParameter("email");
        if (email == null || !email.contains("@")) throw new Fail(422, "Email is invalid");
        int photos = 0;
        for (Map.Entry<String, List<byte[]>> part : multipart(request).entrySet()) photos += part.getValue().size();
        if (photos == 0) throw new Fail(422, "Please attach at least one photo");
        JsonObject report = new JsonObject();
        report.addProperty("email", email);
        report.addProperty("photos", photos);
        compatibilityReports.add(report);
        return success("Thanks! We received " + photos + " photo(s) and will reply to " + email);
    }

    private void requireClient(HttpUrl url) {
        String clientId = url.queryParameter("client_id");
        if (clientId == null || clientId.isEmpty()) throw new Fail(401, "Unknown client");
    }

    private Object pusherAuth(RecordedRequest request) {
        HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        JsonObject me = me(HttpUrl.parse("http://none/"), request, true);
        String channel = form.queryParameter("channel_name");
        String socketId = form.queryParameter("socket_id");
        if (channel == null || socketId == null) throw new Fail(422, "socket_id and channel_name are required");
        if (!channel.startsWith("private-")) throw new Fail(403, "Only private channels are authorized");
        lockFor(me, channel.substring("private-".length()));
        PushSocket socket = null;
        for (PushSocket s : sockets.values()) if (socketId.equals(s.socketId)) socket = s;
        if (socket == null) throw new Fail(403, "Unknown socket");
        JsonObject answer = new JsonObject();
        answer.addProperty("auth", socket.appKey + ":" + sign(socketId + ":" + channel));
        return answer;
    }

    // ---- locks ----

    private JsonObject lockFor(JsonObject me, String lockId) {
        JsonObject lock = locks.get(lockId);
        if (lock == null) throw new Fail(404, "Lock not found");
        if (keyOf(lock, me) == null) throw new Fail(403, "You don't have a key for this lock");
        return lock;
    }

    private void requireManager(JsonObject lock, JsonObject me) {
        String role = str(keyOf(lock, me), "role");
        if (!"owner".equals(role) && !"admin".equals(role)) throw new Fail(403, "Only the owner or an admin can do this");
    }

    private Object checkModel(HttpUrl url) {
        String serial = url.queryParameter("serial_number");
        String found = serial != null ? serial : url.queryParameter("hardware_id");
        String model = devices.get(found);
        for (JsonObject lock : locks.values()) {
            if (found.equals(str(lock, serial != null ? "serial_number" : "hardware_id"))) model = str(lock, "type");
        }
        if (model == null) throw new Fail(404, "No lock with that " + (serial != null ? "serial number" : "hardware id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("type", model);
        // A device is known by one id: a hardware-id lookup answers it as the serial too.
        answer.addProperty("serial_number", serial != null ? serial : found);
        return answer;
    }

    private Object createLock(JsonObject me, HttpUrl url) {
        String hardwareId = url.queryParameter("hardware_id");
        String serial = url.queryParameter("serial_number");
        String device = hardwareId != null ? hardwareId : serial;
        if (device == null) throw new Fail(422, "A hardware id or serial number is required");
        if (!devices.containsKey(device)) throw new Fail(404, "Unknown device " + device);
        if (url.queryParameter("name") == null || url.queryParameter("name").trim().isEmpty()) throw new Fail(422, "Name can't be blank");
        JsonObject fields = lockFields(url);
        JsonObject lock = newLock(url.queryParameter("name"), hardwareId, serial, devices.remove(device));
        copy(fields, lock);
        newKey(lock, me, "owner");
        addActivity(lock, me, null, "setup", null);
        return renderLock(lock);
    }

    private Object deleteLock(JsonObject me, JsonObject lock) {
        if (!"owner".equals(str(keyOf(lock, me), "role"))) throw new Fail(403, "Only the owner can remove this lock");
        JsonObject answer = renderLock(lock);
        locks.remove(id(lock));
        for (Iterator<JsonObject> i = keys.values().iterator(); i.hasNext(); ) if (id(lock).equals(str(i.next(), "_lock"))) i.remove();
        return answer;
    }

    private Object updateLock(JsonObject me, JsonObject lock, HttpUrl url) {
        if (url.queryParameter("state") != null) return changeState(me, lock, url.queryParameter("state"));
        if (url.queryParameter("ble_connected") != null) {
            boolean connected = Boolean.parseBoolean(url.queryParameter("ble_connected"));
            lock.addProperty("phone_connected", String.valueOf(connected));
            if (url.queryParameter("application_fw_version") != null) lock.addProperty("application_fw_version", url.queryParameter("application_fw_version"));
            JsonObject event = new JsonObject();
            event.addProperty("user_id", id(me));
            event.addProperty("lock_id", id(lock));
            event.addProperty("phone_connected", connected);
            event.addProperty("bridge_connected", bridgeConnected(lock));
            push(id(lock), "wifi_connected", event);
            return renderLock(lock);
        }
        if (url.queryParameter("in_geofence") != null) {
            lock.addProperty("_in_geofence_" + id(me), Boolean.parseBoolean(url.queryParameter("in_geofence")));
            return success("Location noted");
        }
        requireManager(lock, me);
        copy(lockFields(url), lock);
        return renderLock(lock);
    }

    /** The lock settings sent, checked before any is applied. */
    private JsonObject lockFields(HttpUrl url) {
        JsonObject lock = new JsonObject();
        for (String name : url.queryParameterNames()) {
            String value = url.queryParameter(name);
            switch (name) {
                case "name": case "street_address": case "agent": case "city": case "country": case "zip":
                    lock.addProperty(name.equals("name") || name.equals("street_address") ? name : "_" + name, value);
                    break;
                case "latitude": case "longitude":
                    try {
                        lock.addProperty(name, Double.parseDouble(value));
                    } catch (NumberFormatException e) {
                        throw new Fail(422, name + " is not a number");
                    }
                    break;
                case "time_zone":
                    if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(value)) throw new Fail(422, "Unknown time zone " + value);
                    lock.addProperty(name, value);
                    break;
                case "handedness":
                    if (!value.equalsIgnoreCase("locked") && !value.equalsIgnoreCase("unlocked")) throw new Fail(422, "Handedness must be locked or unlocked");
                    lock.addProperty(name, value.toLowerCase());
                    break;
            }
        }
        return lock;
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) to.add(e.getKey(), e.getValue());
    }

    /**
     * A lock reachable through a paired bridge changes at once, or at its next_wake when that is
     * still ahead (see wakeLock); without a bridge the command waits as the lock's pending
     * activity and a phone request asks a phone near the lock to carry it.
     */
    private Object changeState(JsonObject me, JsonObject lock, String requested) {
        String state = requested.toLowerCase(Locale.US);
        if (state.equals("cancel_pending")) {
            cancelPending(lock);
            return renderLock(lock);
        }
        if (!state.equals("lock") && !state.equals("unlock")) throw new Fail(422, "Unknown state " + requested);
        JsonObject key = keyOf(lock, me);
        if (!keyValid(key)) throw new Fail(403, "Your key is not valid at this time");
        JsonObject activity = newActivity(lock, me, key, "lock_updated_" + state + "ed", null);
        Date wake = parseIso(str(lock, "next_wake"));
        if (bridgeConnected(lock) && (wake == null || !wake.after(new Date()))) {
            applyState(lock, state, activity);
        } else {
            cancelPending(lock);
            lock.add("pending_activity", activity);
            if (bridgeConnected(lock)) return renderLock(lock);
            JsonObject request = new JsonObject();
            request.addProperty("log_entry_id", hex(randomBytes(2))); // the command nonce, which the app decodes as hex
            request.addProperty("_activity", id(activity));
            request.addProperty("direction", state);
            request.addProperty("completed", false);
            request.addProperty("_lock", id(lock));
            String requestId = UUID.randomUUID().toString();
            phoneRequests.put(requestId, request);
            JsonObject event = new JsonObject();
            event.addProperty("request_id", requestId);
            event.addProperty("lock_id", id(lock));
            push(id(lock), "phone_request", event);
        }
        return renderLock(lock);
    }

    /** The phone reports a state the lock took (over Bluetooth); log_entry_id names the command it carried. */
    private Object stateChanged(JsonObject me, HttpUrl url) {
        JsonObject lock = lockFor(me, url.queryParameter("lock_id"));
        String state = String.valueOf(url.queryParameter("state")).toLowerCase(Locale.US);
        if (!state.equals("lock") && !state.equals("unlock")) throw new Fail(422, "Unknown state " + url.queryParameter("state"));
        String logEntryId = url.queryParameter("log_entry_id");
        JsonObject activity = null;
        for (JsonObject request : phoneRequests.values()) {
            if (logEntryId != null && logEntryId.equals(str(request, "log_entry_id")) && id(lock).equals(str(request, "_lock"))) {
                request.addProperty("completed", true);
                JsonElement pending = lock.get("pending_activity");
                if (pending != null && pending.isJsonObject() && str(request, "_activity").equals(id(pending.getAsJsonObject()))) {
                    activity = pending.getAsJsonObject();
                    lock.add("pending_activity", JsonNull.INSTANCE);
                }
            }
        }
        if (activity == null || !str(activity, "kind").equals("lock_updated_" + state + "ed")) {
            activity = newActivity(lock, me, keyOf(lock, me), "lock_updated_" + state + "ed", null);
        }
        applyState(lock, state, activity);
        return renderLock(lock);
    }

    private void applyState(JsonObject lock, String state, JsonObject activity) {
        lock.addProperty("state", state);
        lock.addProperty("updated_at", iso(new Date()));
        activities.add(activity);
        JsonObject event = new JsonObject();
        event.addProperty("status", state);
        event.addProperty("lock_id", id(lock));
        push(id(lock), "lock_state", event);
        push(id(lock), "lock_activity", renderActivity(activity));
    }

    private void cancelPending(JsonObject lock) {
        lock.add("pending_activity", JsonNull.INSTANCE);
        for (JsonObject request : phoneRequests.values()) if (id(lock).equals(str(request, "_lock"))) request.addProperty("completed", true);
    }

    private Object deleteActivity(JsonObject me, JsonObject lock, String activityId) {
        JsonElement pending = lock.get("pending_activity");
        if (pending != null && pending.isJsonObject() && activityId.equals(id(pending.getAsJsonObject()))) {
            cancelPending(lock);
            return renderLock(lock);
        }
        requireManager(lock, me);
        for (Iterator<JsonObject> i = activities.iterator(); i.hasNext(); ) {
            JsonObject a = i.next();
            if (activityId.equals(id(a)) && id(lock).equals(str(a, "_lock"))) {
                i.remove();
                return renderLock(lock);
            }
        }
        throw new Fail(404, "Activity not found");
    }

    private Object activityList(JsonObject lock, HttpUrl url) {
        int limit = url.queryParameter("limit") != null ? Integer.parseInt(url.queryParameter("limit")) : Integer.MAX_VALUE;
        JsonArray list = new JsonArray();
        for (int i = activities.size() - 1; i >= 0 && list.size() < limit; i--) {
            if (id(lock).equals(str(activities.get(i), "_lock"))) list.add(renderActivity(activities.get(i)));
        }
        return list;
    }

    // ---- keys and PIN codes ----

    private Object createKey(JsonObject me, JsonObject lock, HttpUrl url) {
        requireManager(lock, me);
        JsonObject key;
        if (url.queryParameter("pin_code") != null && url.queryParameter("email") == null) {
            String name = url.queryParameter("name");
            if (name == null || name.trim().isEmpty()) throw new Fail(422, "Name can't be blank");
            String pin = checkPin(lock, null, url.queryParameter("pin_code"));
            key = newKey(lock, null, "guest");
            key.addProperty("name", name);
            key.addProperty("pin_code", pin);
        } else {
            String email = url.queryParameter("email");
            if (email == null || !email.contains("@")) throw new Fail(422, "Email is invalid");
            String role = checkRole(lock, me, url.queryParameter("role"));
            JsonObject dates = keyDates(new JsonObject(), url);
            JsonObject user = users.get(idByEmail(email));
            if (user != null && keyOf(lock, user) != null) throw new Fail(422, email + " already has a key for this lock");
            if (user == null) user = newInvitedUser(email, url.queryParameter("name"), url.queryParameter("phone"));
            key = newKey(lock, user, role);
            copy(dates, key);
        }
        addActivity(lock, me, key, "key_created", null);
        return renderKey(key);
    }

    private Object updateKey(JsonObject me, JsonObject lock, String keyId, HttpUrl url, RecordedRequest request) {
        requireManager(lock, me);
        JsonObject key = keys.get(keyId);
        if (key == null || !id(lock).equals(str(key, "_lock"))) throw new Fail(404, "Key not found");
        // Everything sent is checked before anything changes.
        String role = url.queryParameter("role") != null ? checkRole(lock, me, url.queryParameter("role")) : str(key, "role");
        String pin = url.queryParameter("pin_code") != null ? checkPin(lock, key, url.queryParameter("pin_code")) : str(key, "pin_code");
        JsonObject dates = keyDates(key, url);
        if (!role.equals(str(key, "role"))) addActivity(lock, me, key, "key_updated_role", role);
        key.addProperty("role", role);
        key.addProperty("pin_code", pin);
        if (url.queryParameter("name") != null && str(key, "_user") == null) key.addProperty("name", url.queryParameter("name"));
        for (String name : Arrays.asList("start_date", "expiration_date")) {
            if (!String.valueOf(str(key, name)).equals(String.valueOf(str(dates, name)))) {
                key.add(name, dates.get(name));
                addActivity(lock, me, key, name.equals("start_date") ? "key_updated_start" : "key_updated_expiration", dateValue(str(dates, name)));
            }
        }
        JsonObject user = users.get(str(key, "_user"));
        if (user != null) {
            if (url.queryParameter("phone") != null) user.addProperty("phone", url.queryParameter("phone"));
            storeAvatar(user, request);
            if (!multipart(request).isEmpty()) return render(user); // the image call answers with the user
        }
        return renderKey(key);
    }

    private Object deleteKey(JsonObject me, JsonObject lock, String keyId) {
        JsonObject key = keys.get(keyId);
        if (key == null || !id(lock).equals(str(key, "_lock"))) throw new Fail(404, "Key not found");
        if (!id(me).equals(str(key, "_user"))) requireManager(lock, me);
        if ("owner".equals(str(key, "role"))) throw new Fail(422, "The owner's key can't be revoked");
        keys.remove(keyId);
        addActivity(lock, me, key, "key_revoked", null);
        return renderKey(key);
    }

    private String checkRole(JsonObject lock, JsonObject me, String role) {
        role = String.valueOf(role).toLowerCase(Locale.US);
        if (!ROLES.contains(role)) throw new Fail(422, "Role must be admin or guest");
        if (role.equals("owner") && !"owner".equals(str(keyOf(lock, me), "role"))) throw new Fail(403, "Only the owner can hand over ownership");
        return role;
    }

    private String checkPin(JsonObject lock, JsonObject key, String pin) {
        if (!pin.matches("[0-9]{4,8}")) throw new Fail(422, "PIN code must be 4 to 8 digits");
        for (JsonObject other : keys.values()) {
            if (other != key && id(lock).equals(str(other, "_lock")) && pin.equals(str(other, "pin_code"))) throw new Fail(422, "This PIN code is already in use");
        }
        return pin;
    }

    /** The key's start and expiration after what was sent ("0" clears a date). */
    private JsonObject keyDates(JsonObject key, HttpUrl url) {
        JsonObject dates = new JsonObject();
        for (String name : Arrays.asList("start_date", "expiration_date")) {
            String value = url.queryParameter(name);
            dates.addProperty(name, value == null ? str(key, name) : value.equals("0") ? null : iso(parseDate(value)));
        }
        Date start = parseIso(str(dates, "start_date")), end = parseIso(str(dates, "expiration_date"));
        if (start != null && end != null && end.before(start)) throw new Fail(422, "The key must start before it expires");
        return dates;
    }

    // ---- bridges ----

    private JsonObject bridge(String idOrSerial) {
        for (JsonObject bridge : bridges.values()) if (idOrSerial.equals(id(bridge)) || idOrSerial.equals(str(bridge, "serial_number"))) return bridge;
        throw new Fail(404, "Bridge not found");
    }

    private Object bridgeLookup(HttpUrl url) {
        String hardwareId = url.queryParameter("hardware_id"), mac = url.queryParameter("ble_mac_address");
        for (JsonObject bridge : bridges.values()) {
            if ((hardwareId != null && hardwareId.equals(str(bridge, "_hardware_id"))) || (mac != null && mac.equalsIgnoreCase(str(bridge, "_ble_mac_address")))) {
                return bridgeAnswer(bridge, null);
            }
        }
        throw new Fail(404, "Bridge not found");
    }

    /** The locks this user may pair the bridge with: those they own or administer. */
    private Object bridgeLocks(JsonObject me, JsonObject bridge) {
        JsonArray list = new JsonArray();
        for (JsonObject lock : locks.values()) {
            String role = str(keyOf(lock, me), "role");
            if ("owner".equals(role) || "admin".equals(role)) list.add(renderLock(lock));
        }
        return bridgeAnswer(bridge, list);
    }

    private JsonObject bridgeAnswer(JsonObject bridge, JsonArray locks) {
        JsonObject answer = new JsonObject();
        answer.addProperty("bridge_id", id(bridge));
        answer.addProperty("bridge_serial_number", str(bridge, "serial_number"));
        if (locks != null) answer.add("locks", locks);
        return answer;
    }

    private Object restartBridge(JsonObject bridge, HttpUrl url) {
        if (!Boolean.parseBoolean(url.queryParameter("restart"))) return success("Nothing to do");
        bridge.addProperty("_restarts", bridgeRestartsOf(bridge) + 1);
        return success("Bridge " + str(bridge, "serial_number") + " is restarting");
    }

    private int bridgeRestartsOf(JsonObject bridge) {
        return bridge.get("_restarts") == null ? 0 : bridge.get("_restarts").getAsInt();
    }

    private Object pairLock(JsonObject me, JsonObject bridge, String lockId, HttpUrl url) {
        JsonObject lock = lockFor(me, lockId);
        requireManager(lock, me);
        boolean paired = Boolean.parseBoolean(url.queryParameter("pair"));
        pair(bridge, lock, paired);
        return success(paired ? "Paired with " + str(lock, "name") : "Unpaired from " + str(lock, "name"));
    }

    private void pair(JsonObject bridge, JsonObject lock, boolean paired) {
        lock.addProperty("_bridge", id(bridge));
        lock.addProperty("_paired", paired);
        lock.addProperty("_last_connected", iso(new Date()));
    }

    private boolean bridgeConnected(JsonObject lock) {
        return lock.get("_paired") != null && lock.get("_paired").getAsBoolean();
    }

    // ---- encrypted pipe and phone requests ----

    private Object pipeList(JsonObject lock, HttpUrl url) {
        rememberWriteNonce(lock, url);
        JsonArray list = new JsonArray();
        for (JsonObject request : pipeRequests.values()) if (id(lock).equals(str(request, "_lock"))) list.add(render(request));
        return list;
    }

    private Object pipeRequest(JsonObject lock, String requestId, HttpUrl url) {
        JsonObject request = pipeRequests.get(requestId);
        if (request == null || !id(lock).equals(str(request, "_lock"))) throw new Fail(404, "Request not found");
        rememberWriteNonce(lock, url);
        lock.addProperty("_relayed", requestId);
        JsonObject answer = new JsonObject();
        answer.addProperty("read_nonce", str(request, "_read_nonce"));
        answer.addProperty("payload", str(request, "_payload"));
        return answer;
    }

    /** The lock's answer to the request the phone last fetched (or a new write nonce). */
    private Object pipeAnswer(JsonObject lock, HttpUrl url) {
        rememberWriteNonce(lock, url);
        String payload = url.queryParameter("payload");
        if (payload != null) {
            String relayed = str(lock, "_relayed");
            if (relayed == null) throw new Fail(422, "No request is waiting for an answer");
            if (!pipeResponses.containsKey(id(lock))) pipeResponses.put(id(lock), new ArrayList<String>());
            pipeResponses.get(id(lock)).add(payload);
            pipeRequests.get(relayed).addProperty("completed", "1");
            lock.remove("_relayed");
        }
        return null;
    }

    private void rememberWriteNonce(JsonObject lock, HttpUrl url) {
        if (url.queryParameter("write_nonce") != null) lock.addProperty("_write_nonce", url.queryParameter("write_nonce"));
    }

    private Object phoneRequest(JsonObject lock, String requestId) {
        JsonObject request = phoneRequests.get(requestId);
        if (request == null || !id(lock).equals(str(request, "_lock"))) throw new Fail(404, "Request not found");
        return render(request);
    }

    // ---- firmware ----

    private String firmwareOf(JsonObject lock, String firmwareId) {
        if (!firmwareId.equals(latestFirmware.get(id(lock)))) throw new Fail(404, "No such firmware for this lock");
        return firmwareId;
    }

    private JsonObject firmware(String url, String latestId) {
        JsonObject answer = new JsonObject();
        answer.addProperty("firmware_url", url);
        answer.addProperty("latest_firmware_id", latestId);
        return answer;
    }

    private MockResponse image(byte[] bytes) {
        if (bytes == null) return error(404, "Not found");
        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(bytes));
    }

    // ---- building and rendering ----

    private JsonObject newUser(String email, String fullName, String phone) {
        if (idByEmail(email) != null) throw new IllegalArgumentException("user exists: " + email);
        JsonObject user = new JsonObject();
        user.addProperty("id", UUID.randomUUID().toString());
        user.addProperty("email", email);
        setName(user, fullName != null ? fullName : email.substring(0, email.indexOf('@')));
        user.addProperty("phone", phone);
        user.add("avatar_url", JsonNull.INSTANCE);
        users.put(id(user), user);
        return user;
    }

    /** Someone given a key before having an account: they sign in once with the token sent to them. */
    private JsonObject newInvitedUser(String email, String fullName, String phone) {
        JsonObject user = newUser(email, fullName, phone);
        user.addProperty("activated", false);
        activationTokens.put(hex(randomBytes(12)), id(user));
        return user;
    }

    private void setName(JsonObject user, String fullName) {
        int space = fullName.trim().indexOf(' ');
        user.addProperty("full_name", fullName.trim());
        user.addProperty("first_name", space < 0 ? fullName.trim() : fullName.trim().substring(0, space));
        user.addProperty("last_name", space < 0 ? "" : fullName.trim().substring(space + 1));
    }

    private JsonObject newLock(String name, String hardwareId, String serialNumber, String model) {
        JsonObject lock = new JsonObject();
        lock.addProperty("id", UUID.randomUUID().toString());
        lock.addProperty("name", name);
        lock.addProperty("state", "lock");
        lock.addProperty("serial_number", serialNumber);
        lock.addProperty("hardware_id", hardwareId);
        lock.addProperty("imp_id", hardwareId);
        lock.addProperty("type", model);
        lock.addProperty("time_zone", TimeZone.getDefault().getID());
        lock.addProperty("handedness", "locked");
        lock.addProperty("phone_connected", "false");
        lock.addProperty("pin_code_enabled", "true");
        lock.addProperty("battery_percentage", "100");
        lock.addProperty("update_me", false);
        lock.addProperty("updated_at", iso(new Date()));
        locks.put(id(lock), lock);
        return lock;
    }

    private JsonObject newKey(JsonObject lock, JsonObject user, String role) {
        if (!ROLES.contains(role)) throw new IllegalArgumentException("role " + role);
        JsonObject key = new JsonObject();
        key.addProperty("id", UUID.randomUUID().toString());
        key.addProperty("access_key", hex(randomBytes(16)));
        key.addProperty("role", role);
        key.addProperty("visible", true);
        key.addProperty("pending_sync", false);
        key.addProperty("_lock", id(lock));
        key.addProperty("_user", user == null ? null : id(user));
        keys.put(id(key), key);
        return key;
    }

    private JsonObject newActivity(JsonObject lock, JsonObject user, JsonObject key, String kind, String value) {
        JsonObject activity = new JsonObject();
        activity.addProperty("id", UUID.randomUUID().toString());
        activity.addProperty("created_at", iso(new Date()));
        activity.addProperty("kind", kind);
        activity.addProperty("updated_value", value);
        activity.addProperty("_lock", id(lock));
        activity.addProperty("_user", user == null ? null : id(user));
        activity.addProperty("_key", key == null ? null : id(key));
        if (key != null) activity.add("_key_copy", key);
        return activity;
    }

    private void addActivity(JsonObject lock, JsonObject user, JsonObject key, String kind, String value) {
        JsonObject activity = newActivity(lock, user, key, kind, value);
        activities.add(activity);
        push(id(lock), "lock_activity", renderActivity(activity));
    }

    private JsonObject render(JsonObject stored) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : stored.entrySet()) if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue());
        return parser.parse(out.toString()).getAsJsonObject();
    }

    private JsonObject renderLock(JsonObject lock) {
        JsonObject out = render(lock);
        out.addProperty("connected", bridgeConnected(lock));
        JsonElement pending = lock.get("pending_activity");
        out.add("pending_activity", pending != null && pending.isJsonObject() ? renderActivity(pending.getAsJsonObject()) : JsonNull.INSTANCE);
        if (str(lock, "_bridge") != null && bridges.containsKey(str(lock, "_bridge"))) {
            JsonObject bridge = render(bridges.get(str(lock, "_bridge")));
            JsonObject connected = new JsonObject();
            connected.addProperty("paired", bridgeConnected(lock));
            connected.addProperty("ble_rssi", -60);
            connected.addProperty("last_connected", str(lock, "_last_connected"));
            bridge.add("connected_lock", connected);
            out.add("last_bridge", bridge);
        }
        JsonArray list = new JsonArray();
        for (JsonObject key : keys.values()) if (id(lock).equals(str(key, "_lock"))) list.add(renderKey(key));
        out.add("keys", list);
        return out;
    }

    private JsonObject renderKey(JsonObject key) {
        JsonObject out = render(key);
        String userId = str(key, "_user");
        out.add("user", userId != null && users.containsKey(userId) ? render(users.get(userId)) : JsonNull.INSTANCE);
        if (userId == null && str(key, "name") != null) {
            // A PIN code key has no account: the app shows and edits its name as the key user's name.
            JsonObject pinUser = new JsonObject();
            pinUser.addProperty("id", id(key));
            setName(pinUser, str(key, "name"));
            out.add("user", pinUser);
        }
        // The key's lock by id and name (Key.lock): a key the app stores from an answer stays on its lock.
        JsonObject lockRef = new JsonObject();
        lockRef.addProperty("id", str(key, "_lock"));
        lockRef.addProperty("name", locks.containsKey(str(key, "_lock")) ? str(locks.get(str(key, "_lock")), "name") : null);
        out.add("lock", lockRef);
        out.addProperty("valid", keyValid(key));
        String pending = null;
        int best = Integer.MIN_VALUE;
        for (JsonObject request : pipeRequests.values()) {
            int priority = Integer.parseInt(str(request, "priority"));
            if (str(key, "_lock").equals(str(request, "_lock")) && "0".equals(str(request, "completed")) && priority > best) {
                pending = str(request, "request_id");
                best = priority;
            }
        }
        out.addProperty("pending_request", pending);
        return out;
    }

    private JsonObject renderActivity(JsonObject activity) {
        JsonObject out = render(activity);
        String userId = str(activity, "_user");
        out.add("user", userId != null && users.containsKey(userId) ? render(users.get(userId)) : JsonNull.INSTANCE);
        JsonObject key = keys.get(str(activity, "_key"));
        if (key == null && activity.get("_key_copy") != null) key = activity.getAsJsonObject("_key_copy"); // revoked keys
        out.add("key", key != null ? renderKey(key) : JsonNull.INSTANCE);
        return out;
    }

    private boolean keyValid(JsonObject key) {
        if (key == null) return false;
        Date now = new Date(), start = parseIso(str(key, "start_date")), end = parseIso(str(key, "expiration_date"));
        // Dates only: an invitee's key already counts at token login; the app shows "not activated" from the user.
        return (start == null || !start.after(now)) && (end == null || end.after(now));
    }

    private JsonObject keyOf(JsonObject lock, JsonObject user) {
        if (lock == null || user == null) return null;
        for (JsonObject key : keys.values()) if (id(lock).equals(str(key, "_lock")) && id(user).equals(str(key, "_user"))) return key;
        return null;
    }

    private JsonObject userByEmail(String email) {
        JsonObject user = users.get(idByEmail(email));
        if (user == null) throw new IllegalArgumentException("no user " + email);
        return user;
    }

    private String idByEmail(String email) {
        for (JsonObject user : users.values()) if (str(user, "email").equalsIgnoreCase(String.valueOf(email))) return id(user);
        return null;
    }

    private JsonObject success(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "success");
        answer.addProperty("message", message);
        return answer;
    }

    private String url(String path) {
        return url() + path;
    }

    // ---- small helpers ----

    private static String id(JsonObject o) {
        return str(o, "id") != null ? str(o, "id") : str(o, "uuid");
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String iso(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Date parseIso(String text) {
        return text == null ? null : parseDate(text);
    }

    /** Dates the app sends: ISO 8601 forms, epoch seconds or milliseconds, or Date.toString(). */
    private static Date parseDate(String text) {
        if (text.matches("[0-9]{9,10}")) return new Date(Long.parseLong(text) * 1000);
        if (text.matches("[0-9]{12,13}")) return new Date(Long.parseLong(text));
        // Date.toString() with a UTC/GMT/US zone: SimpleDateFormat's "zzz" loads every zone name first (a minute here).
        if (text.matches("[A-Z][a-z]{2} [A-Z][a-z]{2} [0-9]{2} [0-9:]{8} (UTC|GMT|[ECMP][SD]T) [0-9]{4}")) return new Date(Date.parse(text));
        for (String pattern : Arrays.asList("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd HH:mm:ss Z", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd",
                "EEE MMM dd HH:mm:ss zzz yyyy")) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            if (!pattern.contains("X") && !pattern.contains("Z") && !pattern.contains("z")) format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new Fail(422, "Unreadable date " + text);
    }

    /** Activity.getUpdatedDate reads Date.toString() text. */
    private static String dateValue(String iso) {
        return iso == null ? null : parseDate(iso).toString();
    }

    private static Map<String, List<byte[]>> multipart(RecordedRequest request) {
        Map<String, List<byte[]>> parts = new LinkedHashMap<>();
        String type = request.getHeader("Content-Type");
        if (type == null || !type.startsWith("multipart/") || !type.contains("boundary=")) return parts;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = request.getBody().clone().readString(RAW);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) continue;
            String partName = part.substring(name + 6, part.indexOf('"', name + 6));
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (!parts.containsKey(partName)) parts.put(partName, new ArrayList<byte[]>());
            parts.get(partName).add(content.getBytes(RAW));
        }
        return parts;
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
