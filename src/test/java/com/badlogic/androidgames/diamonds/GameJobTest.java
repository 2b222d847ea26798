/*
 * Starts AndroidGame as an Activity under Robolectric, pauses it, then drives frames by hand
 * through GameScreen.update and present. Touches are given in the 1000x1440 game frame and scaled
 * to the view's real size before dispatch. The private screen is read by reflection, and piece
 * positions come from the engine's active shape. Settings.highscores and Common.USER are static,
 * so setUp resets them before each test.
 */
package com.badlogic.androidgames.diamonds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.androidgames.diamonds.GameScreen.GameState;
import com.badlogic.androidgames.diamonds.Const.DiaColor;
import com.badlogic.androidgames.diamonds.shap.Diamond;
import com.badlogic.androidgames.diamonds.shap.Shap;
import com.badlogic.androidgames.diamonds.shap.ShapL;
import com.badlogic.androidgames.framework.impl.AndroidGame;
import com.garnetor.common.Common;
import com.garnetor.entity.User;
import com.garnetor.jinblog.LifeFixture;
import com.garnetor.jinblog.MainJinChat;
import com.garnetor.jinblog.R;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game as the friends page starts it: AndroidGame on GameScreen, played through touches
 * on its view (in the game's 1000x1440 frame; the boards are 600x800, centred).
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobTest {
	ActivityController<AndroidGame> controller;
	AndroidGame game;
	GameScreen screen;
	View view;

	@Before
	public void setUp() throws Exception {
		// Static state survives between tests, so scores and the user id are reset here.
		Settings.highscores = new int[5];
		Common.USER.setId("");
		start(new Intent(RuntimeEnvironment.getApplication(), AndroidGame.class));
	}

	private void start(Intent intent) throws Exception {
		controller = Robolectric.buildActivity(AndroidGame.class, intent).setup();
		game = controller.get();
		// Pausing stops the game's own loop, so game state only advances in frame().
		controller.pause(); // the test runs the frames itself
		Field f = AndroidGame.class.getDeclaredField("screen");
		f.setAccessible(true);
		screen = (GameScreen) f.get(game);
		// The game's drawing view is the first child of the content frame.
		view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void touch(int action, int x, int y) {
		// Example: x 500 on a 1080 px wide view dispatches at 540 px.
		MotionEvent e = MotionEvent.obtain(0, 0, action, x * view.getWidth() / 1000f,
				y * view.getHeight() / 1440f, 0);
		view.dispatchTouchEvent(e);
		// A 16 ms frame after each event lets the screen act on it before the next one.
		frame(0.016f);
	}

	/** A second finger (pointer id 1) on its own. */
	private void touch1(int action, int x, int y) {
		// Pointer id 1 with a pointer count of 1 gives an event stream apart from touch(), whose
		// pointer id is 0.
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.id = 1;
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x * view.getWidth() / 1000f;
		c.y = y * view.getHeight() / 1440f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] { p },
				new MotionEvent.PointerCoords[] { c }, 0, 0, 1f, 1f, 0, 0, 0, 0));
		frame(0.016f);
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void frame(float deltaTime) {
		screen.update(deltaTime);
		screen.present(deltaTime);
	}

	private int minX() {
		int m = 99;
		for (Diamond d : screen.engine.getActiveShap().getAllDiamonds())
			m = Math.min(m, d.x);
		return m;
	}

	/** The active piece's cells, taken from its leftmost column and top row. */
	private Set<String> shape() {
		int top = 99;
		for (Diamond d : screen.engine.getActiveShap().getAllDiamonds())
			top = Math.min(top, d.y);
		Set<String> cells = new HashSet<>();
		for (Diamond d : screen.engine.getActiveShap().getAllDiamonds())
			cells.add((d.x - minX()) + "," + (d.y - top));
		return cells;
	}

	/**
	 * Depth-first search for a TextView with exactly this text; null if none matches.
	 */
	static View withText(View v, String text) {
		if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Hard drop until the stack reaches the top. */
	private void playToGameOver(int score) {
		screen.engine.score = score;
		// Holds the drop button at (860,1340), then runs up to 5000 frames of 60 ms until game
		// over.
		touch(MotionEvent.ACTION_DOWN, 860, 1340);
		for (int i = 0; i < 5000 && screen.state != GameState.GameOver; i++)
			frame(0.06f);
		assertEquals(GameState.GameOver, screen.state);
	}

	@Test
	public void playPauseRestartAndKeepTheTopFive() throws Exception {
		assertEquals(GameState.Ready, screen.state);
		tap(500, 500);
		assertEquals(GameState.Running, screen.state);

		int x = minX();
		tap(150, 1340); // left
		assertEquals(x - 1, minX());
		tap(390, 1340); // right
		assertEquals(x, minX());
		// A swipe of 150 frame units to the right is expected to move the piece two columns.
		touch(MotionEvent.ACTION_DOWN, 300, 600); // swipe right by two columns
		touch(MotionEvent.ACTION_MOVE, 300, 600);
		touch(MotionEvent.ACTION_UP, 450, 605);
		assertEquals(x + 2, minX());

		// The second finger presses left, pause is tapped with the first, and left is released on
		// the pause board. The later isLeftBtnPushed check shows that the release still clears the
		// button.
		touch1(MotionEvent.ACTION_DOWN, 150, 1340); // one finger holds left
		tap(860, 1140); // another taps the pause button
		assertEquals(GameState.Paused, screen.state);
		touch1(MotionEvent.ACTION_UP, 150, 1340); // left is let go on the pause board
		tap(500, 500); // resume
		assertEquals(GameState.Running, screen.state);
		assertFalse(screen.engine.isLeftBtnPushed);
		// Resuming and then pausing the Activity must put a running game into Paused.
		controller.resume();
		controller.pause(); // the Activity pauses the game
		assertEquals(GameState.Paused, screen.state);
		Engine before = screen.engine;
		// Restart on the pause board replaces the Engine, so the old reference must differ.
		tap(500, 720); // restart
		assertEquals(GameState.Running, screen.state);
		assertNotSame(before, screen.engine);

		playToGameOver(42);
		assertEquals(screen.engine.score, Settings.highscores[0]);
		// Clearing the array and reloading from file IO shows the score was written to storage,
		// not only kept in memory.
		Settings.highscores = new int[5];
		Settings.load(game.getFileIO());
		assertTrue(Settings.highscores[0] >= 42);

		tap(500, 950); // menu
		assertEquals(GameState.Ready, screen.state);
	}

	/** 俄罗斯方块 on the friends page opens the game; its rotate button turns the piece, drop lands it. */
	@Test
	public void fromTheFriendsPageRotateAndDrop() throws Exception {
		Common.USER = new User();
		LifeFixture.login(RuntimeEnvironment.getApplication(), LifeFixture.account("wangwu", "ww123456"));
		MainJinChat main = Robolectric.buildActivity(MainJinChat.class).setup().get();
		main.findViewById(R.id.ll_main_friends).performClick();
		// Idling the looper lets the friends page fill in before its entry is searched for.
		shadowOf(Looper.getMainLooper()).idle();
		withText(main.findViewById(R.id.tabpager), "俄罗斯方块").performClick();
		start(shadowOf(main).getNextStartedActivity());
		tap(500, 500);
		assertEquals(GameState.Running, screen.state);

		Field active = Engine.class.getDeclaredField("activeShap");
		active.setAccessible(true);
		// An L changes its cell set when rotated, so the before and after sets must differ.
		active.set(screen.engine, new ShapL(DiaColor.RED, Const.initPositionX, Const.initPositionY)); // a piece that a turn changes
		Set<String> before = shape();
		tap(620, 1340); // rotate
		assertNotEquals(before, shape());

		Shap piece = screen.engine.getActiveShap();
		touch(MotionEvent.ACTION_DOWN, 860, 1340); // drop, held
		// The loop ends as soon as the engine holds a new piece, with 100 frames as the limit.
		for (int i = 0; i < 100 && screen.engine.getActiveShap() == piece; i++)
			frame(0.06f);
		assertNotSame(piece, screen.engine.getActiveShap());
		int bottom = 0;
		for (Diamond d : piece.getAllDiamonds())
			bottom = Math.max(bottom, d.y);
		// The landed piece's lowest row must be the last row of the world.
		assertEquals(Const.WORLDHEIGHT - 1, bottom);
	}

	@Test
	public void highScoresComeFromTheServerAndTheScoreGoesThere() {
		// From Ready, (500,720) opens high scores; on the game-over board the same spot restarts.
		tap(500, 720); // high scores
		assertEquals(GameState.HighScore, screen.state);
		assertTrue(screen.scoreList, screen.scoreList.contains("\"UserName\":\"lisi\""));
		tap(500, 950); // back
		assertEquals(GameState.Ready, screen.state);

		// A non-empty user id is what lets the game-over score be sent to the server.
		Common.USER.setId("1003");
		tap(500, 500);
		playToGameOver(900);
		tap(500, 720); // restart sends the score
		assertEquals(GameState.Running, screen.state);
		// The score starts at 900 and can only grow, so the server list is expected to hold a
		// score beginning with 9.
		assertTrue(GetHightScoreList.GetString().contains("{\"Score\":9"));
	}
}
