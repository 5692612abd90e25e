/*
 * Checks how achievement descriptions are stored. Initialization fills the database from the
 * bundled achievements.mcgc list, and loadResources replaces it with the server's list. A session
 * fetches the list again only once the stored update time is old enough. The test server is
 * restarted with a renamed entry and an extra entry, so fetched data can be told apart from
 * bundled data.
 */
package com.my.mcgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MCGCAchievementInfoTest extends GameCenterTestBase {

    /**
     * Scans the whole stored list on each call and returns null when the id is absent, which is
     * how the tests show that server_only was not fetched.
     */
    static MCGCAchievementInfo find(String achievementId) {
        for (MCGCAchievementInfo info : MCGCAchievementInfo.load()) {
            if (achievementId.equals(info.achievementId())) {
                return info;
            }
        }
        return null;
    }

    /** The bundled list with first_victory renamed and one more achievement. */
    private void serveChangedList() throws Exception {
        // Stops the running server and starts another on the port read from mcgc.json, this time
        // seeded with the changed list.
        server.stop();
        JSONArray list = bundledAchievements();
        list.getJSONObject(0).getJSONObject("description").getJSONObject("en").put("title", "Renamed");
        // The added entry has only a code, so the server's list has four achievements against the
        // bundled three.
        list.put(new JSONObject().put("code", "server_only"));
        server = startServer(list);
    }

    @Test
    public void initSeedsTheBundledListWithDescriptionsPerLocale() {
        assertEquals(3, MCGCAchievementInfo.load().size());
        MCGCAchievementInfo victory = find("first_victory");
        assertEquals("First victory", victory.getDescription("en").title());
        assertEquals("Первая победа", victory.getDescription("ru").title());
        assertEquals(10, victory.points());
        assertTrue(find("daily_quest").isRepeatable());
        assertTrue(find("hidden_treasure").isHidden());
    }

    @Test
    public void loadResourcesStoresTheServerListWhichInitDoesNotOverwrite() throws Exception {
        serveChangedList();
        List<MCGCException> results = new ArrayList<>();
        MCGC.loadResources(results::add);
        await(() -> results.size() == 1);
        assertNull(results.get(0));
        assertEquals(4, MCGCAchievementInfo.load().size());
        assertEquals("Renamed", find("first_victory").getDescription("en").title());

        // Initializing again does not overwrite a list that was already fetched from the server.
        MCGC.initWithReadPermissions(7, "secret", context);
        assertEquals("Renamed", find("first_victory").getDescription("en").title());

        // With the server stopped, loadResources passes NETWORK_ERROR to its callback instead of
        // null.
        server.stop();
        MCGC.loadResources(results::add);
        await(() -> results.size() == 2);
        assertEquals(MCGCException.NETWORK_ERROR, results.get(1).code());
    }

    @Test
    public void aSessionFetchesTheListOnlyOnceTheCacheHasExpired() throws Exception {
        serveChangedList();
        // With the last update 86300 seconds ago, the session's sync does not fetch the list, so
        // server_only stays absent. At 86400 seconds, fetchFromServer does fetch it.
        MCGCPreferences.instance().setAchievementInfoListUpdateTime(MCGCUtils.unixTimestamp() - 86300);
        startSession();
        assertNull(find("server_only"));

        MCGCPreferences.instance().setAchievementInfoListUpdateTime(MCGCUtils.unixTimestamp() - 86400);
        MCGCAchievementInfo.fetchFromServer();
        drain();
        assertNotNull(find("server_only"));
    }
}
