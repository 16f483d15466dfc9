/*
 * Drives the matching game end to end under Robolectric, one test per user job: the menu, playing
 * and clearing a level, the transition screens, pausing, restarting, returning to the menu,
 * picking a level, difficulty, records, help pages, the portal banner and the exit flows. Each
 * test taps named movie clips and dialog buttons through helpers inherited from AppTest, then
 * advances the clock or waits for a transition screen. Results are read from the shared `box` and
 * `act` state, from the CmdTool statics and from records stored through ResBiz.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valnerel.android.OtPicMatching.biz.ResBiz;
import cn.valnerel.android.controls.FlipPageView;
import cn.valnerel.android.controls.MovieClip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** One test a job of the game, from MainActivity as a user runs it. */
public class JobsTest extends AppTest {

	@Test
	public void start() {
		startMenu();
		GameMenu menu = view(GameMenu.class);
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(20, CmdTool.APP_ALLLEVELS_COUNT);
		assertNotNull(CmdTool.adView);
		String[] buttons = { "mcStartGameBtn", "mcSelectOpBtn", "mcOptionsBtn", "mcRecordBtn", "mcHelpBtn", "mcAboutBtn", "mcExitBtn", "gameLogoMClip" };
		for (String b : buttons) {
			MovieClip mc = get(menu, b);
			// Each menu clip must lie horizontally inside the screen width, have a positive height
			// and be fully opaque (alpha 255).
			assertTrue(b, mc.imgX >= 0 && mc.imgX + mc.getW() <= box.MyWidth && mc.getH() > 0 && mc.imgAlpha == 255);
			System.out.println("menu shows " + b + " at " + mc.imgX + "," + mc.imgY + ", " + mc.getW() + "x" + mc.getH());
		}
		System.out.println("menu shows the text " + text(menu, "loadingtxt") + " " + text(menu, "loadingtxt2"));
	}

	@Test
	public void newGameShowsLevelOneThenItsBoard() {
		startMenu();
		tap(view(GameMenu.class), "mcStartGameBtn");
		GameTrans trans = waitTrans(GamePlaySa.GAME_LOAD);
		assertEquals(1, trans.curpost);
		assertEquals(act.getResources().getStringArray(R.array.LevelName)[0], text(trans, "txtName"));
		assertEquals(act.getString(R.string.Record) + act.getString(R.string.NoHave), text(trans, "txtRecord"));
		GamePlay play = enterGame();
		assertEquals(View.GONE, trans.getVisibility());
		assertEquals(12, tiles(play).size());
	}

	@Test
	public void playALevel() {
		GamePlay play = newGame();
		// `other` ends as the last tile that is neither `first` nor its twin; with 12 tiles, ten
		// qualify, so it is never null here.
		MovieClip first = tiles(play).get(0), pair = twin(play, first), other = null;
		for (MovieClip t : tiles(play))
			if (t != first && t != pair)
				other = t;
		tap(play, first);
		// A tapped tile shows frame 2, and tapping a tile that does not match turns both back to
		// frame 1.
		assertEquals(2, frame(first));
		tap(play, other);
		assertEquals(1, frame(first));
		assertEquals(1, frame(other));
		// Lets at least one second pass, so `UserSecd` is 1 or more: it is asserted below and used
		// as a divisor for the score.
		run(1200);
		// Taps every tile together with its twin, so each pair is tapped whichever of its two
		// tiles comes first in the list.
		for (MovieClip t : tiles(play)) {
			tap(play, t);
			tap(play, twin(play, t));
		}
		GameTrans trans = waitTrans(GamePlaySa.GAME_NEXT);
		assertEquals(2, trans.curpost);
		int seconds = play.UserSecd;
		assertTrue(seconds >= 1);
		ResBiz biz = new ResBiz(act);
		// The expected score is 10 × 12³ / seconds; for example 8 seconds gives 17280 / 8 = 2160.
		// The three-argument assertEquals compares as doubles, so the stored score may differ by
		// up to 10.
		assertEquals(10 * 12 * 12 * 12 / seconds, (int)(Integer)biz.GetGameRecordList().get(0).get("Score"), 10);
		assertEquals(seconds, Integer.parseInt(biz.GetLevelRecord(1).get("Timeout").toString()));
	}

	@Test
	public void finishTheGameThenChooseBothWays() {
		newGame();
		// Skips 19 times to reach levels 2 through 20; APP_ALLLEVELS_COUNT is 20, as `start`
		// asserts, so the next skip after this loop ends the game.
		for (int level = 2; level <= 20; level++) {
			box.GotoNext();
			assertEquals(level, waitTrans(GamePlaySa.GAME_NEXT).curpost);
			enterGame();
		}
		box.GotoNext();
		GameTrans trans = waitTrans(GamePlaySa.GAME_OVER);
		tap(trans, "mcAgain");
		assertEquals(1, waitTrans(GamePlaySa.GAME_LOAD).curpost);
		enterGame();
		// With the level count lowered to 1, skipping from level 1 goes straight to the game-over
		// screen, which lets the test reach the "mcMenu" choice without replaying 20 levels.
		CmdTool.APP_ALLLEVELS_COUNT = 1;
		box.GotoNext();
		tap(waitTrans(GamePlaySa.GAME_OVER), "mcMenu");
		waitFor(() -> view(GameMenu.class).getVisibility() == View.VISIBLE, 5000);
		// `trans` is the same GameTrans view used earlier in this test, and it must be hidden once
		// the menu is back.
		assertEquals(View.GONE, trans.getVisibility());
	}

