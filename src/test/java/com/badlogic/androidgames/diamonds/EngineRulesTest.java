/*
 * Reflection places a chosen shape in Engine's private activeShap and reads its private shapWorld,
 * so each case sets exact cells with fill. The tests then call turnLeft, turnRight, changeShape or
 * update, and read the active shape's diamonds or the world's fill grid. update(0.6f) stands in
 * for enough time to take a fall step.
 */
package com.badlogic.androidgames.diamonds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.androidgames.diamonds.Const.DiaColor;
import com.badlogic.androidgames.diamonds.shap.Diamond;
import com.badlogic.androidgames.diamonds.shap.Shap;
import com.badlogic.androidgames.diamonds.shap.ShapI;
import com.badlogic.androidgames.diamonds.shap.ShapTian;
import com.badlogic.androidgames.diamonds.shap.ShapWorld;
import com.badlogic.androidgames.diamonds.shap.ShapZ;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The falling-blocks rules, through Engine and the shape classes on a 10x17 board. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {
	Engine engine;
	ShapWorld world;

	@Before
	public void setUp() throws Exception {
		engine = new Engine();
		// These field names are looked up as strings, so renaming either field in Engine fails
		// every test in setUp.
		world = (ShapWorld) field("shapWorld").get(engine);
	}

	private Field field(String name) throws Exception {
		Field f = Engine.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private void active(Shap shap) throws Exception {
		field("activeShap").set(engine, shap);
	}

	/**
	 * Each call adds one diamond at column x, row y, which marks that cell filled in the world.
	 */
	private void fill(int x, int y) {
		Diamond d = new Diamond(DiaColor.RED);
		d.x = x;
		d.y = y;
		world.addDiamonds(Collections.singletonList(d));
	}

	/**
	 * 99 and -1 lie outside the 10 columns, so any diamond replaces them.
	 */
	private int minX() {
		int m = 99;
		for (Diamond d : engine.getActiveShap().getAllDiamonds())
			m = Math.min(m, d.x);
		return m;
	}

	private int maxX() {
		int m = -1;
		for (Diamond d : engine.getActiveShap().getAllDiamonds())
			m = Math.max(m, d.x);
		return m;
	}

	@Test
	public void wallsStopSidewaysMoves() {
		// Twelve moves are more than the board is wide, so the piece must reach each wall:
		// leftmost column 0, rightmost column 9.
		for (int i = 0; i < 12; i++)
			engine.turnLeft();
		assertEquals(0, minX());
		for (int i = 0; i < 12; i++)
			engine.turnRight();
		assertEquals(9, maxX());
	}

	@Test
	public void piecesStopSidewaysMovesAndFalls() throws Exception {
		active(new ShapI(DiaColor.GREEN, 5, 0));
		fill(4, 2);
		fill(6, 3);
		engine.turnLeft();
		engine.turnRight();
		assertEquals(5, minX());
		assertEquals(5, maxX());

		// a cell under the bottom of the I: the next step lands it in the world
		fill(5, 4);
		engine.update(0.6f);
		assertTrue(world.getWordFillstype()[5][3]);
		assertTrue(world.getWordFillstype()[5][0]);
	}

	@Test
	public void rotationTurnsTheShapeUnlessBlocked() throws Exception {
		active(new ShapI(DiaColor.GREEN, 5, 0));
		engine.changeShape();
		List<Diamond> row = engine.getActiveShap().getAllDiamonds();
		for (Diamond d : row)
			assertEquals(3, d.y);
		assertEquals(4, minX());
		assertEquals(7, maxX());

		// back to the column, then a piece where the row would go keeps it upright
		engine.changeShape();
		// (7,3) is one of the cells the turned row would need, so the second turn must be refused.
		fill(7, 3);
		engine.changeShape();
		assertEquals(5, minX());
		assertEquals(5, maxX());
	}

	@Test
	public void aShapeTurnedAboveTheTopStillMoves() throws Exception {
		active(new ShapZ(DiaColor.BLUE, 5, 0));
		engine.changeShape();
		engine.turnLeft();
		engine.turnRight();
		engine.turnRight();
		// Left then two rights is one net step right, and the test expects it to end with column 6
		// as the leftmost.
		assertEquals(6, minX());
	}

	@Test
	public void fullRowsAreClearedAndScored() throws Exception {
		active(new ShapI(DiaColor.GREEN, 5, 0));
		// Rows 15 and 16 are full and (3,14) sits above them. Clearing two rows scores 2 and drops
		// (3,14) two rows to (3,16), which leaves (0,16) empty.
		for (int x = 0; x < 10; x++) {
			fill(x, 16);
			fill(x, 15);
		}
		fill(3, 14);
		engine.update(0.6f);
		assertEquals(2, engine.score);
		assertTrue(world.getWordFillstype()[3][16]);
		assertFalse(world.getWordFillstype()[3][14]);
		assertFalse(world.getWordFillstype()[0][16]);
	}

	@Test(timeout = 5000)
	public void theFallSpeedsUpPerTenPointsAndStaysPositive() {
		// At 25 points the tick is expected to be 0.42, and at 130 points 0.02, still above zero.
		// The 5 s timeout fails the test if update hangs with a tick that small.
		engine.score = 25;
		engine.update(0.6f);
		assertEquals(0.42f, Engine.tick, 0.001f);

		engine.score = 130;
		engine.update(0.6f);
		assertEquals(0.02f, Engine.tick, 0.001f);
		engine.update(0.03f);
	}

	@Test
	public void aNewShapeOnFilledCellsEndsTheGame() throws Exception {
		// The tian shape at (0,15) is about to land. The filled cell (5,0) is expected to lie
		// where the next shape appears, which ends the game.
		active(new ShapTian(DiaColor.YELLOW, 0, 15));
		fill(5, 0);
		engine.update(0.6f);
		assertTrue(engine.isGameOver);
	}
}
