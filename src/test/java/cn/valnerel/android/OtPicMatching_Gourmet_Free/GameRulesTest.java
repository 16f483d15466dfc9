/*
 * Tests board rules and drawing pieces directly, without launching MainActivity. A GamePlay is
 * sized 320x445, given a difficulty and stepped level by level, while MovieClip and GameTrans are
 * exercised on plain views. Animations here advance only by idling the main Looper, so their
 * timing follows the shadow clock rather than real time.
 */
package cn.valnerel.android.OtPicMatching_Gourmet_Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import cn.valnerel.android.controls.MoveScript;
import cn.valnerel.android.controls.MovieClip;
import cn.valnerel.android.controls.OnMovieEventListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules of the board and of the drawing kit that the jobs rest on. */
public class GameRulesTest extends AppTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private GamePlay play;

	@After
	public void closePlay() {
		if (play != null)
			play.closeAll();
	}

	private GamePlay newPlay(int diff) {
		if (play != null)
			play.closeAll();
		play = new GamePlay(app);
		play.MyWidth = 320;
		play.MyHeight = 445;
		play.Init();
		play.GameDiff = diff;
		// Set to 20 so that play wraps back to level 1 after level 20.
		CmdTool.APP_ALLLEVELS_COUNT = 20;
		return play;
	}

	private String grid() {
		// Columns x rows read from the private xratio and yratio, e.g. "3x4".
		return get(play, "xratio") + "x" + get(play, "yratio");
	}

	@Test
	public void gridGrowsByDifficultyAndThePickerReplaysIt() {
		// Same run for both difficulties: play 20 levels in order while recording each grid, then
		// start each level by picking it.
		for (int diff : new int[] { GamePlaySa.GAME_EASY, GamePlaySa.GAME_DIFF }) {
			List<String> grids = new ArrayList<String>();
			newPlay(diff).StartGame(1, false);
			for (int level = 1; level <= 20; level++) {
				assertEquals(level, play.curpost);
				grids.add(grid());
				// Every cell holds a tile, e.g. 12 tiles for a 3x4 grid.
				assertEquals((int)get(play, "xratio") * (int)get(play, "yratio"), tiles(play).size());
				// Passing a level advances curpost, and StartGame(1, false) then continues from it
				// instead of restarting at level 1.
				play.curpostpass();
				play.StartGame(1, false);
			}
			assertEquals("after the last level the game starts over", 1, play.curpost);
			assertEquals("3x4", grid());
			// Easy grows at levels 5 and 8, the harder setting at levels 2, 5 and 8; level 20 ends
			// at 5x6 and 6x7 respectively.
			if (diff == GamePlaySa.GAME_EASY)
				assertEquals(Arrays.asList("3x4", "3x4", "3x4", "3x4", "4x5", "4x5", "4x5", "5x6"), grids.subList(0, 8));
			else
				assertEquals(Arrays.asList("3x4", "4x5", "4x5", "4x5", "5x6", "5x6", "5x6", "6x7"), grids.subList(0, 8));
			assertEquals(diff == GamePlaySa.GAME_EASY ? "5x6" : "6x7", grids.get(19));
			for (int level = 1; level <= 20; level++) {
				// With PostType true, StartGame(level, true) starts the picked level directly, and
				// it must get the same grid as when reached in order.
				play.PostType = true;
				play.StartGame(level, true);
				assertEquals("picked level " + level, grids.get(level - 1), grid());
				play.curpostpass();
			}
		}
	}

	@Test
	public void scoreIsTenTimesCellsCubedOverSeconds() {
		newPlay(GamePlaySa.GAME_EASY).StartGame(1, false);
		// With the timer marked stopped, UserSecd is set by hand.
		play.timerStoped = true;
		// A 3x4 grid has 12 cells: 10 × 12³ = 17280, and over 30 s that gives 576.
		play.UserSecd = 30;
		play.curpostpass();
		assertEquals(576, (int)get(play, "Scoring"));
		play.StartGame(1, false);
		play.timerStoped = true;
		// Scoring adds up across levels, so 0 s (counted as 1) adds the full 17280.
		play.UserSecd = 0;
		play.curpostpass();
		assertEquals("zero seconds count as one", 576 + 17280, (int)get(play, "Scoring"));
	}

	@Test
	public void theSameTileTwiceIsUnselected() {
		newPlay(GamePlaySa.GAME_EASY).StartGame(1, false);
		MovieClip tile = tiles(play).get(0);
		// A second tap on the same tile unselects it, putting it back at frame 1 with Arg1 0.
		tap(play, tile);
		tap(play, tile);
		assertEquals(1, frame(tile));
		assertEquals(0, tile.Arg1);
		// Its twin and then itself form a pair: Arg1 becomes 1 and PlayMvList holds one entry.
		tap(play, twin(play, tile));
		tap(play, tile);
		assertEquals(1, tile.Arg1);
		assertEquals(1, ((List<?>)get(play, "PlayMvList")).size());
	}

	@Test
	public void aMoveWithItsScriptsEndsWithOneMoveOver() throws Exception {
		View v = new View(app);
		MovieClip mc = new MovieClip(v);
		mc.InitIt(v, 255, 0, 0, 10, 10);
		int[] over = { 0, 0 };
		mc.setOnMovieEventListener(new OnMovieEventListener() {
			protected void onMoveOver(MovieClip mClip, int curMove) {
				over[0]++;
			}

			protected void onPlayOver(MovieClip mClip, int curFrame) {
				over[1]++;
			}
		});
		ArrayList<MoveScript> scripts = new ArrayList<MoveScript>();
		scripts.add(new MoveScript(100, 50, 60, 200));
		scripts.add(new MoveScript(100, 70, 80, 255));
		// Runs a move followed by two scripts; it ends at the last script's position 70,80 with
		// alpha 255, and width 20 from the 10 px start.
		mc.Move(0, 0, 40, 40, 10, 1f, 2f, 100, 255, null, scripts);
		idle(100);
		// The whole chain reports onMoveOver once, only at the end.
		assertEquals(0, over[0]);
		assertTrue(mc.imgX > 0 && mc.imgX < 40);
		idle(2000);
		assertEquals(1, over[0]);
		assertEquals(Arrays.asList(70, 80, 255, 20), Arrays.asList(mc.imgX, mc.imgY, mc.imgAlpha, mc.getW()));
		mc.Move(0, 0, 100, 0, 10, 100, 255);
		idle(50);
		// Move(5, 5) from another thread replaces the running move; only the replacing move
		// reports its end, so the count rises by one.
		Thread other = new Thread(() -> mc.Move(5, 5));
		other.start();
		other.join();
		idle(2000);
		assertEquals("a replaced move ends with no call", 2, over[0]);
		assertEquals(5, mc.imgX);
		// A fade to 180 also ends with one onMoveOver.
		mc.AlphaAnimation(0, 180, 5);
		idle(1000);
		assertEquals(3, over[0]);
		assertEquals(180, mc.imgAlpha);

		MovieClip jz = new MovieClip(v);
		jz.setOnMovieEventListener(new OnMovieEventListener() {
			protected void onMoveOver(MovieClip mClip, int curMove) {
			}

			protected void onPlayOver(MovieClip mClip, int curFrame) {
				over[1]++;
			}
		});
		// Three "jz" frames at 150 ms; playback stops on the last frame, index 2, with one
		// onPlayOver.
		jz.InitIt(v, "jz", 3, 150);
		jz.GotoAndPlay(0, true);
		idle(2000);
		assertEquals(1, over[1]);
		assertEquals(2, frame(jz));
	}

	private static void idle(long ms) {
		// Advances only the shadow clock; no real time passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void framesAreAddedAndTrimmedAndFormatsFilled() {
		GameTrans view = new GameTrans(app);
		MovieClip a = new MovieClip(view), b = new MovieClip(view);
		a.InitIt(view, "jz", 3, 150);
		b.InitIt(view, "jz", 3, 150);
		// removeFrames(a, b, 2) trims both clips to 2 frames and returns the first; with no count
		// it clears all frames, and addFrames adds one 200-wide image.
		assertEquals(a, view.removeFrames(a, b, 2));
		assertEquals(2, a.imgs.size());
		assertEquals(2, b.imgs.size());
		view.removeFrames(a);
		assertEquals(0, a.imgs.size());
		view.addFrames(a, "post/1g.png", 150);
		assertEquals(1, a.imgs.size());
		assertEquals(200, a.getW());
		// GetPropInfo fills the TransLevel format string with 7.
		assertEquals("第 7 关", view.GetPropInfo(R.string.TransLevel, 7));
	}
}