	@Test
	public void pauseStopsTheClockAndDims() {
		GamePlay play = newGame();
		tap(play, "gamepause");
		int seconds = play.UserSecd;
		// 2200 ms is long enough for the clock to move at least twice if it were still running.
		run(2200);
		assertEquals(seconds, play.UserSecd);
		MovieClip cover = get(play, "gamestop");
		// The pause cover dims the board at alpha 180, and the back clip slides to an x inside the
		// screen.
		assertEquals(180, cover.imgAlpha);
		assertTrue(((MovieClip)get(play, "backmv")).imgX < box.MyWidth);
		tap(play, tiles(play).get(0));
		// While paused, a tapped tile stays on frame 1.
		assertEquals(1, frame(tiles(play).get(0)));
		tap(play, "gamepause");
		run(2200);
		assertTrue(play.UserSecd > seconds);
		assertEquals(0, cover.imgAlpha);
	}

	@Test
	public void restartTheLevel() {
		GamePlay play = newGame();
		box.GotoNext();
		waitTrans(GamePlaySa.GAME_NEXT);
		enterGame();
		tap(play, "gamepause");
		tap(play, "backmv");
		// Cancelling the restart dialog leaves the game playing.
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(play.bplayGame);
		tap(play, "backmv");
		assertEquals(act.getString(R.string.ReStartGame), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming the restart reloads the current level, 2, and does not return to level 1.
		assertEquals(2, waitTrans(GamePlaySa.GAME_LOAD).curpost);
		enterGame();
		assertEquals(2, play.curpost);
	}

	@Test
	public void backToTheMenuFromTheGame() {
		GamePlay play = newGame();
		box.GotoNext();
		waitTrans(GamePlaySa.GAME_NEXT);
		enterGame();
		// Back during play is consumed, returning true, and asks through the StrGaming dialog.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		assertEquals(act.getString(R.string.StrGaming), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		tap(play, "gamepause");
		tap(play, "menumv");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> view(GameMenu.class).getVisibility() == View.VISIBLE, 5000);
		assertEquals(View.GONE, play.getVisibility());
		// Going back to the menu resets the current level to 1.
		assertEquals(1, play.curpost);
	}

