/*
 * Stand-in for the social networks' services, which are outside this project and are not rebuilt
 * here: one small HTTP JSON service on 127.0.0.1 with its state in memory, each network under its
 * own path (/facebook/, /vkontakte/, ...). A network's users come from its section of the seed, or
 * else from the "default" section; signing in signs in the section's own user ("me") and hands out
 * a token. It keeps posts, requests (invites, game requests and gifts, each with an id and
 * recipients, listed to a recipient, deletable), open graph actions and group memberships; for
 * Play Games (/googlegames/), each player's achievements and the scores submitted to leaderboards.
 * Errors are answered as {"error": {"code", "description"}}. /avatars/NAME is a small placeholder
 * PNG, one solid colour per name, for the users' avatar addresses.
 * Start it from a test or the example, or on its own: SocialServer PORT [SEED.json].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialServer {
    private static final String DEFAULT_SEED = "stubs/standin/social-seed.json";
    private static final long DAY = 24 * 60 * 60 * 1000L;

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
        /** "USER/ACHIEVEMENT" to the user's achievement, with its state and steps. */
        final Map<String, JSONObject> achievements = new HashMap<>();
        /** Leaderboard id to the scores submitted to it: {player, score, time}, oldest first. */
        final Map<String, List<JSONObject>> scores = new HashMap<>();

        /** The seed's leaderboards start with its "scores" {leaderboard: {user: score}}, submitted now. */
        Network(JSONObject seed) throws JSONException {
            this.seed = seed;
            JSONArray leaderboards = seed.optJSONArray("leaderboards");
            for (int i = 0; leaderboards != null && i < leaderboards.length(); ++i) {
                String id = leaderboards.getJSONObject(i).getString("id");
                List<JSONObject> submitted = new ArrayList<>();
                JSONObject seeded = seed.has("scores") ? seed.getJSONObject("scores").optJSONObject(id) : null;
                for (Iterator<String> users = seeded != null ? seeded.keys() : List.<String>of().iterator(); users.hasNext(); ) {
                    String user = users.next();
                    submitted.add(new JSONObject().put("player", user).put("score", seeded.getLong(user))
                            .put("time", System.currentTimeMillis()));
                }
                scores.put(id, submitted);
            }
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
     * @param seed {NETWORK or "default": {"me", "users", "friends", "followers", "followings"}}; Play
     *     Games' section also has "achievements", "leaderboards" and "scores".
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
        if (path.length == 3 && path[1].equals("avatars")) {
            sendAvatar(exchange, path[2]);
            return;
        }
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

    private static void sendAvatar(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 16; ++x) {
            for (int y = 0; y < 16; ++y) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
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
            case "GET achievements":
                JSONArray achievements = new JSONArray();
                JSONArray defined = network.seed.getJSONArray("achievements");
                for (int i = 0; i < defined.length(); ++i) {
                    achievements.put(achievement(network, user, defined.getJSONObject(i).getString("id")));
                }
                return new JSONObject().put("achievements", achievements);
            case "POST achievements":
                return changeAchievement(network, user, id, params);
            case "GET leaderboards":
                if (id.isEmpty()) {
                    return new JSONObject().put("leaderboards", network.seed.getJSONArray("leaderboards"));
                }
                return scores(network, user, id, params);
            case "POST leaderboards":
                List<JSONObject> submitted = network.scores.get(id);
                if (submitted == null) {
                    return error(404, "No leaderboard " + id);
                }
                JSONObject score = new JSONObject().put("player", user).put("score", Long.parseLong(params.get("score")))
                        .put("time", System.currentTimeMillis());
                submitted.add(score);
                return score;
        }
        return error(404, "No such call: " + call);
    }

    /**
     * The user's state of a Play Games achievement, from its seed {id, name, description, hidden,
     * total_steps} at first: "hidden" or "revealed", with no steps made. Null for an unknown id.
     */
    private static JSONObject achievement(Network network, String user, String id) throws JSONException {
        String key = user + "/" + id;
        JSONArray defined = network.seed.getJSONArray("achievements");
        for (int i = 0; i < defined.length() && !network.achievements.containsKey(key); ++i) {
            JSONObject achievement = defined.getJSONObject(i);
            if (achievement.getString("id").equals(id)) {
                network.achievements.put(key, new JSONObject(achievement.toString()).put("current_steps", 0)
                        .put("state", achievement.optBoolean("hidden") ? "hidden" : "revealed"));
            }
        }
        return network.achievements.get(key);
    }

    /**
     * action "unlock", "reveal" (a hidden one), "increment" by steps or "set_steps" to at least
     * steps; an incremental achievement unlocks when its steps reach total_steps.
     */
    private static JSONObject changeAchievement(Network network, String user, String id, Map<String, String> params)
            throws JSONException {
        JSONObject achievement = achievement(network, user, id);
        if (achievement == null) {
            return error(404, "No achievement " + id);
        }
        int total = achievement.optInt("total_steps");
        int steps = Integer.parseInt(params.getOrDefault("steps", "0"));
        switch (params.getOrDefault("action", "")) {
            case "unlock":
                return achievement.put("state", "unlocked");
            case "reveal":
                return achievement.getString("state").equals("hidden") ? achievement.put("state", "revealed") : achievement;
            case "increment":
                steps += achievement.getInt("current_steps");
                // and on as set_steps
            case "set_steps":
                if (total == 0) {
                    return error(400, "Not incremental: " + id);
                }
                achievement.put("current_steps", Math.min(total, Math.max(steps, achievement.getInt("current_steps"))));
                return achievement.getInt("current_steps") < total ? achievement : achievement.put("state", "unlocked");
        }
        return error(400, "No such action");
    }

    /**
     * A page of a leaderboard: each player's best score since the start of the time_span (0 a day,
     * 1 a week, 2 all time), among everyone (collection 0) or the user and the user's friends (1),
     * best first. The page holds max_results scores from the position start, or around the user's
     * own with around=me; with player=me the answer is the user's own score alone.
     */
    private static JSONObject scores(Network network, String user, String leaderboard, Map<String, String> params)
            throws JSONException {
        List<JSONObject> submitted = network.scores.get(leaderboard);
        if (submitted == null) {
            return error(404, "No leaderboard " + leaderboard);
        }
        long since = new long[] {System.currentTimeMillis() - DAY, System.currentTimeMillis() - 7 * DAY, 0}
                [Integer.parseInt(params.getOrDefault("time_span", "2"))];
        Set<String> circle = new HashSet<>(Set.of(user));
        JSONObject friends = network.seed.optJSONObject("friends");
        JSONArray friendIds = friends != null ? friends.optJSONArray(user) : null;
        for (int i = 0; friendIds != null && i < friendIds.length(); ++i) {
            circle.add(friendIds.getString(i));
        }
        boolean social = params.getOrDefault("collection", "0").equals("1");
        Map<String, Long> best = new LinkedHashMap<>();
        for (JSONObject score : submitted) {
            String player = score.getString("player");
            if (score.getLong("time") >= since && (!social || circle.contains(player))) {
                best.merge(player, score.getLong("score"), Math::max);
            }
        }
        List<String> ranking = new ArrayList<>(best.keySet());
        ranking.sort((a, b) -> Long.compare(best.get(b), best.get(a)));
        int mine = ranking.indexOf(user);
        if (params.containsKey("player")) {
            return mine < 0 ? error(404, "No score of " + user) : entry(network, leaderboard, ranking, best, mine);
        }
        int max = Integer.parseInt(params.getOrDefault("max_results", "25"));
        int start = params.containsKey("around") ? Math.max(0, Math.min(mine - max / 2, ranking.size() - max))
                : Integer.parseInt(params.getOrDefault("start", "0"));
        JSONArray page = new JSONArray();
        for (int i = start; i < Math.min(ranking.size(), start + max); ++i) {
            page.put(entry(network, leaderboard, ranking, best, i));
        }
        return new JSONObject().put("leaderboard_id", leaderboard).put("start", start).put("scores", page);
    }

    private static JSONObject entry(Network network, String leaderboard, List<String> ranking, Map<String, Long> best,
            int position) throws JSONException {
        String player = ranking.get(position);
        JSONObject known = network.user(player);
        return new JSONObject().put("leaderboard_id", leaderboard).put("player_id", player)
                .put("player_name", known != null ? known.optString("name") : player).put("rank", position + 1)
                .put("score", best.get(player));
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
