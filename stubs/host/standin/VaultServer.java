/*
 * Serves the app's vault API from memory: handle reads each request, answers /healthz itself and
 * passes paths under the base path to route while holding this object's lock, turning a Refusal
 * into its status and any other exception into a 500. route lets only enrollment through without
 * credentials; every other call first resolves the calling Device by its signature or bearer
 * token, and that device's Account scopes the account, item, device and mailbox operations.
 * Enrollment uses up a code from enrollCodes, which createPairingCode or the link-code route
 * fills, so a pairing code must be created before any device can call the other routes.
 */
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the vault API server the app talks to at https://vault.example/vault-api (and for
 * the firm's admin portal and the user's browser, as plain operator methods). It is a JDK
 * HttpServer on 127.0.0.1 and a free port that keeps everything in memory and does the real work:
 * accounts with their KDF settings, auth token, wrapped vault key and recovery material; items with
 * versions; devices with tokens, public keys and pending commands; one-time pairing and link codes;
 * browser sign-in requests; the mailbox link (its address: the app password must be given but isn't
 * kept). Requests signed with X-WebAuth-* headers are checked against the key the device registered,
 * others by their Bearer device token. Errors answer a non-2xx status with {"detail": "..."}. GET
 * /healthz at the server's root answers {"status": "ok"}. Requests are handled one at a time.
 *
 * Runs set the app's system property vault.api.url to {@link #baseUrl()}.
 */
public final class VaultServer {

    private static final String BASE_PATH = "/vault-api";
    // Letters and digits that can't be mistaken for one another (no 0/O, 1/I/L).
    private static final String CODE_ALPHABET = "ABCDEFGHJKMNPQRSTUVWXYZ23456789";
    // Pairing and link codes last 30 minutes, as PairDeviceActivity tells the user.
    private static final long PAIRING_CODE_SECONDS = 30 * 60;
    private static final long LINK_CODE_SECONDS = 30 * 60;
    private static final long SIGN_IN_SECONDS = 5 * 60;
    private static final long RECOVERY_TICKET_SECONDS = 15 * 60;
    // How far a signed request's timestamp may be from the server clock.
    private static final long SIGNATURE_WINDOW_SECONDS = 5 * 60;
    private static final Pattern DEVICE_ACTION = Pattern.compile("/v1/devices/(\\d+)/(rename|enable|disable|delete|locate)");
    private static final Pattern ITEM_DELETE = Pattern.compile("/v1/items/([^/]+)/delete");

    /** One user of the firm, known by email; the vault exists once its passphrase material is set. */
    private static final class Account {
        final String email;
        Passphrase passphrase;
        byte[] recoveryProofHash;
        String recoveryWrappedVk;
        String recoveryWrappedVkNonce;
        String recoveryTicket;
        Instant recoveryTicketExpires;
        final Map<String, Item> items = new LinkedHashMap<>();
        String mailbox;

        Account(String email) {
            this.email = email;
        }

        boolean exists() {
            return passphrase != null;
        }
    }

    /**
     * What the app sends when it sets the master passphrase (creating the vault, or after recovery):
     * the KDF salt and parameters, the auth token (kept only as its SHA-256) and the vault key
     * wrapped under the passphrase.
     */
    private record Passphrase(String kdfSalt, JSONObject kdfParams, byte[] authTokenHash,
                              String wrappedVk, String wrappedVkNonce) {

        /** Reads and checks kdf_salt, kdf_params, auth_token, wrapped_vk and wrapped_vk_nonce. */
        static Passphrase read(JSONObject json) throws Exception {
            String salt = base64Field(json, "kdf_salt");
            JSONObject params = json.optJSONObject("kdf_params");
            if (params == null) throw new Refusal(400, "kdf_params is missing.");
            return new Passphrase(salt, new JSONObject(params.toString()), sha256(base64Bytes(json, "auth_token")),
                    base64Field(json, "wrapped_vk"), base64Field(json, "wrapped_vk_nonce"));
        }
    }