	@Test
	public void pickALevel() {
		startMenu();
		tap(view(GameMenu.class), "mcSelectOpBtn");
		FlipPageView fpv = view(FlipPageView.class);
		// Each pass is a down event at x = 200 followed by an up event at 200 + dx. The drags go
		// five times left and once right, and the tap at (160, 150) then picks level 5.
		for (int dx : new int[] { -100, -100, -100, -100, -100, 100 }) {
			fpv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 200, 100, 0));
			fpv.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 200 + dx, 100, 0));
		}
		tap(fpv, 160, 150);
		assertEquals(5, waitTrans(3).curpost);
		GamePlay play = enterGame();
		// Level 5 deals a 4 × 5 grid of tiles.
		assertEquals(4 * 5, tiles(play).size());
		box.GotoNext();
		waitFor(() -> fpv.getVisibility() == View.VISIBLE && !box.isplay, 5000);
		// Skipping a level entered from the level picker returns to the picker and stores no
		// record, unlike `skipALevelPassesItAsCleared`.
		assertEquals(0, new ResBiz(act).GetGameRecordList().size());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertNull(view(FlipPageView.class));
		assertEquals(View.VISIBLE, view(GameMenu.class).getVisibility());
	}

	@Test
	public void difficultyHardGrowsTheGridAtLevelTwo() {
		startMenu();
		tap(view(GameMenu.class), "mcOptionsBtn");
		SetGameDiff diff = view(SetGameDiff.class);
		// Easy starts selected (frame 1); choosing McDiff selects it and clears McEasy (frame 0).
		assertEquals(1, frame(get(diff, "McEasy")));
		tap(diff, "McDiff");
		assertEquals(1, frame(get(diff, "McDiff")));
		assertEquals(0, frame(get(diff, "McEasy")));
		tap(diff, "McOk");
		run(300);
		assertNull(view(SetGameDiff.class));
		assertEquals(View.VISIBLE, view(GameMenu.class).getVisibility());
		tap(view(GameMenu.class), "mcStartGameBtn");
		waitTrans(GamePlaySa.GAME_LOAD);
		GamePlay play = enterGame();
		// Hard still deals 12 tiles at level 1 and grows to 20 tiles at level 2.
		assertEquals(12, tiles(play).size());
		box.GotoNext();
		waitTrans(GamePlaySa.GAME_NEXT);
		enterGame();
		assertEquals(4 * 5, tiles(play).size());
	}

	@Test
	public void recordsListTheTopFiveBestFirst() {
		ResBiz biz = new ResBiz(RuntimeEnvironment.getApplication());
		// Stores six records, level i scoring i × 100. The list must show five of them with the
		// best first, so its first row is level 6 with 600 points.
		for (int i = 1; i <= 6; i++)
			biz.SetGameRecord(i, i * 100);
		startMenu();
		tap(view(GameMenu.class), "mcRecordBtn");
		Intent it = shadowOf(act).getNextStartedActivity();
		// The records screen is built from the intent the menu started, because Robolectric
		// records started activities but does not launch them.
		RecordActivity rec = Robolectric.buildActivity(RecordActivity.class, it).setup().get();
		ListView list = rec.findViewById(R.id.ItemListView);
		waitFor(() -> list.getAdapter().getCount() == 5, 5000);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("第6关", ((TextView)row.findViewById(R.id.itemListLevelCnt)).getText().toString());
		assertEquals("600分", ((TextView)row.findViewById(R.id.itemListScore)).getText().toString());
		rec.findViewById(R.id.ShowEXITbtn).performClick();
		assertTrue(rec.isFinishing());
	}

	/**
	 * With `duringIntro` the activity is only launched, and the clip is tapped once the menu view
	 * exists. Without it, the full startMenu path runs first. The activity is built from whatever
	 * intent the tap started.
	 */
	private ShowWebActivity openWeb(String clip, boolean duringIntro) {
		if (duringIntro) {
			launch();
			waitFor(() -> view(GameMenu.class) != null, 5000);
		} else
			startMenu();
		tap(view(GameMenu.class), clip);
		Intent it = shadowOf(act).getNextStartedActivity();
		return Robolectric.buildActivity(ShowWebActivity.class, it).setup().get();
	}

	@Test
	public void helpAndAboutShowTheirLocalPages() {
		ShowWebActivity web = openWeb("mcHelpBtn", false);
		// Help and about load bundled asset pages, and the title comes from the HelpTitle string.
		assertEquals("file:///android_asset/help.html", shadowOf((WebView)web.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(act.getString(R.string.HelpTitle), ((TextView)web.findViewById(R.id.webtitletv)).getText().toString());
		web.findViewById(R.id.ShowEXITbtn).performClick();
		assertTrue(web.isFinishing());
		tap(view(GameMenu.class), "mcAboutBtn");
		web = Robolectric.buildActivity(ShowWebActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/about.html", shadowOf((WebView)web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(web.isFinishing());
	}

	@Test
	public void portalBannersOpenThePortalWithTheStoredUser() {
		new ResBiz(RuntimeEnvironment.getApplication()).SetAppUserId("u7");
		ShowWebActivity web = openWeb("valnerelMc", true);
		String url = shadowOf((WebView)web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(CmdTool.GetValnerelUrl(act, "u7"), url);
		// The user id stored through SetAppUserId is added to the portal URL as its last query
		// parameter.
		assertTrue(url.endsWith("&AppUserId=u7"));
		tap(view(GameMenu.class), "banerTopMc");
		// The top banner opens the same URL, passed in the "Url" extra.
		assertEquals(url, shadowOf(act).getNextStartedActivity().getStringExtra("Url"));
	}

	@Test
	public void exitAsksThenPlaysTheExitAndClosesEveryWindow() {
		startMenu();
		tap(view(GameMenu.class), "mcExitBtn");
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		run(1000);
		// Cancelling exit keeps APP_GAMETYPE at 1 and the activity open. Confirming sets it to 2
		// and the activity finishes within 10 seconds.
		assertEquals(1, CmdTool.APP_GAMETYPE);
		assertFalse(act.isFinishing());
		tap(view(GameMenu.class), "mcExitBtn");
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, CmdTool.APP_GAMETYPE);
		waitFor(act::isFinishing, 10000);
	}

	@Test
	public void optionsMenuBringsHomeOrExits() {
		startMenu();
		tap(view(GameMenu.class), "mcRecordBtn");
		RecordActivity rec = Robolectric.buildActivity(RecordActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf(rec).clickMenuItem(R.id.cmdHome));
		Intent home = shadowOf(rec).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// Home brings the existing MainActivity forward (REORDER_TO_FRONT) instead of stacking a
		// new one.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertTrue(shadowOf(rec).clickMenuItem(R.id.cmdExit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(act.getString(R.string.ExitMsg), shadowOf(dialog).getMessage());
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Confirming exit from the records screen finishes both that screen and the main activity.
		waitFor(() -> act.isFinishing() && rec.isFinishing(), 10000);
	}

	@Test
	public void skipALevelPassesItAsCleared() {
		GamePlay play = newGame();
		box.GotoNext();
		assertEquals(2, waitTrans(GamePlaySa.GAME_NEXT).curpost);
		// Skipping from a new game counts as clearing level 1: one record is stored and play moves
		// on to level 2.
		assertEquals(1, new ResBiz(act).GetGameRecordList().size());
		assertEquals(2, enterGame().curpost);
	}
}
