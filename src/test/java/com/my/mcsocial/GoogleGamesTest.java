package com.my.mcsocial;

import static com.my.mcgc.GameCenterTestBase.await;
import static com.my.mcsocial.MCSGoogleGamesLeaderboards.COLLECTION_PUBLIC;
import static com.my.mcsocial.MCSGoogleGamesLeaderboards.COLLECTION_SOCIAL;
import static com.my.mcsocial.MCSGoogleGamesLeaderboards.TIME_SPAN_ALL_TIME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import com.google.android.gms.common.images.ImageManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GoogleGamesTest extends SocialTestBase {

    /** Keeps what a Play Games call answers, and the id an error names. */
    static class Games extends Answer implements MCSGoogleGamesAchievements.AchievementCallback,
            MCSGoogleGamesAchievements.ShowAchievementsCallback, MCSGoogleGamesLeaderboards.GetScoreCallback,
            MCSGoogleGamesLeaderboards.GetScoreListCallback, MCSGoogleGamesLeaderboards.SubmitScoreCallback,
            MCSGoogleGamesLeaderboards.ShowLeaderboardCallback {
        String errorId;

        @Override public void onSuccess(MCSLeaderboardScore score) { done(score, null); }
        @Override public void onSuccess(MCSLeaderboardScoreList scores) { done(scores, null); }
        @Override public void onSuccess(String leaderboardId, long score) { done(score, null); }
        @Override public void onError(String id, MCSocialException exception) { errorId = id; done(null, exception); }
    }

    static class Achievements extends Answer implements MCSGoogleGamesAchievements.AchievementListCallback {
        @Override public void onSuccess(List<MCSAchievement> achievements) { done(achievements, null); }
    }

    static class Leaderboards extends Answer implements MCSGoogleGamesLeaderboards.LeaderboardListCallback {
        @Override public void onSuccess(List<MCSLeaderboard> leaderboards) { done(leaderboards, null); }
    }

    private static MCSGoogleGames signedIn() throws InterruptedException {
        Answer answer = new Answer();
        MCSGoogleGames.instance().login(null, true, answer);
        answer.value();
        return MCSGoogleGames.instance();
    }

    private static List<MCSAchievement> achievements(boolean forceLoad) throws InterruptedException {
        Achievements list = new Achievements();
        MCSGoogleGames.instance().achievements().getList(forceLoad, list);
        return list.value();
    }

    private static void change(String action, String id, int steps) throws InterruptedException {
        Games answer = new Games();
        MCSGoogleGamesAchievements achievements = MCSGoogleGames.instance().achievements();
        switch (action) {
            case "unlock": achievements.unlock(id, answer); break;
            case "reveal": achievements.reveal(id, answer); break;
            case "increment": achievements.increment(id, steps, answer); break;
            default: achievements.setSteps(id, steps, answer);
        }
        assertEquals(id, answer.value());
    }

    private static List<String> players(MCSLeaderboardScoreList page) {
        List<String> players = new ArrayList<>();
        for (MCSLeaderboardScore score : page.getList()) {
            players.add(score.getPlayerId() + " " + score.getRank() + " " + score.getScore());
        }
        return players;
    }

    @Test
    public void silentSignInNeedsAnEarlierSignIn() throws Exception {
        Answer silent = new Answer();
        MCSGoogleGames.instance().login(null, false, silent);
        assertTrue(silent.error() instanceof MCSNotLoggedInException);

        Answer me = new Answer();
        signedIn().getCurrentUser(me);
        assertEquals("Alex Ranger", me.<MCSUser>value().getFullName());
        Answer again = new Answer();
        MCSGoogleGames.instance().login(null, false, again);
        assertEquals(MCSocial.GOOGLE_GAMES, again.<MCSocial>value().socialId());
    }

    @Test
    public void achievementsAreUnlockedRevealedAndStepped() throws Exception {
        signedIn();
        List<MCSAchievement> before = achievements(false);
        assertEquals(3, before.size());
        assertEquals(MCSAchievement.STATE_HIDDEN, before.get(1).getState());

        change("unlock", "first_victory", 0);
        change("reveal", "hidden_valley", 0);
        change("increment", "hundred_battles", 60);
        change("setSteps", "hundred_battles", 50);
        List<MCSAchievement> stepped = achievements(true);
        assertEquals(60, stepped.get(2).getCurrentSteps());
        change("increment", "hundred_battles", 40);
        assertEquals(stepped, achievements(false));

        List<MCSAchievement> after = achievements(true);
        assertEquals(MCSAchievement.STATE_UNLOCKED, after.get(0).getState());
        assertEquals(MCSAchievement.STATE_REVEALED, after.get(1).getState());
        assertEquals(MCSAchievement.STATE_UNLOCKED, after.get(2).getState());
        assertEquals(100, after.get(2).getCurrentSteps());

        Games unknown = new Games();
        MCSGoogleGames.instance().achievements().unlock("no_such", unknown);
        assertEquals(404, unknown.error().getCode());
        assertEquals("no_such", unknown.errorId);
    }

    @Test
    public void screensOpenOnTheCurrentActivity() throws Exception {
        Games loggedOut = new Games();
        MCSGoogleGames.instance().achievements().showAll(loggedOut);
        assertTrue(loggedOut.error() instanceof MCSNotLoggedInException);

        MCSGoogleGames games = signedIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MCSLifecycle.onStart(activity);
        games.achievements().showAll(new Games());
        games.leaderboards().show("glory", new Games());
        games.leaderboards().showAll(new Games());
        // the last started comes first
        assertEquals(MCSGoogleGamesLeaderboards.ACTION_VIEW_LEADERBOARDS, shadowOf(activity).getNextStartedActivity().getAction());
        Intent leaderboard = shadowOf(activity).getNextStartedActivity();
        assertEquals("glory", leaderboard.getStringExtra(MCSGoogleGamesLeaderboards.EXTRA_LEADERBOARD_ID));
        assertEquals(MCSGoogleGamesAchievements.ACTION_VIEW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivity().getAction());

        MCSLifecycle.onStop(activity);
        Games none = new Games();
        games.leaderboards().show("glory", none);
        assertEquals(MCSocialException.NO_ACTIVITY, none.error().getCode());
        assertEquals("glory", none.errorId);
    }

    @Test
    public void scoresAreRankedPagedAndKeptAtTheBest() throws Exception {
        MCSGoogleGamesLeaderboards leaderboards = signedIn().leaderboards();
        Leaderboards list = new Leaderboards();
        leaderboards.getList(false, list);
        assertEquals("gold", list.<List<MCSLeaderboard>>value().get(1).getId());
        for (long score : new long[] {700, 300}) {
            Games submitted = new Games();
            leaderboards.submitScore("glory", score, submitted);
            assertEquals(score, (long) submitted.<Long>value());
        }

        Games top = new Games();
        leaderboards.getTopScores("glory", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, 2, false, top);
        MCSLeaderboardScoreList first = top.value();
        assertEquals(List.of("g2 1 900", "g1 2 700"), players(first));
        Games next = new Games();
        leaderboards.getMoreScores(first, 2, MCSGoogleGamesLeaderboards.PAGE_NEXT, next);
        MCSLeaderboardScoreList second = next.value();
        assertEquals(List.of("g3 3 500", "g4 4 100"), players(second));
        Games previous = new Games();
        leaderboards.getMoreScores(second, 2, MCSGoogleGamesLeaderboards.PAGE_PREV, previous);
        assertEquals(players(first), players(previous.value()));

        Games centred = new Games();
        leaderboards.getPlayerCenteredScores("glory", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, 1, true, centred);
        assertEquals(List.of("g1 2 700"), players(centred.value()));
        Games friends = new Games();
        leaderboards.getTopScores("glory", TIME_SPAN_ALL_TIME, COLLECTION_SOCIAL, 5, true, friends);
        assertEquals(List.of("g2 1 900", "g1 2 700"), players(friends.value()));

        Games mine = new Games();
        leaderboards.getCurrentPlayerScore("glory", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, mine);
        assertEquals("2", mine.<MCSLeaderboardScore>value().displayRank());
        Games noScore = new Games();
        leaderboards.getCurrentPlayerScore("gold", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, noScore);
        assertEquals(404, noScore.error().getCode());
        assertEquals("gold", noScore.errorId);
    }

    @Test
    public void imageManagerLoadsReachableImages() throws Exception {
        ImageManager manager = ImageManager.create(RuntimeEnvironment.getApplication());
        List<Object[]> loaded = new ArrayList<>();
        ImageManager.OnImageLoadedListener listener = (uri, drawable, requested) -> loaded.add(new Object[] {drawable, requested});
        manager.loadImage(listener, Uri.parse("http://127.0.0.1:18930/avatars/g1.png"));
        await(() -> loaded.size() == 1);
        manager.loadImage(listener, Uri.parse("http://127.0.0.1:1/none.png"));
        await(() -> loaded.size() == 2);

        assertTrue(((BitmapDrawable) loaded.get(0)[0]).getBitmap().getWidth() > 0);
        assertTrue((Boolean) loaded.get(0)[1]);
        assertNull(loaded.get(1)[0]);
        assertFalse((Boolean) loaded.get(1)[1]);
    }
}
