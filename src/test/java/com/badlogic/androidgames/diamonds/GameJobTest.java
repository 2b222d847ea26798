package com.badlogic.androidgames.diamonds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.androidgames.diamonds.GameScreen.GameState;
import com.badlogic.androidgames.diamonds.shap.Diamond;
import com.badlogic.androidgames.framework.impl.AndroidGame;
import com.garnetor.common.Common;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		Settings.highscores = new int[5];
		Common.USER.setId("");
		controller = Robolectric.buildActivity(AndroidGame.class).setup();
		game = controller.get();
		controller.pause(); // the test runs the frames itself
		Field f = AndroidGame.class.getDeclaredField("screen");
		f.setAccessible(true);
		screen = (GameScreen) f.get(game);
		view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void touch(int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x * view.getWidth() / 1000f,
				y * view.getHeight() / 1440f, 0);
		view.dispatchTouchEvent(e);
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

	/** Hard drop until the stack reaches the top. */
	private void playToGameOver(int score) {
		screen.engine.score = score;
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
		touch(MotionEvent.ACTION_DOWN, 300, 600); // swipe right by two columns
		touch(MotionEvent.ACTION_MOVE, 300, 600);
		touch(MotionEvent.ACTION_UP, 450, 605);
		assertEquals(x + 2, minX());

		tap(860, 1140); // pause button
		assertEquals(GameState.Paused, screen.state);
		tap(500, 500); // resume
		assertEquals(GameState.Running, screen.state);
		controller.resume();
		controller.pause(); // the Activity pauses the game
		assertEquals(GameState.Paused, screen.state);
		Engine before = screen.engine;
		tap(500, 720); // restart
		assertEquals(GameState.Running, screen.state);
		assertNotSame(before, screen.engine);

		playToGameOver(42);
		assertEquals(screen.engine.score, Settings.highscores[0]);
		Settings.highscores = new int[5];
		Settings.load(game.getFileIO());
		assertTrue(Settings.highscores[0] >= 42);

		tap(500, 950); // menu
		assertEquals(GameState.Ready, screen.state);
	}

	@Test
	public void highScoresComeFromTheServerAndTheScoreGoesThere() {
		tap(500, 720); // high scores
		assertEquals(GameState.HighScore, screen.state);
		assertTrue(screen.scoreList, screen.scoreList.contains("\"UserName\":\"lisi\""));
		tap(500, 950); // back
		assertEquals(GameState.Ready, screen.state);

		Common.USER.setId("1003");
		tap(500, 500);
		playToGameOver(900);
		tap(500, 720); // restart sends the score
		assertEquals(GameState.Running, screen.state);
		assertTrue(GetHightScoreList.GetString().contains("{\"Score\":9"));
	}
}
