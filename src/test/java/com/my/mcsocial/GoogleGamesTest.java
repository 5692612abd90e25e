/*
 * Exercises the Play Games achievements and leaderboards wrappers against the seeded server:
 * sign-in, stepping and caching of achievements, errors from screens opened without a sign-in or
 * an activity, and score submission and paging. Each call reports to a Games or Achievements
 * recorder, and value() or error() waits for that single answer. signedIn() has to run before the
 * other helpers, since the base class logs Google Games out before every test.
 */
package com.my.mcsocial;

import static com.my.mcsocial.MCSGoogleGamesLeaderboards.COLLECTION_PUBLIC;
import static com.my.mcsocial.MCSGoogleGamesLeaderboards.COLLECTION_SOCIAL;
import static com.my.mcsocial.MCSGoogleGamesLeaderboards.TIME_SPAN_ALL_TIME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class GoogleGamesTest extends SocialTestBase {

    /** Keeps what a Play Games call answers, and the id an error names. */
    static class Games extends Answer implements MCSGoogleGamesAchievements.AchievementCallback,
            MCSGoogleGamesAchievements.ShowAchievementsCallback, MCSGoogleGamesLeaderboards.GetScoreCallback,
            MCSGoogleGamesLeaderboards.GetScoreListCallback, MCSGoogleGamesLeaderboards.SubmitScoreCallback,
            MCSGoogleGamesLeaderboards.ShowLeaderboardCallback {
        /**
         * Set only by onError, so a test can check which achievement or leaderboard id a failure
         * names.
         */
        String errorId;

        @Override public void onSuccess(MCSLeaderboardScore score) { done(score, null); }
        @Override public void onSuccess(MCSLeaderboardScoreList scores) { done(scores, null); }
        /**
         * Records only the score, boxed as a Long, which is what the submit test reads back.
         */
        @Override public void onSuccess(String leaderboardId, long score) { done(score, null); }
        @Override public void onError(String id, MCSocialException exception) { errorId = id; done(null, exception); }
    }

    static class Achievements extends Answer implements MCSGoogleGamesAchievements.AchievementListCallback {
        @Override public void onSuccess(List<MCSAchievement> achievements) { done(achievements, null); }
    }

    /**
     * value() fails the test if the sign-in reports an error, so callers get a singleton that is
     * known to be signed in.
     */
    private static MCSGoogleGames signedIn() throws InterruptedException {
        Answer answer = new Answer();
        MCSGoogleGames.instance().login(null, true, answer);
        answer.value();
        return MCSGoogleGames.instance();
    }

    /**
     * forceLoad true asks for a fresh list; the caching test expects false to return a list equal
     * to the one loaded earlier.
     */
    private static List<MCSAchievement> achievements(boolean forceLoad) throws InterruptedException {
        Achievements list = new Achievements();
        MCSGoogleGames.instance().achievements().getList(forceLoad, list);
        return list.value();
    }

    /**
     * true adds the given steps to hundred_battles; false calls setSteps with the given total.
     */
    private static void step(boolean increment, int steps) throws InterruptedException {
        Games answer = new Games();
        if (increment) {
            MCSGoogleGames.instance().achievements().increment("hundred_battles", steps, answer);
        } else {
            MCSGoogleGames.instance().achievements().setSteps("hundred_battles", steps, answer);
        }
        answer.value();
    }

    /** Each score of a page or list as "player rank score". */
    @SuppressWarnings("unchecked")
    static List<String> players(Object scores) {
        List<MCSLeaderboardScore> list = scores instanceof MCSLeaderboardScoreList
                ? ((MCSLeaderboardScoreList) scores).getList() : (List<MCSLeaderboardScore>) scores;
        return list.stream().map(s -> s.getPlayerId() + " " + s.getRank() + " " + s.getScore()).collect(Collectors.toList());
    }

    @Test
    public void silentSignInAnswersAnEarlierSignIn() throws Exception {
        signedIn();
        Answer again = new Answer();
        // Passing false still succeeds here because of the earlier sign-in, and the answer is the
        // Google Games social itself.
        MCSGoogleGames.instance().login(null, false, again);
        assertEquals(MCSocial.GOOGLE_GAMES, again.<MCSocial>value().socialId());
    }

    @Test
    public void achievementStepsOnlyRiseAndTheListIsCached() throws Exception {
        signedIn();
        // The count is incremented to 60, then asked to be set to 50; the test expects it to stay
        // at 60, so steps never go down.
        step(true, 60);
        step(false, 50);
        List<MCSAchievement> stepped = achievements(true);
        assertEquals(60, stepped.get(2).getCurrentSteps());
        // Adding 40 brings the total to 100. The unforced list still equals the earlier snapshot,
        // while a forced reload shows the achievement unlocked.
        step(true, 40);
        assertEquals(stepped, achievements(false));
        assertEquals(MCSAchievement.STATE_UNLOCKED, achievements(true).get(2).getState());

        // An unknown achievement id fails with code 404, and the error names that id.
        Games unknown = new Games();
        MCSGoogleGames.instance().achievements().unlock("no_such", unknown);
        assertEquals(404, unknown.error().getCode());
        assertEquals("no_such", unknown.errorId);
    }

    @Test
    public void screensNeedASignInAndAnActivity() throws Exception {
        Games loggedOut = new Games();
        MCSGoogleGames.instance().achievements().showAll(loggedOut);
        assertTrue(loggedOut.error() instanceof MCSNotLoggedInException);

        // The user is signed in, but no activity was registered in this test, so the leaderboard
        // screen cannot open.
        Games none = new Games();
        signedIn().leaderboards().show("glory", none);
        assertEquals(MCSocialException.NO_ACTIVITY, none.error().getCode());
        assertEquals("glory", none.errorId);
    }

    @Test
    public void scoresAreKeptAtTheBestAndPagedBothWays() throws Exception {
        MCSGoogleGamesLeaderboards leaderboards = signedIn().leaderboards();
        // Submits 700 and then the lower 300; each answer echoes the score sent. The top list
        // still shows 700 for g1, so the best score is the one kept.
        for (long score : new long[] {700, 300}) {
            Games submitted = new Games();
            leaderboards.submitScore("glory", score, submitted);
            assertEquals(score, (long) submitted.<Long>value());
        }

        Games top = new Games();
        // Two entries per page. g2's 900 was not submitted here.
        leaderboards.getTopScores("glory", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, 2, false, top);
        MCSLeaderboardScoreList first = top.value();
        assertEquals(List.of("g2 1 900", "g1 2 700"), players(first));
        Games next = new Games();
        // Paging forward from the first page and then back again must give the first page's
        // entries.
        leaderboards.getMoreScores(first, 2, MCSGoogleGamesLeaderboards.PAGE_NEXT, next);
        Games previous = new Games();
        leaderboards.getMoreScores(next.value(), 2, MCSGoogleGamesLeaderboards.PAGE_PREV, previous);
        assertEquals(players(first), players(previous.value()));

        Games friends = new Games();
        leaderboards.getTopScores("glory", TIME_SPAN_ALL_TIME, COLLECTION_SOCIAL, 5, true, friends);
        assertEquals(List.of("g2 1 900", "g1 2 700"), players(friends.value()));
        Games noScore = new Games();
        // This player submitted nothing on gold, so the call fails with 404 and names gold.
        leaderboards.getCurrentPlayerScore("gold", TIME_SPAN_ALL_TIME, COLLECTION_PUBLIC, noScore);
        assertEquals(404, noScore.error().getCode());
        assertEquals("gold", noScore.errorId);
    }
}
