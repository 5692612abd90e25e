/*
 * Stand-in for the social networks' services, which are outside this project and are not rebuilt
 * here: one small HTTP JSON service on 127.0.0.1 with its state in memory, each network under its
 * own path (/facebook/, /vkontakte/, ...). A network's users come from its section of the seed, or
 * else from the "default" section; signing in signs in the section's own user ("me") and hands out
 * a token. It keeps posts, requests (invites, game requests and gifts, each with an id and
 * recipients, listed to a recipient, deletable), open graph actions and group memberships.
 * Errors are answered as {"error": {"code", "description"}}.
 * Start it from a test or the example, or on its own: SocialServer PORT [SEED.json].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialServer {
    private static final String DEFAULT_SEED = "stubs/standin/social-seed.json";

    private final HttpServer mServer;
    private final JSONObject mSeed;
    private final Map<String, Network> mNetworks = new HashMap<>();
    private int mLastId;

    /** One network's state. */
    private static class Network {
        /** {"me": id, "users": [...], "friends" / "followers" / "followings": {id: [ids]}}. */
        final JSONObject seed;
        final Map<String, String> tokens = new HashMap<>();
        final JSONArray posts = new JSONArray();
        final Map<String, JSONObject> requests = new LinkedHashMap<>();
        final JSONArray openGraph = new JSONArray();
        /** User id to the groups the user is a member of. */
        final Map<String, Set<String>> groups = new HashMap<>();

        Network(JSONObject seed) {
            this.seed = seed;
        }

        JSONObject user(String id) throws JSONException {
            JSONArray users = seed.getJSONArray("users");
            for (int i = 0; i < users.length(); ++i) {
                if (users.getJSONObject(i).optString("id").equals(id)) {
                    return users.getJSONObject(i);
                }
            }
            return null;
        }
    }

    /**
     * Starts the service on 127.0.0.1.
     *
     * @param seed {NETWORK or "default": {"me", "users", "friends", "followers", "followings"}}.
     */
    public SocialServer(int port, JSONObject seed) throws IOException {
        mSeed = seed;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** SocialServer PORT [SEED.json]; without a seed file, social-seed.json beside this file. */
    public static void main(String[] args) throws Exception {
        new SocialServer(Integer.parseInt(args[0]), new JSONObject(GameCenterServer.read(args.length > 1 ? args[1] : DEFAULT_SEED)));
        System.out.println("Social networks stand-in on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // "/NETWORK/CALL[/ID]"; the parameters come in the query and, for a POST, as a form.
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> params = new HashMap<>();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        readForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        JSONObject answer;
        try {
            answer = path.length < 3 ? error(404, "No such call")
                    : answer(path[1], exchange.getRequestMethod() + " " + path[2], path.length > 3 ? path[3] : "", params);
        } catch (JSONException e) {
            answer = error(400, "Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        JSONObject error = answer.optJSONObject("error");
        exchange.sendResponseHeaders(error != null ? error.optInt("code") : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void readForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            params.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject answer(String name, String call, String id, Map<String, String> params)
            throws JSONException {
        Network network = mNetworks.get(name);
        if (network == null) {
            JSONObject seed = mSeed.has(name) ? mSeed.getJSONObject(name) : mSeed.getJSONObject("default");
            network = new Network(seed);
            mNetworks.put(name, network);
        }
        if (call.equals("POST login")) {
            if (params.getOrDefault("app_id", "").isEmpty()) {
                return error(400, "No app id");
            }
            String token = UUID.randomUUID().toString();
            network.tokens.put(token, network.seed.getString("me"));
            return new JSONObject().put("user_id", network.seed.getString("me")).put("access_token", token);
        }
        String user = network.tokens.get(params.remove("access_token"));
        if (user == null) {
            return error(401, "Not signed in");
        }
        switch (call) {
            case "GET me":
                return network.user(user);
            case "GET users":
                JSONArray users = new JSONArray();
                for (String userId : params.getOrDefault("ids", "").split(",")) {
                    JSONObject found = network.user(userId);
                    if (found == null) {
                        return error(404, "Unknown user: " + userId);
                    }
                    users.put(found);
                }
                return new JSONObject().put("users", users);
            case "GET friends":
            case "GET followers":
            case "GET followings":
                JSONObject relation = network.seed.optJSONObject(call.substring(4));
                JSONArray ids = relation != null ? relation.optJSONArray(user) : null;
                return new JSONObject().put("ids", ids != null ? ids : new JSONArray());
            case "POST wall":
                JSONObject post = new JSONObject(params).put("id", nextId()).put("from", user);
                network.posts.put(post.put("owner_id", params.getOrDefault("owner_id", user)));
                return post;
            case "POST requests":
                return sendRequest(network, user, params);
            case "GET requests":
                JSONArray received = new JSONArray();
                for (JSONObject request : network.requests.values()) {
                    if (isRecipient(request, user)
                            && request.getString("type").equals(params.getOrDefault("type", request.getString("type")))) {
                        received.put(request);
                    }
                }
                return new JSONObject().put("requests", received);
            case "DELETE requests":
                JSONObject request = network.requests.get(id);
                if (request == null || !(request.getString("from").equals(user) || isRecipient(request, user))) {
                    return error(404, "No request " + id);
                }
                network.requests.remove(id);
                return new JSONObject().put("deleted", id);
            case "POST opengraph":
                JSONObject action = new JSONObject(params).put("id", nextId()).put("from", user);
                network.openGraph.put(action);
                return action;
            case "GET groups":
            case "POST groups":
            case "DELETE groups":
                Set<String> groups = network.groups.computeIfAbsent(user, u -> new HashSet<>());
                if (call.startsWith("POST")) {
                    groups.add(id);
                } else if (call.startsWith("DELETE")) {
                    groups.remove(id);
                }
                return new JSONObject().put("member", groups.contains(id));
        }
        return error(404, "No such call: " + call);
    }

    /** Stores an invite, game request or gift to known users: {id, type, from, to, title, message, object_id}. */
    private JSONObject sendRequest(Network network, String user, Map<String, String> params) throws JSONException {
        JSONArray to = new JSONArray();
        for (String userId : params.getOrDefault("to", "").split(",")) {
            if (network.user(userId) == null) {
                return error(404, "Unknown user: " + userId);
            }
            to.put(userId);
        }
        JSONObject request = new JSONObject(params).put("id", nextId()).put("from", user).put("to", to);
        network.requests.put(request.getString("id"), request);
        return request;
    }

    private static boolean isRecipient(JSONObject request, String user) throws JSONException {
        JSONArray to = request.getJSONArray("to");
        for (int i = 0; i < to.length(); ++i) {
            if (to.getString(i).equals(user)) {
                return true;
            }
        }
        return false;
    }

    private String nextId() {
        return String.valueOf(++mLastId);
    }

    private static JSONObject error(int code, String description) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("description", description));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
