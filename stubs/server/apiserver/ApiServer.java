/*
 * Stand-in for the app's API server (INDApiServiceGenerator.API_BASE_URL), which can't be had
 * here. It serves the routes of INDApiService from the content in stubs/server/data.json and keeps
 * users, follows, likes and uploads in memory. Start it with the README's command; the tests start
 * it in-process.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {

    public static final String BASE_PATH = "/v1/prod/";

    /**
     * Thrown by a route to answer with an error status and a {"status","message"} body.
     */
    static class ApiException extends RuntimeException {
        final int code;
        final String status;

        ApiException(int code, String status, String message) {
            super(message);
            this.code = code;
            this.status = status;
        }
    }

    static class User {
        String id;
        String name;
        String password;
        String token;
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> favorites = new LinkedHashSet<>();
    }

    /**
     * One file being uploaded in blocks: part n covers [n * blockSize, min((n + 1) * blockSize, size)).
     */
    static class Manifest {
        String id;
        String userId;
        String entityId;
        String fileName;
        long size;
        int totalParts;
        int partsCompleted;
        String authorization;
        byte[] firstBytes;
        final Map<Integer, byte[]> parts = new HashMap<>();
    }

    private final Gson gson = new Gson();
    private final Path dataDirectory;
    private final JsonObject data;
    private final String host;
    private HttpServer server;
    private String baseUrl;

    private String apiKey = "indiapp-api-key";
    private String latestVersion;
    private String minimumVersion;
    private int pageSize = 10;
    private int blockSize = 5 * 1024 * 1024;
    private Path uploadDirectory = Paths.get("target", "stub-uploads");

    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByFacebookToken = new HashMap<>();
    private final Map<String, Manifest> manifests = new HashMap<>();

    /**
     * Loads data.json and the images from dataDirectory; nothing listens until start.
     */
    public ApiServer(String host, Path dataDirectory) throws IOException {
        this.host = host;
        this.dataDirectory = dataDirectory;
        this.data = new JsonParser().parse(new String(Files.readAllBytes(dataDirectory.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject version = data.getAsJsonObject("version");
        this.latestVersion = version.get("latest").getAsString();
        this.minimumVersion = version.get("minimum").getAsString();
    }

    /**
     * Settings: stub.port, stub.host, stub.data (the folder of data.json and images/),
     * stub.uploads, stub.apiKey, stub.version.latest, stub.version.minimum, stub.blockSize.
     */
    public static void main(String[] args) throws IOException {
        ApiServer apiServer = new ApiServer(System.getProperty("stub.host", "127.0.0.1"), Paths.get(System.getProperty("stub.data", "stubs/server")));
        apiServer.setApiKey(System.getProperty("stub.apiKey", apiServer.apiKey));
        apiServer.setVersions(System.getProperty("stub.version.latest", apiServer.latestVersion), System.getProperty("stub.version.minimum", apiServer.minimumVersion));
        apiServer.setBlockSize(Integer.getInteger("stub.blockSize", apiServer.blockSize));
        apiServer.setUploadDirectory(Paths.get(System.getProperty("stub.uploads", apiServer.uploadDirectory.toString())));
        apiServer.start(Integer.getInteger("stub.port", 8089));
        System.out.println("API stand-in listening at " + apiServer.getBaseUrl());
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://" + host + ":" + server.getAddress().getPort() + BASE_PATH;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * An app older than minimum must upgrade; one older than latest may.
     */
    public void setVersions(String latest, String minimum) {
        this.latestVersion = latest;
        this.minimumVersion = minimum;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public void setUploadDirectory(Path uploadDirectory) {
        this.uploadDirectory = uploadDirectory;
    }

    // HTTP

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        try {
            if (!path.startsWith(BASE_PATH)) {
                throw new ApiException(404, "NOT_FOUND", "No such route: " + path);
            }
            String route = URLDecoder.decode(path.substring(BASE_PATH.length()), "UTF-8");
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            if (method.equals("GET") && route.startsWith("images/")) {
                send(exchange, 200, "image/png", Files.readAllBytes(file(dataDirectory.resolve("images"), route.substring("images/".length()))));
            } else if (method.equals("GET") && route.startsWith("rules/")) {
                send(exchange, 200, "text/html; charset=utf-8", rulesPage(route.substring("rules/".length())).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("PUT") && route.startsWith("uploads/")) {
                receivePart(exchange, route.substring("uploads/".length()), body);
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (method.equals("POST")) {
                JsonElement reply = post(exchange, route, body);
                send(exchange, 200, "application/json", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                throw new ApiException(405, "METHOD_NOT_ALLOWED", method + " " + route);
            }
        } catch (ApiException e) {
            JsonObject error = new JsonObject();
            error.addProperty("status", e.status);
            error.addProperty("message", e.getMessage());
            send(exchange, e.code, "application/json", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement post(HttpExchange exchange, String route, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = (contentType != null && contentType.startsWith("multipart/")) ? parseMultipart(contentType, body) : new HashMap<>();
        Map<String, String> form = parts.isEmpty() ? parseForm(new String(body, StandardCharsets.UTF_8)) : texts(parts);
        String token = exchange.getRequestHeaders().getFirst("indi-usertoken");

        switch (route) {
            case "app/version":
                return version(form);
            case "auth/createnewuser":
                return createUser(form);
            case "auth/login/indi":
                return login(form);
            case "auth/login/facebook":
                return loginWithFacebook(form);
            case "auth/forgotpassword":
                return resetPassword(form);
            case "app/menu":
                JsonObject menu = new JsonObject();
                menu.add("Items", data.get("menu").deepCopy());
                return menu;
            case "browse/me":
                return resultSet("My Channel", myChannel(signedIn(token)), null, form);
            case "indi":
                return search(form);
            default:
                break;
        }

        String[] segments = route.split("/");
        if (segments.length == 3 && (segments[1].equals("following") || segments[1].equals("favorites") || segments[1].equals("submissions"))) {
            return userRoute(signedIn(token, segments[0]), segments[1], segments[2], form, parts);
        }
        JsonObject lists = data.getAsJsonObject("lists");
        if (lists.has(route)) {
            JsonObject list = lists.getAsJsonObject(route);
            if (route.equals("me/feed")) {
                signedIn(token);
            }
            return resultSet(list.get("title").getAsString(), list.getAsJsonArray("items"), list.getAsJsonObject("queryOptions"), form);
        }
        return withUrls(entity(route));
    }

    // Version and accounts

    private JsonObject version(Map<String, String> form) {
        String appVersion = required(form, "appversion");
        JsonObject reply = new JsonObject();
        reply.addProperty("appVersion", latestVersion);
        reply.addProperty("platform", form.get("platform"));
        reply.addProperty("upgradeType", compareVersions(appVersion, minimumVersion) < 0 ? "mandatory"
                : compareVersions(appVersion, latestVersion) < 0 ? "optional" : "none");
        return reply;
    }

    /**
     * Compares dotted versions number by number, e.g. "3.0.10" is newer than "3.0.9".
     */
    static int compareVersions(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int difference = Integer.compare(i < left.length ? Integer.parseInt(left[i]) : 0, i < right.length ? Integer.parseInt(right[i]) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private JsonObject createUser(Map<String, String> form) {
        String email = required(form, "email");
        String password = required(form, "password");
        String name = required(form, "username");
        checkHash(form, form.get("deviceid") + email + password + name);
        if (usersByEmail.containsKey(email.toLowerCase())) {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "INVALID_EMAIL");
            reply.addProperty("message", "An account already uses this email.");
            return reply;
        }
        User user = newUser(name);
        user.password = password;
        usersByEmail.put(email.toLowerCase(), user);
        return userReply(user);
    }

    private JsonObject login(Map<String, String> form) {
        String email = required(form, "email");
        String password = required(form, "password");
        checkHash(form, form.get("deviceid") + email + password);
        User user = usersByEmail.get(email.toLowerCase());
        if (user == null || !user.password.equals(password)) {
            throw new ApiException(401, "INVALID_CREDENTIALS", "Wrong email or password.");
        }
        user.token = UUID.randomUUID().toString();
        return userReply(user);
    }

    /**
     * Stands in for Facebook's sign-in: each token is taken as one Facebook user, who gets an
     * account on first use.
     */
    private JsonObject loginWithFacebook(Map<String, String> form) {
        String facebookToken = required(form, "facebooktoken");
        checkHash(form, form.get("deviceid") + facebookToken);
        User user = usersByFacebookToken.get(facebookToken);
        if (user == null) {
            user = newUser("Facebook user " + (usersByFacebookToken.size() + 1));
            usersByFacebookToken.put(facebookToken, user);
        }
        user.token = UUID.randomUUID().toString();
        return userReply(user);
    }

    private JsonObject resetPassword(Map<String, String> form) {
        String email = required(form, "email");
        String password = required(form, "password");
        checkHash(form, form.get("deviceid") + email + password);
        User user = usersByEmail.get(email.toLowerCase());
        if (user == null) {
            throw new ApiException(404, "NOT_FOUND", "No account uses this email.");
        }
        user.password = password;
        return status("ok", "Your password was changed.");
    }

    private User newUser(String name) {
        User user = new User();
        user.id = "u" + (usersById.size() + 1);
        user.name = name;
        user.token = UUID.randomUUID().toString();
        usersById.put(user.id, user);
        return user;
    }

    private JsonObject userReply(User user) {
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", user.id);
        reply.addProperty("username", user.name);
        reply.addProperty("userImage", baseUrl + "images/avatar.png");
        JsonObject headers = new JsonObject();
        headers.addProperty("indi-usertoken", user.token);
        reply.add("headers", headers);
        reply.addProperty("status", "OK");
        return reply;
    }

    private User signedIn(String token) {
        if (token != null) {
            for (User user : usersById.values()) {
                if (token.equals(user.token)) {
                    return user;
                }
            }
        }
        throw new ApiException(401, "UNAUTHORIZED", "Sign in first.");
    }

    private User signedIn(String token, String userId) {
        User user = usersById.get(userId);
        if (user == null || !user.token.equals(token)) {
            throw new ApiException(401, "UNAUTHORIZED", "Sign in first.");
        }
        return user;
    }

    /**
     * apihash is the MD5 of the request's fields and the API key, as the app joins them.
     */
    private void checkHash(Map<String, String> form, String fields) {
        if (!md5(fields + apiKey).equals(form.get("apihash"))) {
            throw new ApiException(403, "INVALID_HASH", "The request's apihash does not match.");
        }
    }

    static String md5(String value) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // Per-user routes: {userid}/following|favorites|submissions/...

    private JsonElement userRoute(User user, String kind, String action, Map<String, String> form, Map<String, byte[]> parts) throws IOException {
        if (kind.equals("following") || kind.equals("favorites")) {
            String entityId = required(form, "recipient");
            checkHash(form, form.get("deviceid") + user.id + entityId);
            entity(entityId);
            Set<String> set = kind.equals("following") ? user.following : user.favorites;
            switch (action) {
                case "check":
                    return gson.toJsonTree(set.contains(entityId));
                case "add":
                    set.add(entityId);
                    return status("ok", "Added.");
                case "remove":
                    set.remove(entityId);
                    return status("ok", "Removed.");
                default:
                    break;
            }
        } else if (kind.equals("submissions")) {
            switch (action) {
                case "check":
                    return submissionStatus(form);
                case "submit":
                    return submitData(form);
                case "initiate":
                    return initiate(user, form, parts);
                case "getnext":
                    if (!user.token.equals(form.get("usertoken"))) {
                        throw new ApiException(401, "UNAUTHORIZED", "Sign in first.");
                    }
                    return nextPart(user, required(form, "manifestid"));
                default:
                    break;
            }
        }
        throw new ApiException(404, "NOT_FOUND", "No such route: " + kind + "/" + action);
    }

    // Content

    private JsonObject entity(String id) {
        JsonObject entities = data.getAsJsonObject("entities");
        if (!entities.has(id)) {
            throw new ApiException(404, "NOT_FOUND", "No such entity: " + id);
        }
        JsonObject entity = entities.getAsJsonObject(id).deepCopy();
        entity.addProperty("id", id);
        return entity;
    }

    /**
     * Image and video paths in the data are relative to the server.
     */
    private JsonElement withUrls(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && (value.getAsString().startsWith("images/") || value.getAsString().startsWith("videos/"))) {
                    entry.setValue(gson.toJsonTree(baseUrl + value.getAsString()));
                } else {
                    withUrls(value);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                withUrls(item);
            }
        }
        return element;
    }

    private boolean isOpen(JsonObject entity) {
        return entity.has("date") && Instant.parse(entity.get("date").getAsString()).isAfter(Instant.now());
    }

    private JsonObject submissionStatus(Map<String, String> form) {
        String entityId = required(form, "entityid");
        checkHash(form, form.get("deviceid") + entityId);
        JsonObject entity = entity(entityId);
        if (!entity.has("submission")) {
            throw new ApiException(403, "FORBIDDEN", "This entity takes no submissions.");
        }
        return isOpen(entity) ? status("ok", "Open for submissions.") : status("closed", "This challenge no longer accepts submissions.");
    }

    private JsonObject submitData(Map<String, String> form) {
        String entityId = required(form, "entityid");
        checkHash(form, form.get("deviceid") + entityId);
        JsonObject entity = entity(entityId);
        if (!entity.has("submission")) {
            throw new ApiException(403, "FORBIDDEN", "This entity takes no submissions.");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("UploadAllowed", isOpen(entity));
        reply.addProperty("ContestRulesUrl", baseUrl + "rules/" + entityId);
        reply.addProperty("HasTeamParticipants", false);
        reply.addProperty("HasSubmitOpts", false);
        reply.addProperty("MediaType", entity.getAsJsonObject("submission").get("mediaType").getAsString());
        JsonObject parameters = new JsonObject();
        parameters.addProperty("entityid", entityId);
        parameters.addProperty("parametername", "submission");
        parameters.addProperty("title", entity.getAsJsonObject("screen").get("title").getAsString());
        reply.add("Parameters", parameters);
        return reply;
    }

    private String rulesPage(String entityId) {
        JsonObject entity = entity(entityId);
        if (!entity.has("submission")) {
            throw new ApiException(404, "NOT_FOUND", "No rules for " + entityId);
        }
        return "<html><body><h1>" + entity.getAsJsonObject("screen").get("title").getAsString() + "</h1><p>"
                + entity.getAsJsonObject("submission").get("rules").getAsString() + "</p></body></html>";
    }

    private JsonObject initiate(User user, Map<String, String> form, Map<String, byte[]> parts) {
        if (!user.token.equals(form.get("userToken"))) {
            throw new ApiException(401, "UNAUTHORIZED", "Sign in first.");
        }
        String entityId = required(form, "entityId");
        if (!isOpen(entity(entityId))) {
            throw new ApiException(403, "FORBIDDEN", "This challenge no longer accepts submissions.");
        }
        if (!parts.containsKey("blobdata") || !parts.containsKey("parameters")) {
            throw new ApiException(400, "BAD_REQUEST", "The upload needs its parameters and first bytes.");
        }
        JsonElement parameterEntityId = new JsonParser().parse(form.get("parameters")).getAsJsonObject().get("entityid");
        if (parameterEntityId == null || !entityId.equals(parameterEntityId.getAsString())) {
            throw new ApiException(400, "BAD_REQUEST", "The upload's parameters name another entity.");
        }
        Manifest manifest = new Manifest();
        manifest.firstBytes = parts.get("blobdata");
        manifest.id = UUID.randomUUID().toString();
        manifest.userId = user.id;
        manifest.entityId = entityId;
        manifest.fileName = Paths.get(required(form, "filename")).getFileName().toString();
        manifest.size = Long.parseLong(required(form, "filesize"));
        manifest.totalParts = (int) ((manifest.size + blockSize - 1) / blockSize);
        manifests.put(manifest.id, manifest);
        return uploadState(manifest);
    }

    /**
     * Where and how to send the next part; each part gets its own authorization.
     */
    private JsonObject uploadState(Manifest manifest) {
        JsonObject reply = new JsonObject();
        reply.addProperty("manifestId", manifest.id);
        reply.addProperty("partsCompleted", manifest.partsCompleted);
        reply.addProperty("totalParts", manifest.totalParts);
        if (manifest.partsCompleted < manifest.totalParts) {
            long start = (long) manifest.partsCompleted * blockSize;
            manifest.authorization = "INDI-UPLOAD " + UUID.randomUUID();
            reply.addProperty("blockStart", start);
            reply.addProperty("blockEnd", Math.min(start + blockSize, manifest.size));
            reply.addProperty("uploadUrl", baseUrl + "uploads/" + manifest.id + "/" + manifest.partsCompleted);
            reply.addProperty("authorization", manifest.authorization);
            reply.addProperty("authorizationDate", Instant.now().toString());
        }
        return reply;
    }

    private void receivePart(HttpExchange exchange, String target, byte[] body) {
        String[] segments = target.split("/");
        Manifest manifest = manifests.get(segments[0]);
        if (manifest == null || segments.length != 2) {
            throw new ApiException(404, "NOT_FOUND", "No such upload.");
        }
        int part = Integer.parseInt(segments[1]);
        if (part != manifest.partsCompleted || !manifest.authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new ApiException(403, "FORBIDDEN", "This part is not authorized.");
        }
        long expected = Math.min((long) (part + 1) * blockSize, manifest.size) - (long) part * blockSize;
        if (body.length != expected) {
            throw new ApiException(400, "BAD_REQUEST", "Part " + part + " must be " + expected + " bytes.");
        }
        manifest.parts.put(part, body);
    }

    /**
     * Counts the part just sent; after the last one, the file is put together and kept.
     */
    private JsonObject nextPart(User user, String manifestId) throws IOException {
        Manifest manifest = manifests.get(manifestId);
        if (manifest == null || !manifest.userId.equals(user.id)) {
            throw new ApiException(404, "NOT_FOUND", "No such upload.");
        }
        if (!manifest.parts.containsKey(manifest.partsCompleted)) {
            throw new ApiException(409, "CONFLICT", "Part " + manifest.partsCompleted + " has not arrived.");
        }
        manifest.partsCompleted++;
        if (manifest.partsCompleted == manifest.totalParts) {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            for (int part = 0; part < manifest.totalParts; part++) {
                file.write(manifest.parts.get(part));
            }
            byte[] bytes = file.toByteArray();
            // The initiation carried the file's first 10240 bytes, or all of a smaller file.
            if (!Arrays.equals(manifest.firstBytes, Arrays.copyOf(bytes, Math.min(10240, bytes.length)))) {
                throw new ApiException(400, "BAD_REQUEST", "The first bytes sent do not match the file.");
            }
            Path folder = uploadDirectory.resolve(manifest.entityId.replace('/', '_'));
            Files.createDirectories(folder);
            Files.write(folder.resolve(manifest.userId + "-" + manifest.fileName), bytes);
            manifest.parts.clear();
        }
        return uploadState(manifest);
    }

    // Lists

    /**
     * A page of items: "searchterm" keeps the items whose title holds it, "filters" (the filter
     * view's JSON) those whose tags match a selected value of each field, and "start" and "size"
     * pick the page; "Found" counts all that match.
     */
    private JsonObject resultSet(String title, JsonArray allItems, JsonObject queryOptions, Map<String, String> form) {
        String searchTerm = form.get("searchterm");
        Map<String, Set<String>> selection = selection(form.get("filters"));

        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : allItems) {
            JsonObject item = element.getAsJsonObject();
            if (searchTerm != null && !item.get("title").getAsString().toLowerCase().contains(searchTerm.toLowerCase())) {
                continue;
            }
            if (matchesFilters(item, selection)) {
                matches.add(item);
            }
        }

        int start = Math.min(form.containsKey("start") ? Integer.parseInt(form.get("start")) : 0, matches.size());
        int size = form.containsKey("size") ? Integer.parseInt(form.get("size")) : pageSize;
        JsonArray page = new JsonArray();
        for (JsonObject item : matches.subList(start, Math.min(start + size, matches.size()))) {
            page.add(withUrls(item.deepCopy()));
        }

        JsonObject reply = new JsonObject();
        reply.addProperty("Found", matches.size());
        reply.addProperty("ResultCount", page.size());
        reply.addProperty("Start", start);
        reply.addProperty("Size", size);
        reply.addProperty("PagingKey", form.containsKey("pagingKey") ? Integer.parseInt(form.get("pagingKey")) : 0);
        reply.addProperty("StartIndex", start);
        reply.add("Items", page);
        if (queryOptions != null) {
            reply.add("QueryOptions", selected(queryOptions.deepCopy(), selection));
        }
        JsonObject screen = new JsonObject();
        screen.addProperty("title", title);
        reply.add("Screen", screen);
        JsonObject tracking = new JsonObject();
        tracking.addProperty("name", title);
        tracking.addProperty("type", "screen");
        tracking.add("properties", new JsonObject());
        reply.add("Tracking", tracking);
        return reply;
    }

    /**
     * Field id to the values selected in it, read from the filter view's JSON.
     */
    private Map<String, Set<String>> selection(String filters) {
        Map<String, Set<String>> selection = new LinkedHashMap<>();
        if (filters == null) {
            return selection;
        }
        try {
            for (JsonElement field : new JsonParser().parse(filters).getAsJsonObject().getAsJsonArray("fields")) {
                Set<String> values = new HashSet<>();
                for (JsonElement value : field.getAsJsonObject().getAsJsonArray("values")) {
                    if (value.getAsJsonObject().get("selected").getAsBoolean()) {
                        values.add(value.getAsJsonObject().get("value").getAsString());
                    }
                }
                selection.put(field.getAsJsonObject().get("id").getAsString(), values);
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException e) {
            throw new ApiException(400, "BAD_REQUEST", "Unreadable filters: " + filters);
        }
        return selection;
    }

    /**
     * A field with nothing selected, or with its "" (all) value selected, keeps every item.
     */
    private static boolean matchesFilters(JsonObject item, Map<String, Set<String>> selection) {
        for (Map.Entry<String, Set<String>> field : selection.entrySet()) {
            Set<String> values = field.getValue();
            if (values.isEmpty() || values.contains("")) {
                continue;
            }
            JsonObject tags = item.getAsJsonObject("tags");
            if (tags == null || !tags.has(field.getKey()) || !values.contains(tags.get(field.getKey()).getAsString())) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject selected(JsonObject queryOptions, Map<String, Set<String>> selection) {
        int selectedFields = 0;
        for (JsonElement fieldElement : queryOptions.getAsJsonArray("fields")) {
            JsonObject field = fieldElement.getAsJsonObject();
            Set<String> values = selection.get(field.get("id").getAsString());
            if (values == null) {
                continue;
            }
            int count = 0;
            for (JsonElement value : field.getAsJsonArray("values")) {
                boolean isSelected = values.contains(value.getAsJsonObject().get("value").getAsString());
                value.getAsJsonObject().addProperty("selected", isSelected);
                count += isSelected ? 1 : 0;
            }
            field.addProperty("selectedCount", count);
            selectedFields += count > 0 ? 1 : 0;
        }
        queryOptions.addProperty("selectedCount", selectedFields);
        return queryOptions;
    }

    /**
     * The channels the user follows, then the posts they like.
     */
    private JsonArray myChannel(User user) {
        JsonArray items = new JsonArray();
        for (String id : user.following) {
            items.add(card(id));
        }
        for (String id : user.favorites) {
            items.add(card(id));
        }
        return items;
    }

    private JsonObject card(String id) {
        JsonObject screen = entity(id).getAsJsonObject("screen");
        JsonObject item = new JsonObject();
        item.addProperty("itemType", "image");
        item.addProperty("layout", "square");
        item.addProperty("title", screen.get("title").getAsString());
        item.addProperty("imageUrl", screen.has("bannerImage") ? screen.get("bannerImage").getAsString() : "images/post.png");
        item.addProperty("actionType", "entity");
        item.addProperty("actionResource", id);
        return item;
    }

    /**
     * "indi" answers both as the search entity, whose one section is this same search, and as
     * the page of its results, from every list.
     */
    private JsonObject search(Map<String, String> form) {
        String searchTerm = form.containsKey("searchterm") ? form.get("searchterm") : "";
        // An item that stands in several lists is found once.
        Set<JsonElement> items = new LinkedHashSet<>();
        for (Map.Entry<String, JsonElement> list : data.getAsJsonObject("lists").entrySet()) {
            for (JsonElement item : list.getValue().getAsJsonObject().getAsJsonArray("items")) {
                items.add(item);
            }
        }
        JsonArray everything = new JsonArray();
        for (JsonElement item : items) {
            everything.add(item);
        }
        JsonObject reply = resultSet("Search", everything, null, form);

        reply.addProperty("entitytype", "search");
        reply.addProperty("id", "indi");
        reply.addProperty("shareUrl", "");
        JsonObject screen = new JsonObject();
        screen.addProperty("title", "Search");
        screen.addProperty("searchterm", searchTerm);
        reply.add("screen", screen);
        JsonObject section = new JsonObject();
        section.addProperty("title", "Results");
        section.addProperty("actionType", "");
        section.addProperty("actionResource", "indi");
        section.addProperty("found", reply.get("Found").getAsString());
        JsonArray sections = new JsonArray();
        sections.add(section);
        reply.add("sections", sections);
        JsonObject tracking = new JsonObject();
        tracking.addProperty("name", "Search");
        tracking.addProperty("type", "track");
        JsonObject properties = new JsonObject();
        properties.addProperty("searchterm", searchTerm);
        tracking.add("properties", properties);
        reply.add("tracking", tracking);
        return reply;
    }

    // Helpers

    private static JsonObject status(String status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("success", status.equals("ok"));
        reply.addProperty("message", message);
        return reply;
    }

    private static String required(Map<String, String> form, String name) {
        String value = form.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiException(400, "BAD_REQUEST", "Missing " + name);
        }
        return value;
    }

    private static Path file(Path folder, String name) {
        Path file = folder.resolve(name).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            throw new ApiException(404, "NOT_FOUND", "No such file: " + name);
        }
        return file;
    }

    static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    /**
     * Part name to its bytes, from a multipart/form-data body.
     */
    static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
        byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        // Prefixing CRLF lets the first boundary match the same delimiter as the others.
        byte[] text = new byte[body.length + 2];
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(body, 0, text, 2, body.length);
        int position = indexOf(text, delimiter, 0);
        while (position >= 0) {
            int headersStart = position + delimiter.length + 2;
            int next = indexOf(text, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(text, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameStart = headers.indexOf("name=\"") + "name=\"".length();
            String name = headers.substring(nameStart, headers.indexOf('"', nameStart));
            byte[] content = new byte[next - headersEnd - 4];
            System.arraycopy(text, headersEnd + 4, content, 0, content.length);
            parts.put(name, content);
            position = next;
        }
        return parts;
    }

    private static Map<String, String> texts(Map<String, byte[]> parts) {
        Map<String, String> texts = new HashMap<>();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            texts.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
        }
        return texts;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
