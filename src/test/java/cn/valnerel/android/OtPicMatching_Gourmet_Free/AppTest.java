/*
 * Base class for Robolectric tests that launch MainActivity and drive it as a user would. run()
 * alternates real sleeps with idling the paused main Looper, so timer threads advance in real time
 * while their posted callbacks are processed. waitFor polls a condition through run and fails the
 * test when time runs out. Reflection helpers read private fields, tap sends a down/up pair at a
 * point or at a clip's centre, and the flow helpers chain the menu, the transition screen and the
 * board.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import cn.valnerel.android.controls.MovieClip;
import cn.valnerel.android.database.OtPicMatchingDBHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the app as a user would and drives it: real timer threads plus the idled main looper. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public abstract class AppTest {
	protected ActivityController<MainActivity> ctrl;
	protected MainActivity act;
	protected ShowGameBox box;

	/**
	 * Statics live on between tests in one JVM, so each test resets them to a fresh process's
	 * values; SetContext with the new application drops the previous test's helper.
	 */
	@Before
	public void resetProcessState() {
		// a new app process: the statics of the one before are gone
		CmdTool.dbIsBusy = false;
		CmdTool.SQL_LEVELRECORD_LEVEL = -1;
		CmdTool.SQL_GAMERECORD_MAXSCORE = -1;
		CmdTool.adView = null;
		CmdTool.strAppUserId = "";
		OtPicMatchingDBHelper.SetContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void closeApp() {
		if (ctrl != null)
			ctrl.pause().stop().destroy();
	}

	protected void launch() {
		// setup() runs create, start, resume and visible on the main thread.
		ctrl = Robolectric.buildActivity(MainActivity.class).setup();
		act = ctrl.get();
		// box is the game container whose direct children view() searches.
		box = act.findViewById(R.id.gamebox);
	}

	/** MainActivity through its intro until the seven buttons are in. */
	protected void startMenu() {
		launch();
		// Waits up to 20 s for CmdTool.APP_GAMETYPE to reach 1, then runs 500 ms more.
		waitFor(() -> CmdTool.APP_GAMETYPE == 1, 20000);
		run(500);
	}

	/** Lets real time and the main looper run together. */
	protected static void run(long ms) {
		// Works in 50 ms steps that round up, e.g. run(120) takes three steps, 150 ms in all.
		for (long t = 0; t < ms; t += 50) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Idling moves the paused Looper's clock forward by the same 50 ms, so delayed posts
			// fall due as real time passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	protected static void waitFor(BooleanSupplier done, long ms) {
		// The condition is checked before each 50 ms step, so a condition already true returns
		// without running; the final assert fails the test if it never became true.
		for (long t = 0; t < ms && !done.getAsBoolean(); t += 50)
			run(50);
		assertTrue(done.getAsBoolean());
	}

	@SuppressWarnings("unchecked")
	protected <T> T view(Class<T> type) {
		// Returns the first direct child of box that is an instance of type, or null; deeper
		// descendants are not searched.
		for (int i = 0; i < box.getChildCount(); i++)
			if (type.isInstance(box.getChildAt(i)))
				return (T)box.getChildAt(i);
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object o, String name) {
		try {
			// Walks up the class hierarchy, so fields declared in superclasses are found too; the
			// first match in the most derived class wins, and the cast is unchecked.
			for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getName().equals(name)) {
						f.setAccessible(true);
						return (T)f.get(o);
					}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		// No field with that name exists anywhere in the hierarchy.
		throw new IllegalArgumentException(name);
	}

	protected static void tap(View v, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	protected static void tap(View v, MovieClip mc) {
		// Aims at the clip's centre, e.g. imgX 10 and width 20 give x 20.
		tap(v, mc.imgX + mc.getW() / 2, mc.imgY + mc.getH() / 2);
	}

	/** Taps a clip of a view by its field name. */
	protected static void tap(View v, String clip) {
		tap(v, (MovieClip)get(v, clip));
	}

	protected static String text(Object view, String drawer) {
		// Reads the drawer field of the view, then that drawer's private text field.
		return get(get(view, drawer), "text");
	}

	/** The transition screen once it shows the given kind. */
	protected GameTrans waitTrans(int showSa) {
		// Waits for a visible GameTrans whose ShowSa matches the requested kind and whose title
		// text is filled in.
		waitFor(() -> view(GameTrans.class) != null && view(GameTrans.class).getVisibility() == View.VISIBLE
				&& view(GameTrans.class).ShowSa == showSa && !text(view(GameTrans.class), "txtTitle").isEmpty(), 10000);
		run(500);
		return view(GameTrans.class);
	}

	/** Presses the transition screen and waits for the board. */
	protected GamePlay enterGame() {
		// A tap anywhere on the transition screen (here 10,10) moves on; the wait ends once
		// bplayGame is set on a visible board.
		tap(view(GameTrans.class), 10, 10);
		waitFor(() -> view(GamePlay.class) != null && view(GamePlay.class).getVisibility() == View.VISIBLE
				&& view(GamePlay.class).bplayGame, 10000);
		return view(GamePlay.class);
	}

	/** From the menu: Start, then the level 1 board. */
	protected GamePlay newGame() {
		startMenu();
		tap(view(GameMenu.class), "mcStartGameBtn");
		waitTrans(GamePlaySa.GAME_LOAD);
		return enterGame();
	}

	protected static List<MovieClip> tiles(GamePlay play) {
		// Copies the private list, so later changes by the board do not affect the caller's loop.
		return new ArrayList<MovieClip>((List<MovieClip>)get(play, "gamemvList"));
	}

	protected static MovieClip twin(GamePlay play, MovieClip mc) {
		String tag = mc.Obj.toString();
		// Twin tiles are tagged X and Xcopy: for "7copy" the twin is "7", and for "7" it is
		// "7copy".
		String other = tag.endsWith("copy") ? tag.substring(0, tag.length() - 4) : tag + "copy";
		for (MovieClip t : tiles(play))
			if (t.Obj.equals(other))
				return t;
		return null;
	}

	protected static int frame(MovieClip mc) {
		return get(mc, "curFrame");
	}

	protected static void clickDialog(int button) {
		// Presses a button on the most recent dialog, then runs 200 ms so its handlers can finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		run(200);
	}
}
