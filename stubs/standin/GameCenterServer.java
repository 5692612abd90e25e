/*
 * Stand-in for the game center server, which is outside this project and is not rebuilt here: a
 * small HTTP JSON server on 127.0.0.1 with its state in memory. It signs players in by device id
 * or by social account and hands out tokens, serves the game's achievement list (seeded), and
 * keeps each player's achievement progress and each leaderboard's scores from the changes it is
 * sent, ranking the seeded leaderboards' scores, and each player's cloud saves with their versions.
 * Start it from a test or the example, or on its own: GameCenterServer PORT [SEED.json].
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCenterServer {
    private static final int CHANGE_ACHIEVEMENT = 3585;
    private static final int CHANGE_LEADERBOARD = 3586;
    private static final long DAY = 24 * 60 * 60;
    private static final String DEFAULT_SEED = "stubs/standin/gamecenter-seed.json";

    private final HttpServer mServer;
    private final JSONArray mAchievements;
    /** [{code, type}], type being all, day, week or month. */
    private final JSONArray mLeaderboards;
    /** "device:ID" or "social:NETWORK:USER" to player id. */
    private final Map<String, Long> mAccounts = new HashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    /** Player id to {code: {progress, cnt, stime}}. */
    private final Map<Long, JSONObject> mProgress = new HashMap<>();
    /** Leaderboard id to [{id, value, stime}], in the order they came. */
    private final Map<String, JSONArray> mScores = new HashMap<>();
    /** Player id to {name: {name, description, data, version}}. */
    private final Map<Long, JSONObject> mSaves = new HashMap<>();

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param seed {"achievements": [...], "leaderboards": [{"code", "type"}]}, the achievement list
     *     in the form of achievements.mcgc and the leaderboards.
     */
    public GameCenterServer(int port, JSONObject seed) throws IOException {
        JSONArray achievements = seed.optJSONArray("achievements");
        mAchievements = achievements != null ? achievements : new JSONArray();
        JSONArray leaderboards = seed.optJSONArray("leaderboards");
        mLeaderboards = leaderboards != null ? leaderboards : new JSONArray();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * GameCenterServer PORT [SEED.json]; without a seed file, gamecenter-seed.json beside this
     * file. A seed without achievements gets the game's bundled achievement list.
     */
    public static void main(String[] args) throws Exception {
        JSONObject seed = new JSONObject(read(args.length > 1 ? args[1] : DEFAULT_SEED));
        if (!seed.has("achievements")) {
            seed.put("achievements", new JSONArray(read("src/main/assets/achievements.mcgc")));
        }
        new GameCenterServer(Integer.parseInt(args[0]), seed);
        System.out.println("Game center stand-in on 127.0.0.1:" + args[0]);
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            answer = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            answer = error(400, "Bad request: " + e.getMessage());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject answer(JSONObject request) throws JSONException {
        String method = request.optString("method");
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        switch (method) {
            case "login":
                return data(login(params));
            case "achievement_artikul_list":
                return data(mAchievements);
            case "achievement_global_progress":
                return data(globalProgress());
            case "leaderboard_list":
                return data(mLeaderboards);
            case "leaderboard_scores":
                return leaderboardScores(params.getString("code"), params.optString("type", "all"));
        }
        Long playerId = mTokens.get(request.optString("token"));
        if (playerId == null) {
            return error(401, "Not signed in");
        }
        switch (method) {
            case "achievement_list":
                return data(achievementList(playerId));
            case "change":
                return change(playerId, params);
            case "save_commit":
                return saveCommit(playerId, params);
            case "save_get":
                JSONObject save = savesOf(playerId).optJSONObject(params.getString("name"));
                return save != null ? data(save) : error(404, "No save named " + params.getString("name"));
        }
        return error(404, "Unknown method: " + method);
    }

    private JSONObject login(JSONObject params) throws JSONException {
        String account;
        if (params.has("social_id")) {
            params.getString("access_token");
            account = "social:" + params.getInt("social_id") + ":" + params.getString("user_id");
        } else {
            account = "device:" + params.getString("device_id");
        }
        Long playerId = mAccounts.get(account);
        if (playerId == null) {
            playerId = mAccounts.size() + 1L;
            mAccounts.put(account, playerId);
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, playerId);
        return new JSONObject().put("player_id", playerId).put("name", "Player " + playerId).put("token", token);
    }

    private JSONObject progressOf(long playerId) {
        return mProgress.computeIfAbsent(playerId, id -> new JSONObject());
    }

    private JSONArray scores(String leaderboardId) {
        return mScores.computeIfAbsent(leaderboardId, id -> new JSONArray());
    }

    private JSONObject savesOf(long playerId) {
        return mSaves.computeIfAbsent(playerId, id -> new JSONObject());
    }

    /** The entry of list whose code is code, or null. */
    private static JSONObject find(JSONArray list, String code) {
        for (int i = 0; i < list.length(); ++i) {
            if (code.equals(list.optJSONObject(i).optString("code"))) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    private boolean isAchievement(String code) {
        return find(mAchievements, code) != null;
    }

    /**
     * Each player's best score within the period of type (all, or the last day, week or month),
     * best first, places from 1.
     */
    private JSONObject leaderboardScores(String code, String type) throws JSONException {
        if (find(mLeaderboards, code) == null) {
            return error(404, "Unknown leaderboard: " + code);
        }
        long days = type.equals("day") ? 1 : type.equals("week") ? 7 : type.equals("month") ? 30 : 0;
        long since = days == 0 ? Long.MIN_VALUE : System.currentTimeMillis() / 1000 - days * DAY;
        Map<Long, JSONObject> best = new HashMap<>();
        JSONArray scores = scores(code);
        for (int i = 0; i < scores.length(); ++i) {
            JSONObject score = scores.getJSONObject(i);
            JSONObject former = best.get(score.getLong("id"));
            if (score.getLong("stime") >= since && (former == null || score.getLong("value") > former.getLong("value"))) {
                best.put(score.getLong("id"), score);
            }
        }
        List<JSONObject> ranked = new ArrayList<>(best.values());
        ranked.sort(Comparator.<JSONObject>comparingLong(score -> -score.optLong("value"))
                .thenComparingLong(score -> score.optLong("stime")));
        JSONArray list = new JSONArray();
        for (JSONObject score : ranked) {
            list.put(new JSONObject(score.toString()).put("place", list.length() + 1));
        }
        return data(list);
    }

    /**
     * Stores the save as the next version unless the player's copy is newer than the version the
     * save is based on; then answers 409 with that copy.
     */
    private JSONObject saveCommit(long playerId, JSONObject params) throws JSONException {
        String name = params.getString("name");
        JSONObject current = savesOf(playerId).optJSONObject(name);
        long version = current != null ? current.getLong("version") : 0;
        if (version > params.optLong("version")) {
            return error(409, "The server's save is newer").put("data", current);
        }
        JSONObject save = new JSONObject().put("name", name).put("description", params.optString("description"))
                .put("data", params.optString("data")).put("version", version + 1);
        savesOf(playerId).put(name, save);
        return data(new JSONObject().put("version", version + 1));
    }

    /** Every achievement, with this player's progress under user_data[player id] once it has some. */
    private JSONArray achievementList(long playerId) throws JSONException {
        JSONObject progress = progressOf(playerId);
        JSONArray list = new JSONArray();
        for (int i = 0; i < mAchievements.length(); ++i) {
            String code = mAchievements.getJSONObject(i).getString("code");
            JSONObject userData = new JSONObject();
            if (progress.has(code)) {
                userData.put(String.valueOf(playerId), progress.get(code));
            }
            list.put(new JSONObject().put("code", code).put("user_data", userData));
        }
        return list;
    }

    /** For each achievement, how many players have completed it, out of all players. */
    private JSONObject globalProgress() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < mAchievements.length(); ++i) {
            JSONObject achievement = mAchievements.getJSONObject(i);
            String code = achievement.getString("code");
            int achieved = 0;
            for (JSONObject progress : mProgress.values()) {
                JSONObject entry = progress.optJSONObject(code);
                if (entry != null && entry.optInt("cnt") > 0) {
                    achieved++;
                }
            }
            list.put(new JSONObject().put("code", code).put("hidden", achievement.optInt("hidden"))
                    .put("achiev_user_count", achieved));
        }
        return new JSONObject().put("all_user_count", mAccounts.size()).put("progress", list);
    }

    private JSONObject change(long playerId, JSONObject params) throws JSONException {
        String code = params.getString("code");
        JSONObject data = params.getJSONObject("data");
        switch (params.optInt("type")) {
            case CHANGE_ACHIEVEMENT:
                if (!isAchievement(code)) {
                    return error(404, "Unknown achievement: " + code);
                }
                progressOf(playerId).put(code, data);
                return data(new JSONObject());
            case CHANGE_LEADERBOARD:
                if (find(mLeaderboards, code) == null) {
                    return error(404, "Unknown leaderboard: " + code);
                }
                scores(code).put(new JSONObject().put("id", playerId).put("value", data.getLong("value"))
                        .put("stime", System.currentTimeMillis() / 1000));
                return data(new JSONObject());
        }
        return error(400, "Unknown change type");
    }

    private static JSONObject data(Object data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
