/*
 * Bridges native code to the Java social-network and Google Play Games wrappers. Native code calls
 * the public static methods, which log the call, move onto the Android main thread through
 * invokeUiThreadIfNeeded, and forward to the wrapper picked by getSocial or to a fixed singleton.
 * Results come back through callback objects that pass them to the matching static native on...
 * methods, always through threadHelper. Score lists returned to native code are kept in a shared
 * map under a random id, so a later gamesGetMoreScores call can page on from them. init and the
 * lifecycle methods pass the Context and Activity events to the base library and the Facebook
 * event helper.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MCSocialCpp {
	/**
	 * Score list kinds accepted by gamesGetScores. The chosen value is stored with each cursor and
	 * echoed to onGamesScoreListSuccess/Error, so native code can tell top lists from
	 * player-centered ones.
	 */
	private static final int SCORE_LIST_TYPE_TOP = 1;
	private static final int SCORE_LIST_TYPE_PLAYER_CENTERED = 2;

	/**
	 * Action codes for gamesAchievementAction. The same code is held by AchievementCallback and
	 * passed back to the native action callbacks. Codes 3 and 4 also use the value argument, while
	 * 1 and 2 ignore it.
	 */
	private static final int ACHIEVEMENT_ACTION_UNLOCK = 1;
	private static final int ACHIEVEMENT_ACTION_REVEAL = 2;
	private static final int ACHIEVEMENT_ACTION_INCREMENT = 3;
	private static final int ACHIEVEMENT_ACTION_SET_STEPS = 4;

	/**
	 * Pairs a returned score list with the type it was requested as, so a later page request keeps
	 * reporting the same type.
	 */
	private static class ScoreListCursorInfo {
		ScoreListCursorInfo(MCSLeaderboardScoreList scoreList, int type) {
			this.scoreList = scoreList;
			this.type = type;
		}

		MCSLeaderboardScoreList scoreList;
		int type;
	}

	/**
	 * Maps the random cursor id handed to native code to its score list and type. Callbacks write
	 * to it and gamesGetMoreScores reads it on the native calling thread. Hashtable methods are
	 * synchronized. No code in this class removes entries, so any id handed out earlier can still
	 * be looked up.
	 */
	private static final Map<String, ScoreListCursorInfo> mScoreListCursors = new Hashtable<String, ScoreListCursorInfo>();

	/**
	 * Decides where every native on... callback runs. The default runs the Runnable at once, on
	 * the thread that delivered the result. The field is public and mutable, and the callback code
	 * below reads it each time a result arrives, so a replacement takes effect for later results.
	 */
	public static MCSocialThreadHelper threadHelper = new MCSocialThreadHelper() {
		@Override
		public void runOnNecessaryThread(Runnable r) {
			r.run();
		}
	};

    /**
     * Tag for every log line written by this class.
     */
    static final String LOG_TAG = "MCSocialCpp.log";

    /**
     * Implemented in native code. The request methods below report their outcome through these
     * Error/Success pairs, always via threadHelper. The socialId argument carries the id reported
     * by the wrapper that served the request.
     */
    private static native void onCurrentUserError(int socialId, MCSocialException ex);
    private static native void onCurrentUserSuccess(int socialId, MCSUser user);
	private static native void onFacebookDeleteRequestError(MCSocialException ex);
	private static native void onFacebookDeleteRequestSuccess(String requestId);
    private static native void onFacebookOpenGraphCheckGiftsError(MCSocialException ex);
    private static native void onFacebookOpenGraphCheckGiftsSuccess(String data);
    private static native void onFacebookOpenGraphError(MCSocialException ex);
	private static native void onFacebookOpenGraphGiftError(MCSocialException ex);
	private static native void onFacebookOpenGraphGiftSuccess(String requestId);
    private static native void onFacebookOpenGraphSuccess(String requestId);
    private static native void onFriendsIdsError(int socialId, MCSocialException ex);
    private static native void onFriendsIdsSuccess(int socialId, List<String> ids);
	private static native void onGamesAchievementListError(MCSocialException ex);
	private static native void onGamesAchievementListSuccess(List<MCSAchievement> achievements);
    private static native void onGamesAchievementActionError(int action, String achievementId, MCSocialException ex);
    private static native void onGamesAchievementActionSuccess(int action, String achievementId);
	private static native void onGamesCurrentPlayerScoreError(MCSocialException ex);
	private static native void onGamesCurrentPlayerScoreSuccess(MCSLeaderboardScore score);
	private static native void onGamesLeaderboardListError(MCSocialException ex);
	private static native void onGamesLeaderboardListSuccess(List<MCSLeaderboard> leaderboards);
	private static native void onGamesScoreListError(String leaderboardId, int type, MCSocialException ex);
	private static native void onGamesScoreListSuccess(String leaderboardId, int type, List<MCSLeaderboardScore> scores, String cursorId);
	private static native void onGamesSubmitScoreError(String leaderboardId, long score, MCSocialException ex);
	private static native void onGamesSubmitScoreSuccess(String leaderboardId, long score);
    private static native void onInviteError(int socialId, MCSocialException ex);
    private static native void onInviteSuccess(int socialId, String inviteId, List<String> invitedUserIds);
    private static native void onLoginError(int socialId, MCSocialException ex);
    private static native void onLoginSuccess(int socialId);
    private static native void onPostDialogError(int socialId, MCSocialException ex);
    private static native void onPostDialogSuccess(int socialId, String postId);
    private static native void onPostError(int socialId, MCSocialException ex);
    private static native void onPostSuccess(int socialId, String postId);
    private static native void onTwitterIdsError(boolean followers, MCSocialException ex);
    private static native void onTwitterIdsSuccess(boolean followers, List<String> ids);
    private static native void onUserError(int socialId, MCSocialException ex);
    private static native void onUserSuccess(int socialId, MCSUser user);
    private static native void onUsersError(int socialId, MCSocialException ex);
    private static native void onUsersSuccess(int socialId, List<MCSUser> users);

	/**
	 * Runs on the calling thread, without the main-thread hop. An unknown id reaches FakeSocial,
	 * which returns null.
	 */
	public static MCSAuthInfo getAuthInfo(int socialId) {
		Log.i(LOG_TAG, "getAuthInfo(" + socialId + ")");
		return getSocial(socialId).getAuthInfo();
	}

	/**
	 * Runs synchronously on the calling thread. For an unknown id, getSocial yields FakeSocial, so
	 * the answer is false.
	 */
	public static boolean isLoggedIn(int socialId) {
		Log.i(LOG_TAG, "isLoggedIn(" + socialId + ")");
		MCSocial social = getSocial(socialId);
		return social != null && social.isLoggedIn();
	}

    /**
     * Asks the chosen network for the logged-in user. UserCallback(true) routes the result to
     * onCurrentUserSuccess/Error rather than the plain user pair. When called off the main thread,
     * the work is posted, so this returns before the request starts.
     */
    public static void getCurrentUser(final int socialId) {
        Log.i(LOG_TAG, "getCurrentUser(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).getCurrentUser(new UserCallback(true));
            }
        });
    }

	/**
	 * Same path as getCurrentUser, but UserCallback(false) reports through onUserSuccess/Error.
	 */
	public static void getUser(final int socialId, final String id) {
		Log.i(LOG_TAG, String.format("getUser(%d, %s)", socialId, id));
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				getSocial(socialId).getUser(id, new UserCallback(false));
			}
		});
	}

	/**
	 * ids.size() is read for the log before any thread hop, so the list must be non-null on the
	 * calling thread. The list is handed to the wrapper unchanged.
	 */
	public static void getUsers(final int socialId, final List<String> ids) {
		Log.i(LOG_TAG, "getUsers(" + socialId + "). ids.size = " + ids.size());
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				getSocial(socialId).getUsers(ids, new UserListCallback());
			}
		});
	}

	/**
	 * Friend ids come back through UserIdsCallback, which tags them with the wrapper's own social
	 * id.
	 */
	public static void getFriendsIds(final int socialId) {
		Log.i(LOG_TAG, "getFriendsIds(" + socialId + ")");
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				getSocial(socialId).getFriendsIds(new UserIdsCallback());
			}
		});
	}

	/**
	 * Goes through the wrapper's sendGameRequest, not its sendInvite. InviteCallback splits the
	 * returned invite into its id and its invited user ids.
	 */
	public static void sendInvite(final int socialId, final MCSInvite invite) {
		Log.i(LOG_TAG, String.format("sendInvite(%d, \"%s\")", socialId, invite));
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				getSocial(socialId).sendGameRequest(invite, new InviteCallback());
			}
		});
	}

	/**
	 * Always uses the Facebook wrapper, whatever network other calls use. On success, native code
	 * receives only the request id.
	 */
	public static void facebookOpenGraphTimeline(final MCSOpenGraphRequest request) {
		Log.i(LOG_TAG, String.format("facebookOpenGraphTimeline(%s)", request));
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MCSFacebook.instance().publishOpenGraphTimeline(request, new FacebookOpenGraphCallback());
			}
		});
	}

    /**
     * Sends a gift through FacebookHelper. On success, only the request id of the returned gift
     * reaches native code. On error, the exception is passed on unchanged.
     */
    public static void facebookOpenGraphGift(final MCSOpenGraphRequest request) {
        Log.i(LOG_TAG, String.format("facebookOpenGraphGift(%s)", request));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                FacebookHelper.sendGift(request, new MCSocial.GiftCallback() {
                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookOpenGraphGiftError(ex);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final MCSGift _request) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
								onFacebookOpenGraphGiftSuccess(_request.getRequestId());
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Asks FacebookHelper for pending gifts and passes the raw data string to native code. Unlike
     * the gift path, errors are wrapped in a new MCSocialException before being passed on.
     */
    public static void facebookCheckOpenGraphGifts() {
        Log.i(LOG_TAG, "facebookCheckOpenGraphGifts()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                FacebookHelper.checkGifts(new FacebookHelper.CheckGiftCallback() {
                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookOpenGraphCheckGiftsError(new MCSocialException(ex));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String data) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookOpenGraphCheckGiftsSuccess(data);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Deletes one request through FacebookHelper. The id reported on success is the one the helper
     * returns: the callback parameter of the same name shadows the method argument.
     */
    public static void facebookDeleteRequestWithId(final String requestId) {
        Log.i(LOG_TAG, String.format("facebookDeleteRequestWithId(%s)", requestId));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                FacebookHelper.deleteRequest(requestId, new FacebookHelper.DeleteRequestCallback() {
                    @Override
                    public void onError(final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookDeleteRequestError(new MCSocialException(ex));
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final String requestId) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onFacebookDeleteRequestSuccess(requestId);
                            }
                        });
                    }
                });
            }
        });
    }

	/**
	 * forceLoad is passed through to the list call, and the achievement list reaches native code
	 * as delivered.
	 */
	public static void gamesGetAchievementList(final boolean forceLoad) {
		Log.i(LOG_TAG, "gamesGetAchievementList()");
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MCSGoogleGames.instance().achievements().getList(forceLoad, new MCSGoogleGamesAchievements.AchievementListCallback() {
					@Override
					public void onError(final MCSocialException ex) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								MCSocialCpp.onGamesAchievementListError(ex);
							}
						});
					}

					@Override
					public void onSuccess(final List<MCSAchievement> achievements) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								MCSocialCpp.onGamesAchievementListSuccess(achievements);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Dispatches on the action code inside the posted Runnable. For example, action 3 with value 5
	 * calls increment(achievementId, 5, ...), and AchievementCallback(3) later reports
	 * onGamesAchievementActionSuccess(3, achievementId). An unknown code only logs a warning, so
	 * no native callback follows.
	 */
	public static void gamesAchievementAction(final int action, final String achievementId, final int value) {
		Log.i(LOG_TAG, String.format("gamesAchievementAction('%s', '%s')", action, achievementId));
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				switch (action) {
				case ACHIEVEMENT_ACTION_UNLOCK:
					MCSGoogleGames.instance().achievements().unlock(achievementId, new AchievementCallback(action));
					break;
				case ACHIEVEMENT_ACTION_REVEAL:
                    MCSGoogleGames.instance().achievements().reveal(achievementId, new AchievementCallback(action));
                    break;
				case ACHIEVEMENT_ACTION_INCREMENT:
                    MCSGoogleGames.instance().achievements().increment(achievementId, value, new AchievementCallback(action));
                    break;
				case ACHIEVEMENT_ACTION_SET_STEPS:
                    MCSGoogleGames.instance().achievements().setSteps(achievementId, value, new AchievementCallback(action));
                    break;
				default:
					Log.w(LOG_TAG, "Unknown achievement action: " + action);
				}
			}
		});
	}

	/**
	 * Opens the achievements screen. Nothing is reported to native code, and errors are only
	 * logged.
	 */
	public static void gamesShowAchievements() {
		Log.i(LOG_TAG, "gamesShowAchievements()");
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MCSGoogleGames.instance().achievements().showAll(new MCSGoogleGamesAchievements.ShowAchievementsCallback() {
					@Override
					public void onError(MCSocialException e) {
						Log.e(LOG_TAG, "Error while showing all achievements", e);
					}
				});
			}
		});
	}

	/**
	 * Fetches the current player's score for one leaderboard, with timeSpan and collection passed
	 * through. The leaderboard id given to onError is dropped, so native code gets only the
	 * exception.
	 */
	public static void gamesGetCurrentPlayerScore(final String leaderboardId, final int timeSpan, final int collection) {
		Log.i(LOG_TAG, "gamesGetCurrentPlayerScore");
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MCSGoogleGames.instance().leaderboards().getCurrentPlayerScore(leaderboardId, timeSpan, collection,
						new MCSGoogleGamesLeaderboards.GetScoreCallback() {
							@Override
							public void onError(final String leaderboardId, final MCSocialException ex) {
								threadHelper.runOnNecessaryThread(new Runnable() {
									@Override
									public void run() {
										MCSocialCpp.onGamesCurrentPlayerScoreError(ex);
									}
								});

							}

							@Override
							public void onSuccess(final MCSLeaderboardScore score) {
								// displayRank() is called before the thread hop, on the thread
								// that delivered the score, so the score must be non-null here.
								Log.i(LOG_TAG, "gamesGetCurrentPlayerScore.onSuccess " + score.displayRank());
								threadHelper.runOnNecessaryThread(new Runnable() {
									@Override
									public void run() {
										MCSocialCpp.onGamesCurrentPlayerScoreSuccess(score);
									}
								});
							}
						});
			}
		});
	}

	/**
	 * Same pattern as gamesGetAchievementList, applied to the leaderboard list.
	 */
	public static void gamesGetLeaderboardList(final boolean forceLoad) {
		Log.i(LOG_TAG, "gamesGetLeaderboardList()");
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MCSGoogleGames.instance().leaderboards().getList(forceLoad, new MCSGoogleGamesLeaderboards.LeaderboardListCallback() {
					@Override
					public void onError(final MCSocialException ex) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								MCSocialCpp.onGamesLeaderboardListError(ex);
							}
						});
					}

					@Override
					public void onSuccess(final List<MCSLeaderboard> mcsLeaderboards) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								MCSocialCpp.onGamesLeaderboardListSuccess(mcsLeaderboards);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Requests the first page of a score list. The type picks which loader runs and is stored in
	 * GetScoreListCallback. For example, type 2 with maxResult 10 calls
	 * getPlayerCenteredScores(..., 10, forceLoad, ...), and success registers that page under a
	 * fresh cursor id. Any other type only logs, with no native callback.
	 */
	public static void gamesGetScores(final String leaderboardId, final int type, final int timeSpan, final int collection,
			final int maxResult, final boolean forceLoad) {
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				switch (type) {
				case SCORE_LIST_TYPE_TOP:
					Log.i(LOG_TAG, String.format("gamesGetTopScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan, collection,
							maxResult, forceLoad));
					MCSGoogleGames.instance().leaderboards()
							.getTopScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(type));
					break;
				case SCORE_LIST_TYPE_PLAYER_CENTERED:
					Log.i(LOG_TAG, String.format("gamesGetPlayerCenteredScores(%s, %d, %d, %d, %s)", leaderboardId, timeSpan,
							collection, maxResult, forceLoad));
					MCSGoogleGames.instance().leaderboards()
							.getPlayerCenteredScores(leaderboardId, timeSpan, collection, maxResult, forceLoad, new GetScoreListCallback(type));
					break;
				default:
					Log.i(LOG_TAG, "Unknown score list type: " + type);
				}
			}
		});
	}

	/**
	 * Pages on from a list returned earlier. cursorId must be one handed out by
	 * GetScoreListCallback; an unknown id logs an error and returns with no native callback. The
	 * check and the lookup happen on the calling thread, before the hop. The next page arrives
	 * under a new cursor id with the same type.
	 */
	public static void gamesGetMoreScores(final String cursorId, final int maxResult, final int direction) {
		if (!mScoreListCursors.containsKey(cursorId)) {
			Log.e(LOG_TAG, String.format("Wrong cursor (%s) passed while getting more scores", cursorId));
			return;
		}

		Log.i(LOG_TAG, String.format("gamesGetMoreScores(%s, %d, %d)", cursorId, maxResult, direction));
        // Captured here, so the posted Runnable uses the entry found at call time.
        final ScoreListCursorInfo prevResult = mScoreListCursors.get(cursorId);
        invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MCSGoogleGames.instance().leaderboards().getMoreScores(prevResult.scoreList, maxResult, direction,
						new GetScoreListCallback(prevResult.type));
			}
		});
	}

	/**
	 * Submits a score. Both native callbacks report the originally submitted value rather than the
	 * score the success callback receives, together with the leaderboard id from the callback.
	 */
	public static void gamesSubmitScore(final String leaderboardId, final long value) {
		Log.i(LOG_TAG, String.format("gamesSubmitScore(%s, %d)", leaderboardId, value));
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				MCSGoogleGames.instance().leaderboards().submitScore(leaderboardId, value, new MCSGoogleGamesLeaderboards.SubmitScoreCallback() {
					@Override
					public void onError(final String _leaderboardId, final MCSocialException ex) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								MCSocialCpp.onGamesSubmitScoreError(_leaderboardId, value, ex);
							}
						});
					}

					@Override
					public void onSuccess(final String _leaderboardId, final long score) {
						threadHelper.runOnNecessaryThread(new Runnable() {
							@Override
							public void run() {
								MCSocialCpp.onGamesSubmitScoreSuccess(_leaderboardId, value);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Nothing is reported to native code from either screen; errors are only logged.
	 */
	public static void gamesShowLeaderboard(final String id) {
		Log.i(LOG_TAG, String.format("gamesShowLeaderboard(%s)", id));
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				// A null or empty id opens the all-leaderboards screen; any other id opens that
				// one board.
				if (id == null || id.length() == 0) {
					MCSGoogleGames.instance().leaderboards().showAll(new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
						@Override
						public void onError(String leaderboardId, MCSocialException e) {
							Log.e(LOG_TAG, "Error while showing all leaderboards", e);
						}
					});
				} else {
					MCSGoogleGames.instance().leaderboards().show(id, new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
						@Override
						public void onError(String leaderboardId, MCSocialException e) {
							Log.e(LOG_TAG, "Error while showing leaderboard with id=" + leaderboardId, e);
						}
					});
				}
			}
		});
	}
    /**
     * Posts directly, without a dialog. PostCallback(false) reports through onPostSuccess/Error
     * with the post id.
     */
    public static void postOnWall(final int socialId, final MCSPost post) {
        Log.i(LOG_TAG, String.format("postOnWall(%d, \"%s\")", socialId, post));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).postOnWall(post, new PostCallback(false));
            }
        });
    }

    /**
     * Dialog variant. PostCallback(true) reports through onPostDialogSuccess/Error instead.
     */
    public static void postOnWallDialog(final int socialId, final MCSPost post) {
        Log.i(LOG_TAG, String.format("postOnWallDialog(%d, \"%s\")", socialId, post));
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).postOnWallDialog(post, new PostCallback(true));
            }
        });
    }

    /**
     * Uses the Twitter wrapper directly. The true flag tells native code these ids are followers.
     */
    public static void twitterGetFollowersIds() {
        Log.i(LOG_TAG, "twitterGetFollowersIds()");
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
                MCSTwitter.instance().getFollowersIds(new MCSocial.UserIdsCallback() {
                    @Override
                    public void onError(MCSocial social, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterIdsError(true, ex);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(MCSocial social, final List<String> ids) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterIdsSuccess(true, ids);
                            }
                        });
                    }
                });
			}
		});
    }

    /**
     * Mirror of twitterGetFollowersIds, with false marking the ids as followings.
     */
    public static void twitterGetFollowingsIds() {
        Log.i(LOG_TAG, "twitterGetFollowingsIds()");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                MCSTwitter.instance().getFollowingsIds(new MCSocial.UserIdsCallback() {
                    @Override
                    public void onError(MCSocial social, final MCSocialException ex) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterIdsError(false, ex);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(MCSocial social, final List<String> ids) {
                        threadHelper.runOnNecessaryThread(new Runnable() {
                            @Override
                            public void run() {
                                onTwitterIdsSuccess(false, ids);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Login for any id handled by getSocial. For an unknown id, FakeSocial's login does nothing,
     * so no callback ever follows.
     */
    public static void login(final int socialId) {
        Log.i(LOG_TAG, "login(" + socialId + ")");
		invokeUiThreadIfNeeded(new Runnable() {
			@Override
			public void run() {
				getSocial(socialId).login(new LoginCallback());
			}
		});
	}

	/**
	 * Only MCSocial.GOOGLE_GAMES is handled. Any other id does nothing at all: no log and no
	 * callback. shouldResolve is passed on to the Games login, with null as the first argument.
	 */
	public static void gamesLogin(int socialId, final boolean shouldResolve) {
		switch (socialId) {
		// Google Play Games
		case MCSocial.GOOGLE_GAMES:
			invokeUiThreadIfNeeded(new Runnable() {
				@Override
				public void run() {
					MCSGoogleGames.instance().login(null, shouldResolve, new LoginCallback());
				}
			});
			break;
		}
	}

    /**
     * There is no logout callback, so completion is not reported to native code.
     */
    public static void logout(final int socialId) {
        Log.i(LOG_TAG, "logout(" + socialId + ")");
        invokeUiThreadIfNeeded(new Runnable() {
            @Override
            public void run() {
                getSocial(socialId).logout();
            }
        });
    }

	/**
	 * Sets up the base library with the context, then creates the Facebook wrapper.
	 */
	public static void init(Context context) {
		MCSocial.init(context);
		MCSFacebook.instance(); // Instantiate it at once
	}

	/**
	 * Each lifecycle hook forwards the Activity first to MCSLifecycle, then to FBAppEventsCpp.
	 */
	public static void onCreate(Activity activity) {
		MCSLifecycle.onCreate(activity);
        FBAppEventsCpp.onActivityCreate(activity);
	}

	public static void onStart(Activity activity) {
		MCSLifecycle.onStart(activity);
        FBAppEventsCpp.onActivityStart(activity);
	}

	public static void onStop(Activity activity) {
		MCSLifecycle.onStop(activity);
        FBAppEventsCpp.onActivityStop(activity);
	}

	/**
	 * On the main thread, the Runnable runs at once, before this method returns. On any other
	 * thread, it is posted to the main looper and runs later, so callers cannot assume it has run.
	 * A new Handler is built for each post.
	 */
	static void invokeUiThreadIfNeeded(Runnable r) {
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	/**
	 * Maps a social id to its wrapper singleton. This never returns null: any unlisted id gets a
	 * FakeSocial, which makes every request a no-op.
	 */
	private static MCSocial getSocial(int socialId) {
		MCSocial social;
		switch (socialId) {
			case MCSocial.FACEBOOK:
				social = MCSFacebook.instance();
				break;
			case MCSocial.TWITTER:
				social = MCSTwitter.instance();
				break;
			case MCSocial.ODNOKLASSNIKI:
				social = MCSOdnoklassniki.instance();
				break;
			case MCSocial.MAILRU:
				social = MCSMailRu.instance();
				break;
			case MCSocial.MY_COM:
				social = MCSMyCom.instance();
				break;
			case MCSocial.GOOGLE_GAMES:
				social = MCSGoogleGames.instance();
				break;
			default:
				// A new FakeSocial is built on each call, and its socialId() still returns the
				// requested id.
				social = new FakeSocial(socialId);
		}
		return social;
	}

	/**
	 * Shared by login and gamesLogin. social.socialId() is read inside the Runnable, so the id
	 * reported is the wrapper's own id, not the one the caller passed.
	 */
	private static class LoginCallback implements MCSocial.LoginCallback {
		@Override
		public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onLoginError(social.socialId(), ex);
                }
            });
		}

		@Override
		public void onSuccess(final MCSocial social) {
            Log.i(LOG_TAG, "OnLoginSuccess(" + social.socialId() + ")");
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onLoginSuccess(social.socialId());
                }
            });
		}
	}

    /**
     * Reused for single-user lookups. mCurrentUser picks which native pair receives the result.
     */
    private static class UserCallback implements MCSocial.UserCallback {
        final boolean mCurrentUser;

        public UserCallback(final boolean currentUser) {
            mCurrentUser = currentUser;
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentUser) {
						onCurrentUserError(social.socialId(), ex);
                    } else {
						onUserError(social.socialId(), ex);
					}
                }
            });
        }

        @Override
        public void onSuccess(final MCSocial social, final MCSUser mcsUser) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentUser) {
						onCurrentUserSuccess(social.socialId(), mcsUser);
                    } else {
						onUserSuccess(social.socialId(), mcsUser);
					}
                }
            });
        }
    }

    /**
     * Forwards user-list results tagged with the wrapper's social id; the list is passed on as
     * received.
     */
    private static class UserListCallback implements MCSocial.UserListCallback {
        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onUsersError(social.socialId(), ex);
                }
            });
        }

        @Override
        public void onSuccess(final MCSocial social, final List<MCSUser> users) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onUsersSuccess(social.socialId(), users);
                }
            });
        }
    }

    /**
     * Logs both outcomes. On success, only the invite id and the invited user id list are passed
     * to native code.
     */
    private static class InviteCallback implements MCSocial.InviteCallback {
        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            Log.i(LOG_TAG, "onInviteError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onInviteError(social.socialId(), ex);
                }
            });
        }

        @Override
        public void onSuccess(final MCSocial social, final MCSInvite invite) {
            Log.i(LOG_TAG, String.format("onInviteSuccess(%d, %s)", social.socialId(), invite));

            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onInviteSuccess(social.socialId(), invite.inviteId(), invite.invitedUserIds());
                }
            });
        }
    }

    /**
     * mIsDialog chooses between the dialog pair and the direct-post pair. On success, only the
     * post id is passed on.
     */
    private static class PostCallback implements MCSocial.PostOnWallCallback {
        private final boolean mIsDialog;

        public PostCallback(final boolean isDialog) {
            mIsDialog = isDialog;
        }

        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsDialog) {
						onPostDialogError(social.socialId(), ex);
                    } else {
						onPostError(social.socialId(), ex);
                    }
                }
            });
        }

        @Override
        public void onSuccess(final MCSocial social, final MCSPost post) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    if (mIsDialog) {
						onPostDialogSuccess(social.socialId(), post.postId());
                    } else {
						onPostSuccess(social.socialId(), post.postId());
                    }
                }
            });
        }
    }

    /**
     * Serves getFriendsIds. The Twitter follower and following calls use their own anonymous
     * callbacks instead.
     */
    private static class UserIdsCallback implements MCSocial.UserIdsCallback {
        @Override
        public void onError(final MCSocial social, final MCSocialException ex) {
            Log.i(LOG_TAG, "onFriendsIdsError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onFriendsIdsError(social.socialId(), ex);
                }
            });
        }

        @Override
        public void onSuccess(final MCSocial social, final List<String> ids) {
            Log.i(LOG_TAG, "onFriendsIdsSuccess: ids.size = " + ids.size());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onFriendsIdsSuccess(social.socialId(), ids);
                }
            });
        }
    }

    /**
     * Reports Open Graph timeline results. On success, only the request id is passed on.
     */
    private static class FacebookOpenGraphCallback implements MCSFacebook.OpenGraphCallback {
        @Override
        public void onError(final MCSocialException ex) {
            Log.i(LOG_TAG, "onFacebookOpenGraphError: " + ex.getDescription());
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onFacebookOpenGraphError(ex);
                }
            });
        }

        @Override
        public void onSuccess(final MCSOpenGraphRequest request) {
            Log.i(LOG_TAG, String.format("onFacebookOpenGraphSuccess(%s)", request));
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
					onFacebookOpenGraphSuccess(request.getRequestId());
                }
            });
        }
    }

    /**
     * Holds the action code so that results of unlock, reveal, increment and set-steps can be told
     * apart on the native side.
     */
    private static class AchievementCallback implements MCSGoogleGamesAchievements.AchievementCallback {
		private final int mAction;

		AchievementCallback(int action) {
			mAction = action;
		}

		@Override
		public void onError(final String achievementId, final MCSocialException ex) {
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					MCSocialCpp.onGamesAchievementActionError(mAction, achievementId, ex);
				}
			});
		}

		@Override
		public void onSuccess(final String achievementId) {
			threadHelper.runOnNecessaryThread(new Runnable() {
				@Override
				public void run() {
					MCSocialCpp.onGamesAchievementActionSuccess(mAction, achievementId);
				}
			});
		}
	}

	/**
	 * On success, each delivered page is registered in mScoreListCursors under a new random UUID
	 * string, and that id is sent with the scores so native code can call gamesGetMoreScores
	 * later. The put happens before the native call, so the id can be looked up as soon as native
	 * code receives it.
	 */
	private static class GetScoreListCallback implements MCSGoogleGamesLeaderboards.GetScoreListCallback {
        private final int mType;

        GetScoreListCallback(int type) {
            mType = type;
        }

        @Override
        public void onError(final String leaderboardId, final MCSocialException ex) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    MCSocialCpp.onGamesScoreListError(leaderboardId, mType, ex);
                }
            });
        }

        @Override
        public void onSuccess(final MCSLeaderboardScoreList scoreList) {
            threadHelper.runOnNecessaryThread(new Runnable() {
                @Override
                public void run() {
                    // A random UUID is drawn for every page, so two pages of the same leaderboard
                    // never share a cursor id.
                    String uuid = UUID.randomUUID().toString();
                    mScoreListCursors.put(uuid, new ScoreListCursorInfo(scoreList, mType));
                    MCSocialCpp.onGamesScoreListSuccess(scoreList.leaderboardId(), mType, scoreList.getList(), uuid);
                }
            });
        }
    }

    /**
     * Returned for unlisted ids. None of its request methods starts a request or calls its
     * callback. getAuthInfo returns null, isLoggedIn returns false, and socialId returns the id it
     * was built with.
     */
    private static final class FakeSocial extends MCSocial {
        private final int mSocialId;

        private FakeSocial(int socialId) {
            mSocialId = socialId;
        }

        @Override
        public MCSAuthInfo getAuthInfo() {
            return null;
        }

        @Override
        public void getCurrentUser(UserCallback callback) {

        }

        @Override
        public void getUser(String id, UserCallback callback) {

        }

        @Override
        public void getUsers(List<String> ids, UserListCallback callback) {

        }

        @Override
        public void getFriendsIds(UserIdsCallback callback) {

        }

        @Override
        public void postOnWallDialog(MCSPost post, PostOnWallCallback callback) {

        }

        @Override
        public void postOnWall(MCSPost post, PostOnWallCallback callback) {

        }

        @Override
        public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {

        }

        @Override
        public void sendGameRequest(MCSInvite invite, InviteCallback callback) {

        }

        @Override
        public int socialId() {
            return mSocialId;
        }

        @Override
        public void sendInvite(MCSInvite invite, InviteCallback callback) {
        }

        @Override
        public void sendGift(MCSGift gift, GiftCallback callback) {
        }

        @Override
        public void checkGifts(GiftCheckCallback callback) {

        }

        @Override
        public boolean isLoggedIn() {
            return false;
        }

        @Override
        public void login(LoginCallback callback) {

        }

        @Override
        public void logout() {

        }

        @Override
        public void joinGroup(String groupId, MCSOperationCallback callback) {
        }

        @Override
        public void leaveGroup(String groupId, MCSOperationCallback callback) {
        }

        @Override
        public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
        }
    }
}