    private static final class Item {
        final String id;
        String type;
        String ciphertext;
        String nonce;
        int version;
        boolean deleted;

        Item(String id) {
            this.id = id;
        }
    }

    private static final class Device {
        final int id;
        final Account account;
        final String token;
        String name;
        PublicKey publicKey;
        boolean disabled;
        Instant lastSeen;
        int pendingCommands;
        Double latitude;
        Double longitude;
        Double accuracy;
        Instant recordedAt;
        // Nonces of accepted signed requests, with their timestamps, so a request can't be replayed.
        final Map<String, Long> seenNonces = new HashMap<>();

        Device(int id, Account account, String token) {
            this.id = id;
            this.account = account;
            this.token = token;
        }
    }

    /** A one-time code a new device enrolls with: from the operator (pairing) or another device (link). */
    private static final class EnrollCode {
        final Account account;
        final Instant expires;

        EnrollCode(Account account, Instant expires) {
            this.account = account;
            this.expires = expires;
        }
    }

    /** A browser's sign-in request, shown to the user as a 6-digit code and approved from a device. */
    private static final class SignInRequest {
        final String deviceName;
        final Instant expires;
        boolean approved;

        SignInRequest(String deviceName, Instant expires) {
            this.deviceName = deviceName;
            this.expires = expires;
        }
    }

    /** A refused request: its status and the detail the app shows. */
    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String detail) {
            super(detail);
            this.status = status;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final Map<String, EnrollCode> enrollCodes = new HashMap<>();
    private final Map<String, SignInRequest> signIns = new HashMap<>();
    private int nextDeviceId = 1;
    private HttpServer server;

    /** Requests are handled one at a time on the server's own thread (no executor), under this object's lock. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(null);
        server.start();
    }

    /** The URL the app's vault.api.url is set to, e.g. http://127.0.0.1:40123/vault-api. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    // Not synchronized: HttpServer.stop waits for the thread that handles requests, and a request in
    // flight may be waiting for this object's lock.
    public void stop() {
        HttpServer running;
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) running.stop(0);
    }

    // ---- Operator side: what the firm's admin portal and the user's browser do ----

    /** Creates a one-time 8-character code with which a device enrolls for this email's account. */
    public synchronized String createPairingCode(String email) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        Account account = accounts.computeIfAbsent(key, Account::new);
        return newEnrollCode(account, PAIRING_CODE_SECONDS);
    }

    /** Opens a browser sign-in request for the named browser/device and returns its 6-digit code. */
    public synchronized String openSignInRequest(String deviceName) {
        String code;
        do {
            code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        } while (signIns.containsKey(code));
        signIns.put(code, new SignInRequest(deviceName, Instant.now().plusSeconds(SIGN_IN_SECONDS)));
        return code;
    }

    /** Whether a device of the firm approved the sign-in request with this code. */
    public synchronized boolean isSignInApproved(String code) {
        SignInRequest request = signIns.get(code);
        return request != null && request.approved;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            URI uri = exchange.getRequestURI();
            String rawPath = uri.getRawPath();
            String method = exchange.getRequestMethod();
            if (rawPath.equals("/healthz")) {
                if (!method.equals("GET")) throw new Refusal(405, "Method not allowed.");
                answer = new JSONObject().put("status", "ok");
            } else if (rawPath.startsWith(BASE_PATH + "/")) {
                // The app signs the path it appends to the base URL, query included.
                String path = rawPath.substring(BASE_PATH.length());
                String signedPath = uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
                synchronized (this) {
                    answer = route(method, path, signedPath, exchange.getRequestHeaders(), body);
                }
            } else {
                throw new Refusal(404, "Not found.");
            }
            status = 200;
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = detail(refusal.getMessage());
        } catch (Exception e) {
            status = 500;
            answer = detail("Server error: " + e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject detail(String message) {
        try {
            return new JSONObject().put("detail", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject route(String method, String path, String signedPath, Headers headers, byte[] body) throws Exception {
        JSONObject json = parseBody(body);
        if (method.equals("POST") && path.equals("/v1/devices/enroll")) {
            return enroll(json);
        }
        Device caller = authenticate(method, signedPath, headers, body);
        Account account = caller.account;
        String route = method + " " + path;
        // A disabled device may still read the device list, where its own row shows it disabled.
        if (caller.disabled && !route.equals("GET /v1/devices")) {
            throw new Refusal(403, "This device has been disabled.");
        }
        caller.lastSeen = Instant.now();
        switch (route) {
            case "GET /v1/account": return accountInfo(caller);
            case "POST /v1/account": return createAccount(account, json);
            case "POST /v1/account/unlock": return unlock(account, json);
            case "POST /v1/account/recovery": return setRecovery(account, json);
            case "POST /v1/account/recover": return recover(account, json);
            case "POST /v1/account/rewrap": return rewrap(account, json);
            case "GET /v1/items": return listItems(account);
            case "POST /v1/items": return saveItems(account, json);
            case "POST /v1/devices/register-key": return registerKey(caller, json);
            case "GET /v1/devices": return listDevices(caller);
            case "POST /v1/devices/deactivate-others": return deactivateOthers(caller);
            case "POST /v1/devices/link-code": return linkCode(account);
            case "POST /v1/devices/location": return reportLocation(caller, json);
            case "POST /v1/link/lookup": return lookupSignIn(json);
            case "POST /v1/link/approve": return approveSignIn(json);
            case "GET /v1/mail/link": return mailStatus(account);
            case "POST /v1/mail/link": return linkMailbox(account, json);
            case "POST /v1/mail/unlink": return unlinkMailbox(account);
            default: break;
        }
        Matcher itemDelete = ITEM_DELETE.matcher(path);
        if (method.equals("POST") && itemDelete.matches()) {
            return deleteItem(account, itemDelete.group(1));
        }
        Matcher deviceAction = DEVICE_ACTION.matcher(path);
        if (method.equals("POST") && deviceAction.matches()) {
            return deviceAction(caller, Integer.parseInt(deviceAction.group(1)), deviceAction.group(2), json);
        }
        throw new Refusal(404, "Not found.");
    }

    private static JSONObject parseBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isBlank()) return new JSONObject();
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new Refusal(400, "The request body must be a JSON object.");
        }
    }

    // ---- Device identity ----

    private Device authenticate(String method, String signedPath, Headers headers, byte[] body) throws Exception {
        Device device;
        String deviceHeader = headers.getFirst("X-WebAuth-Device");
        if (deviceHeader != null) {
            device = checkSignature(deviceHeader, method, signedPath, headers, body);
        } else {
            String authorization = headers.getFirst("Authorization");
            if (authorization == null || !authorization.startsWith("Bearer ")) {
                throw new Refusal(401, "This device is not signed in. Pair it first.");
            }
            device = findByToken(authorization.substring("Bearer ".length()).trim());
            if (device == null) {
                throw new Refusal(401, "This device is not recognised. Pair it again.");
            }
        }
        return device;
    }

    private Device findByToken(String token) {
        byte[] given = token.getBytes(StandardCharsets.UTF_8);
        for (Device device : devices.values()) {
            if (MessageDigest.isEqual(device.token.getBytes(StandardCharsets.UTF_8), given)) return device;
        }
        return null;
    }

    /** Checks SHA256withECDSA over method\npath\nsha256hex(body)\ntimestamp\nnonce, as the app signs it. */
    private Device checkSignature(String deviceHeader, String method, String signedPath, Headers headers, byte[] body) throws Exception {
        Device device;
        try {
            device = devices.get(Integer.parseInt(deviceHeader.trim()));
        } catch (NumberFormatException e) {
            device = null;
        }
        if (device == null) throw new Refusal(401, "This device is not recognised. Pair it again.");
        if (device.publicKey == null) throw new Refusal(401, "This device has no registered key.");
        String timestamp = headers.getFirst("X-WebAuth-Timestamp");
        String nonce = headers.getFirst("X-WebAuth-Nonce");
        String signature = headers.getFirst("X-WebAuth-Signature");
        if (timestamp == null || nonce == null || nonce.isEmpty() || signature == null) {
            throw new Refusal(401, "The request signature is incomplete.");
        }
        long seconds;
        try {
            seconds = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            throw new Refusal(401, "The request timestamp is not valid.");
        }
        long now = Instant.now().getEpochSecond();
        if (Math.abs(now - seconds) > SIGNATURE_WINDOW_SECONDS) {
            throw new Refusal(401, "The request timestamp is too far from the server time.");
        }
        device.seenNonces.values().removeIf(seen -> Math.abs(now - seen) > 2 * SIGNATURE_WINDOW_SECONDS);
        if (device.seenNonces.containsKey(nonce)) throw new Refusal(401, "This request was already received.");
        String content = method + "\n" + signedPath + "\n" + sha256Hex(body) + "\n" + timestamp + "\n" + nonce;
        boolean valid;
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            verifier.initVerify(device.publicKey);
            verifier.update(content.getBytes(StandardCharsets.UTF_8));
            valid = verifier.verify(Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            valid = false;
        }
        if (!valid) throw new Refusal(401, "The request signature is not valid.");
        device.seenNonces.put(nonce, seconds);
        return device;
    }

    private static String sha256Hex(byte[] bytes) throws NoSuchAlgorithmException {
        return HexFormat.of().formatHex(sha256(bytes));
    }

    private static PublicKey parsePublicKey(JSONObject json) {
        try {
            byte[] encoded = Base64.getDecoder().decode(json.getString("public_key"));
            return KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
        } catch (Exception e) {
            throw new Refusal(400, "The device public key is missing or not valid.");
        }
    }

    // ---- Accounts ----

    private static JSONObject accountInfo(Device caller) throws JSONException {
        Account account = caller.account;
        JSONObject answer = new JSONObject()
                .put("exists", account.exists())
                .put("email", account.email)
                .put("has_recovery", account.recoveryProofHash != null)
                .put("device_id", caller.id);
        if (account.exists()) {
            answer.put("kdf_salt", account.passphrase.kdfSalt())
                    .put("kdf_params", new JSONObject(account.passphrase.kdfParams().toString()));
        }
        return answer;
    }

    private JSONObject createAccount(Account account, JSONObject json) throws Exception {
        if (account.exists()) throw new Refusal(409, "A vault already exists for this account.");
        account.passphrase = Passphrase.read(json);
        return new JSONObject().put("exists", true);
    }

    private JSONObject unlock(Account account, JSONObject json) throws Exception {
        requireVault(account);
        checkAuthToken(account, json);
        return new JSONObject()
                .put("wrapped_vk", account.passphrase.wrappedVk())
                .put("wrapped_vk_nonce", account.passphrase.wrappedVkNonce());
    }

    private JSONObject setRecovery(Account account, JSONObject json) throws Exception {
        requireVault(account);
        checkAuthToken(account, json);
        byte[] proofHash = sha256(base64Bytes(json, "recovery_proof"));
        String wrapped = base64Field(json, "recovery_wrapped_vk");
        String nonce = base64Field(json, "recovery_wrapped_vk_nonce");
        account.recoveryProofHash = proofHash;
        account.recoveryWrappedVk = wrapped;
        account.recoveryWrappedVkNonce = nonce;
        // A ticket issued under the old recovery code no longer counts.
        account.recoveryTicket = null;
        return new JSONObject().put("has_recovery", true);
    }

    private JSONObject recover(Account account, JSONObject json) throws Exception {
        requireVault(account);
        if (account.recoveryProofHash == null) throw new Refusal(404, "No recovery kit exists for this account.");
        byte[] proofHash = sha256(base64Bytes(json, "recovery_proof"));
        if (!MessageDigest.isEqual(proofHash, account.recoveryProofHash)) {
            throw new Refusal(401, "The recovery code is not valid.");
        }
        account.recoveryTicket = randomToken();
        account.recoveryTicketExpires = Instant.now().plusSeconds(RECOVERY_TICKET_SECONDS);
        return new JSONObject()
                .put("wrapped_vk", account.recoveryWrappedVk)
                .put("wrapped_vk_nonce", account.recoveryWrappedVkNonce)
                .put("recovery_ticket", account.recoveryTicket);
    }

    private JSONObject rewrap(Account account, JSONObject json) throws Exception {
        requireVault(account);
        String ticket = json.optString("recovery_ticket", "");
        if (account.recoveryTicket == null || Instant.now().isAfter(account.recoveryTicketExpires)
                || !MessageDigest.isEqual(account.recoveryTicket.getBytes(StandardCharsets.UTF_8), ticket.getBytes(StandardCharsets.UTF_8))) {
            throw new Refusal(403, "The recovery ticket is not valid. Start recovery again.");
        }
        byte[] proofHash = sha256(base64Bytes(json, "new_recovery_proof"));
        String recoveryWrapped = base64Field(json, "new_recovery_wrapped_vk");
        String recoveryNonce = base64Field(json, "new_recovery_wrapped_vk_nonce");
        Passphrase passphrase = Passphrase.read(json);
        account.recoveryTicket = null;
        account.recoveryProofHash = proofHash;
        account.recoveryWrappedVk = recoveryWrapped;
        account.recoveryWrappedVkNonce = recoveryNonce;
        account.passphrase = passphrase;
        return new JSONObject().put("has_recovery", true);
    }

    private static void requireVault(Account account) {
        if (!account.exists()) throw new Refusal(404, "No vault exists for this account yet.");
    }

    private static void checkAuthToken(Account account, JSONObject json) throws NoSuchAlgorithmException {
        byte[] given = sha256(base64Bytes(json, "auth_token"));
        if (!MessageDigest.isEqual(given, account.passphrase.authTokenHash())) {
            throw new Refusal(401, "Incorrect passphrase.");
        }
    }

    // ---- Items ----

    private static JSONObject listItems(Account account) throws JSONException {
        JSONArray items = new JSONArray();
        for (Item item : account.items.values()) {
            items.put(new JSONObject()
                    .put("id", item.id).put("type", item.type)
                    .put("ciphertext", item.ciphertext).put("nonce", item.nonce)
                    .put("version", item.version).put("deleted", item.deleted));
        }
        return new JSONObject().put("items", items);
    }

    /** Saves a batch; every item's base_version must be its current version (0 for a new item). */
    private static JSONObject saveItems(Account account, JSONObject json) throws Exception {
        JSONArray batch = json.optJSONArray("items");
        if (batch == null || batch.length() == 0) throw new Refusal(400, "No items were sent.");
        Set<String> ids = new HashSet<>();
        List<JSONObject> checked = new ArrayList<>();
        for (int i = 0; i < batch.length(); i++) {
            JSONObject entry = batch.optJSONObject(i);
            if (entry == null) throw new Refusal(400, "Each item must be a JSON object.");
            String id = entry.optString("id", "").trim();
            if (id.isEmpty() || id.contains("/")) throw new Refusal(400, "An item id is missing or not valid.");
            if (!ids.add(id)) throw new Refusal(400, "Item " + id + " was sent twice.");
            base64Field(entry, "ciphertext");
            base64Field(entry, "nonce");
            if (!(entry.opt("base_version") instanceof Number)) throw new Refusal(400, "base_version is missing.");
            Item current = account.items.get(id);
            if (current != null && current.deleted) {
                throw new Refusal(409, "This item was deleted on another device.");
            }
            int currentVersion = current == null ? 0 : current.version;
            if (entry.getInt("base_version") != currentVersion) {
                throw new Refusal(409, "This item was changed on another device. Reload the vault and try again.");
            }
            checked.add(entry);
        }
        JSONArray saved = new JSONArray();
        for (JSONObject entry : checked) {
            String id = entry.optString("id").trim();
            Item item = account.items.computeIfAbsent(id, Item::new);
            String type = entry.optString("type", "").trim();
            item.type = type.isEmpty() ? "login" : type;
            item.ciphertext = entry.getString("ciphertext");
            item.nonce = entry.getString("nonce");
            item.version++;
            saved.put(new JSONObject().put("id", id).put("version", item.version));
        }
        return new JSONObject().put("items", saved);
    }

    private static JSONObject deleteItem(Account account, String id) throws JSONException {
        Item item = account.items.get(id);
        if (item == null || item.deleted) throw new Refusal(404, "Item not found.");
        // Kept as a tombstone with a new version, so other devices learn of the deletion.
        item.deleted = true;
        item.version++;
        return new JSONObject().put("id", id).put("version", item.version).put("deleted", true);
    }

    // ---- Devices ----

    private JSONObject enroll(JSONObject json) throws JSONException {
        String code = json.optString("code", "").trim().toUpperCase(Locale.ROOT);
        PublicKey publicKey = parsePublicKey(json);
        EnrollCode enrollCode = enrollCodes.get(code);
        if (enrollCode == null || Instant.now().isAfter(enrollCode.expires)) {
            enrollCodes.remove(code);
            throw new Refusal(400, "This pairing code is not valid or has expired.");
        }
        // One use only.
        enrollCodes.remove(code);
        Device device = new Device(nextDeviceId++, enrollCode.account, randomToken());
        String name = json.optString("device_name", "").trim();
        device.name = name.isEmpty() ? "Android device" : name;
        device.publicKey = publicKey;
        device.lastSeen = Instant.now();
        devices.put(device.id, device);
        return new JSONObject()
                .put("device_id", device.id)
                .put("device_token", device.token)
                .put("email", device.account.email)
                .put("account_exists", device.account.exists());
    }

    private static JSONObject registerKey(Device caller, JSONObject json) throws JSONException {
        caller.publicKey = parsePublicKey(json);
        return new JSONObject().put("device_id", caller.id);
    }

    private JSONObject listDevices(Device caller) throws JSONException {
        JSONArray list = new JSONArray();
        for (Device device : devices.values()) {
            if (device.account != caller.account) continue;
            JSONObject entry = new JSONObject()
                    .put("id", device.id)
                    .put("name", device.name)
                    .put("last_seen", device.lastSeen == null ? "" : device.lastSeen.toString())
                    .put("disabled", device.disabled)
                    .put("is_current", device == caller)
                    .put("pending_commands", device.pendingCommands);
            if (device.recordedAt != null) {
                entry.put("location", new JSONObject()
                        .put("latitude", device.latitude)
                        .put("longitude", device.longitude)
                        .put("accuracy", device.accuracy)
                        .put("recorded_at", device.recordedAt.toString()));
            }
            list.put(entry);
        }
        return new JSONObject().put("devices", list);
    }

    private JSONObject deviceAction(Device caller, int id, String action, JSONObject json) throws JSONException {
        Device target = devices.get(id);
        if (target == null || target.account != caller.account) throw new Refusal(404, "Device not found.");
        switch (action) {
            case "rename":
                String name = json.optString("name", "").trim();
                if (name.isEmpty()) throw new Refusal(400, "Enter a device name.");
                target.name = name;
                return new JSONObject().put("id", id).put("name", name);
            case "enable":
                target.disabled = false;
                return new JSONObject().put("id", id).put("disabled", false);
            case "disable":
                target.disabled = true;
                return new JSONObject().put("id", id).put("disabled", true);
            case "delete":
                devices.remove(id);
                return new JSONObject().put("id", id).put("deleted", true);
            default:
                // "locate": the target reports its location the next time it checks in.
                target.pendingCommands++;
                return new JSONObject().put("id", id).put("pending_commands", target.pendingCommands);
        }
    }

    private JSONObject deactivateOthers(Device caller) throws JSONException {
        int count = 0;
        for (Device device : devices.values()) {
            if (device.account == caller.account && device != caller && !device.disabled) {
                device.disabled = true;
                count++;
            }
        }
        return new JSONObject().put("deactivated", count);
    }

    private JSONObject linkCode(Account account) throws JSONException {
        return new JSONObject().put("code", newEnrollCode(account, LINK_CODE_SECONDS)).put("expires_in", LINK_CODE_SECONDS);
    }

    private static JSONObject reportLocation(Device caller, JSONObject json) throws JSONException {
        double latitude = json.optDouble("latitude");
        double longitude = json.optDouble("longitude");
        double accuracy = json.optDouble("accuracy");
        if (!(latitude >= -90 && latitude <= 90) || !(longitude >= -180 && longitude <= 180) || !(accuracy >= 0)) {
            throw new Refusal(400, "latitude, longitude and accuracy are missing or out of range.");
        }
        caller.latitude = latitude;
        caller.longitude = longitude;
        caller.accuracy = accuracy;
        caller.recordedAt = Instant.now();
        // The report answers every locate request that was waiting.
        caller.pendingCommands = 0;
        return new JSONObject().put("recorded_at", caller.recordedAt.toString());
    }

    private String newEnrollCode(Account account, long seconds) {
        String code;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                builder.append(CODE_ALPHABET.charAt(random.nextInt(CODE_ALPHABET.length())));
            }
            code = builder.toString();
        } while (enrollCodes.containsKey(code));
        enrollCodes.put(code, new EnrollCode(account, Instant.now().plusSeconds(seconds)));
        return code;
    }

    // ---- Browser sign-in ----

    private SignInRequest openSignIn(JSONObject json) {
        String code = json.optString("code", "").trim();
        SignInRequest request = signIns.get(code);
        if (request == null || Instant.now().isAfter(request.expires)) {
            throw new Refusal(404, "No sign-in request matches this code, or it has expired.");
        }
        if (request.approved) throw new Refusal(409, "This sign-in request was already approved.");
        return request;
    }

    private JSONObject lookupSignIn(JSONObject json) throws JSONException {
        return new JSONObject().put("device_name", openSignIn(json).deviceName);
    }

    private JSONObject approveSignIn(JSONObject json) throws JSONException {
        SignInRequest request = openSignIn(json);
        request.approved = true;
        return new JSONObject().put("name", request.deviceName).put("approved", true);
    }

    // ---- Mailbox link ----

    private static JSONObject mailStatus(Account account) throws JSONException {
        return new JSONObject().put("linked", account.mailbox != null).put("mailbox", account.mailbox == null ? "" : account.mailbox);
    }

    private static JSONObject linkMailbox(Account account, JSONObject json) throws JSONException {
        String mailbox = json.optString("mailbox", "").trim();
        String password = json.optString("password", "");
        int at = mailbox.indexOf('@');
        if (at <= 0 || at == mailbox.length() - 1) throw new Refusal(400, "Enter a valid mailbox address.");
        if (password.isBlank()) throw new Refusal(400, "Enter the mailbox app password.");
        // The app password is checked for presence only; the stand-in links no real mailbox with it.
        account.mailbox = mailbox;
        return new JSONObject().put("linked", true).put("mailbox", mailbox);
    }

    private static JSONObject unlinkMailbox(Account account) throws JSONException {
        account.mailbox = null;
        return new JSONObject().put("linked", false);
    }

    // ---- Helpers ----

    /** The field as sent, after checking it is non-empty standard Base64. */
    private static String base64Field(JSONObject json, String name) {
        base64Bytes(json, name);
        return json.optString(name);
    }

    private static byte[] base64Bytes(JSONObject json, String name) {
        String value = json.optString(name, "");
        try {
            byte[] bytes = Base64.getDecoder().decode(value);
            if (bytes.length > 0) return bytes;
        } catch (IllegalArgumentException e) {
            // falls through to the refusal
        }
        throw new Refusal(400, name + " is missing or not valid Base64.");
    }

    private static byte[] sha256(byte[] bytes) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(bytes);
    }

    private String randomToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
