/*
 * Runs the falling-block game around a grid of settled diamonds (shapWorld), a falling shape and a
 * preview shape, driven by input calls and per-frame update. Each update first applies held-button
 * sideways repeats, then advances the fall on a timer that shortens as score rises. When the
 * falling shape cannot go down, its diamonds join the grid, the preview becomes active, a new
 * preview is drawn and an overlap check sets isGameOver. Every move check reads the grid's boolean
 * fill array indexed [x][y] before the shape is changed.
 */
package com.badlogic.androidgames.diamonds;

import static com.badlogic.androidgames.diamonds.Const.COLORNUM;
import static com.badlogic.androidgames.diamonds.Const.ROWSPERLEVEL;
import static com.badlogic.androidgames.diamonds.Const.SHAPCLASSNUM;
import static com.badlogic.androidgames.diamonds.Const.WORLDHEIGHT;
import static com.badlogic.androidgames.diamonds.Const.WORLDWEIGHT;
import static com.badlogic.androidgames.diamonds.Const.initPositionX;
import static com.badlogic.androidgames.diamonds.Const.initPositionY;

import android.util.Log;

import com.badlogic.androidgames.diamonds.Const.DiaColor;
import com.badlogic.androidgames.diamonds.Const.SHAPTYPE;
import com.badlogic.androidgames.diamonds.shap.Diamond;
import com.badlogic.androidgames.diamonds.shap.Shap;
import com.badlogic.androidgames.diamonds.shap.ShapI;
import com.badlogic.androidgames.diamonds.shap.ShapL;
import com.badlogic.androidgames.diamonds.shap.ShapRL;
import com.badlogic.androidgames.diamonds.shap.ShapRT;
import com.badlogic.androidgames.diamonds.shap.ShapRZ;
import com.badlogic.androidgames.diamonds.shap.ShapTian;
import com.badlogic.androidgames.diamonds.shap.ShapWorld;
import com.badlogic.androidgames.diamonds.shap.ShapZ;

import java.util.List;
import java.util.Random;

public class Engine {
	private SHAPTYPE[] shaptype;
	private DiaColor[] diaColors;
	private ShapWorld shapWorld;
	private Shap activeShap;
	private Shap nextShap;
	static final float TICK_INITIAL = 0.5f;
	/**
	 * Static, so its value carries over to a new Engine; each drop step recomputes it from that
	 * instance's score.
	 */
	static float tick = TICK_INITIAL;
	float tickTime = 0f;
	/**
	 * Seconds since the last left or right press; sideways repeats start only once it passes 0.2.
	 */
	float btnDownInitTime = 0f;
	float moveTickTime = 0f;

	Random random;
	public boolean isGameOver = false;
	public boolean isLeftBtnPushed = false;
	public boolean isRightBtnPushed = false;
	public boolean isDropBtnPushed = false;
	public int score = 0;

	// 创建一个控制相关对象，例如用户输入，操作和形状的不断掉落

	public Engine() {
		init();
	}

	private void init() {
		random = new Random();
		// 所有类型的方块
		shaptype = new SHAPTYPE[] { SHAPTYPE.SHAPTYPE_I, SHAPTYPE.SHAPTYPE_L,
				SHAPTYPE.SHAPTYPE_RL, SHAPTYPE.SHAPTYPE_RT, SHAPTYPE.SHAPTYPE_Z,
				SHAPTYPE.SHAPTYPE_RZ, SHAPTYPE.SHAPTYPE_TIAN };
		// 所有颜色的钻石块
		diaColors = new DiaColor[] { DiaColor.GREEN, DiaColor.RED,
				DiaColor.YELLOW, DiaColor.BLUE, DiaColor.PURPLE,DiaColor.BLACK };
		// 创建地图
		shapWorld = new ShapWorld(DiaColor.RED, 0, 0);
		// 创建活动形状
		activeShap = getRandomShap();
		// 创建下一个形状
		nextShap = getRandomShap();
	}

	// 得到一个随机的形状
	private Shap getRandomShap() {
		// Yields 0 to 6, one per entry of shaptype, so SHAPTYPE_WORLD is never picked and the
		// switch always builds a shape.
		int iRandomClass = random.nextInt(SHAPCLASSNUM);
		// nextInt(COLORNUM - 1) yields 0 to 4, so only GREEN, RED, YELLOW, BLUE and PURPLE are
		// picked, never BLACK at index 5.
		int iRandomColor = random.nextInt(COLORNUM - 1);
		DiaColor color = diaColors[iRandomColor];
		SHAPTYPE type = shaptype[iRandomClass];
		Shap shap = null;
		Log.d("dia_engine", String.valueOf(iRandomClass));
		switch (type) {
		case SHAPTYPE_L:
			shap = new ShapL(color, initPositionX, initPositionY);
			break;
		case SHAPTYPE_RL:
			shap = new ShapRL(color, initPositionX, initPositionY);
			break;
		case SHAPTYPE_RT:
			shap = new ShapRT(color, initPositionX, initPositionY);
			break;
		case SHAPTYPE_I:
			shap = new ShapI(color, initPositionX, initPositionY);
			break;
		case SHAPTYPE_Z:
			shap = new ShapZ(color, initPositionX, initPositionY);
			break;
		case SHAPTYPE_RZ:
			shap = new ShapRZ(color, initPositionX, initPositionY);
			break;
		case SHAPTYPE_TIAN:
			shap = new ShapTian(color, initPositionX, initPositionY);
			break;
		default:
			break;
		}
		return shap;
	}

	// 获得活动形状
	public Shap getActiveShap() {
		return activeShap;
	}

	// 向左键按下
	public void leftDownBtnPush() {
		// The first step happens at once; resetting the timer restarts the 0.2 s delay before
		// move() repeats it.
		turnLeft();
		isLeftBtnPushed = true;
		btnDownInitTime = 0f;
	}

	// 向左键按上
	public void leftDownBtnUp() {
		isLeftBtnPushed = false;
	}

	// 向右键按下
	public void rightDownBtnPush() {
		turnRight();
		isRightBtnPushed = true;
		btnDownInitTime = 0f;
	}

	// 向右键按上
	public void rightDownBtnUp() {
		isRightBtnPushed = false;
	}

	// 向左移动
	public void turnLeft() {
		if (activeShapCanLeft()) {
			activeShap.turnLeft();
		}
	}

	// 向右移动
	public void turnRight() {
		if (activeShapCanRight()) {
			activeShap.turnRight();
		}
	}

	// 改变形状
	public void changeShape() {
		if (activeShapCanChangeShape()) {
			activeShap.changeShap();
		}
	}

	// 游戏更新
	public void update(float deltaTime) {
		move(deltaTime);		
		drop(deltaTime);
	}
	
	/**
	 * Both buttons share btnDownInitTime and moveTickTime, so holding both adds deltaTime twice
	 * per frame. Example at 0.06 s per frame with moveTickTime at 0: the hold timer passes 0.2 on
	 * the fourth frame, moveTickTime reaches 0.12 on the fifth for the first repeat, then one
	 * repeat every second frame.
	 */
	private void move(float deltaTime) {
		if (this.isLeftBtnPushed) {
			btnDownInitTime += deltaTime;
			if (btnDownInitTime > 0.2) {
				moveTickTime += deltaTime;
				// Zeroing inside the loop allows at most one step per call; time beyond 0.1 s is
				// dropped, not carried over.
				while (moveTickTime > 0.1) {
					moveTickTime = 0;
					this.turnLeft();
				}
			}
		}
		if (this.isRightBtnPushed) {
			btnDownInitTime += deltaTime;
			if (btnDownInitTime > 0.2) {
				moveTickTime += deltaTime;
				while (moveTickTime > 0.1) {
					moveTickTime = 0;
					this.turnRight();
				}
			}
		}
	}

	// 方块掉落
	private void drop(float deltaTime) {
		tickTime += deltaTime;		
		float checkTime = 0;
		// Holding drop replaces the score-based delay with a fixed 0.05 s step.
		if (isDropBtnPushed) {
			checkTime = 0.05f;
		} else {
			checkTime = tick;
		}		
		// tickTime is zeroed on each pass, so a long frame still yields at most one drop step.
		while (tickTime > checkTime) {
			tickTime = 0;
			// Score is updated before tick is recomputed, so the new delay already counts points
			// returned by this world update.
			score += shapWorld.update();
			// Integer division: the delay shrinks by 0.04 s for each full 10 points. Example:
			// score 25 gives 25/10 = 2, so tick = 0.5 - 0.08 = 0.42. From score 120 on it stays at
			// 0.02 s, so it never turns negative.
			tick = Math.max((float) (TICK_INITIAL - (float) (score / ROWSPERLEVEL) * 0.04), 0.02f);
			
			if (activeShapCanDrop()) {
				activeShap.drop();
			} else {
				// The shape is blocked: it locks into the grid, the preview becomes active and a
				// fresh preview is drawn before the overlap test runs on the new shape.
				shapWorld.addDiamonds(activeShap.getAllDiamonds());
				activeShap = nextShap;
				nextShap = getRandomShap();
				checkGameOver();
			}
		}
	}

	// 检查新的活动形状是否与已有方块重叠（游戏结束）
	private void checkGameOver() {
		// Reset first so the flag reflects only the newly spawned shape; it turns true on the
		// first of its cells that sits on a filled grid cell.
		isGameOver = false;
		boolean[][] earthDiamonds = shapWorld.getWordFillstype();
		List<Diamond> activeDiamonds = activeShap.getAllDiamonds();
		for (Diamond diamond : activeDiamonds) {
			if (earthDiamonds[diamond.x][diamond.y]) {
				isGameOver = true;
				break;
			}
		}
	}

	// 检测形状是否能掉落
	private boolean activeShapCanDrop() {
		boolean canDrop = true;
		boolean[][] earthDiamonds = shapWorld.getWordFillstype();
		List<Diamond> activeDiamonds = activeShap.getAllDiamonds();
		for (Diamond diamond : activeDiamonds) {
			// Cells with a negative coordinate are skipped; a cell on the bottom row (y = 16) or
			// above a filled cell stops the fall.
			if (diamond.x >= 0 && diamond.y >= 0) {
				if (diamond.y < WORLDHEIGHT - 1) {
					if (earthDiamonds[diamond.x][diamond.y + 1]) {
						canDrop = false;
						break;
					}
				} else {
					canDrop = false;
					break;
				}
			}
		}
		return canDrop;
	}

	// 判断形状是否能左移
	private boolean activeShapCanLeft() {
		boolean canLeft = true;
		boolean[][] earthDiamonds = shapWorld.getWordFillstype();
		List<Diamond> activeDiamonds = activeShap.getAllDiamonds();
		for (Diamond diamond : activeDiamonds) {
			// A cell in column 0 blocks the move; cells with negative y only get this wall test,
			// since the grid has no row for them.
			if (diamond.x > 0) {
				if (diamond.y >= 0 && earthDiamonds[diamond.x - 1][diamond.y]) {
					canLeft = false;
					break;
				}
			} else {
				canLeft = false;
				break;
			}
		}
		return canLeft;
	}

	// 判断形状是否能右移
	private boolean activeShapCanRight() {
		boolean canRight = true;
		boolean[][] earthDiamonds = shapWorld.getWordFillstype();
		List<Diamond> activeDiamonds = activeShap.getAllDiamonds();
		for (Diamond diamond : activeDiamonds) {
			// Mirrors the left check, with column WORLDWEIGHT - 1 (9) as the wall.
			if (diamond.x < WORLDWEIGHT - 1) {
				if (diamond.y >= 0 && earthDiamonds[diamond.x + 1][diamond.y]) {
					canRight = false;
					break;
				}
			} else {
				canRight = false;
				break;
			}
		}
		return canRight;
	}

	// 判断形状是否能改变形状
	private boolean activeShapCanChangeShape() {
		boolean canChange = true;
		boolean[][] earthDiamonds = shapWorld.getWordFillstype();
		// Tests the cells the shape would occupy after rotating, without changing the shape
		// itself.
		List<Diamond> activeDiamonds = activeShap
				.diamondsAfterChangeShap();
		for (Diamond diamond : activeDiamonds) {
			// Cells above the top (y < 0) pass wherever they sit; any other cell must lie in
			// columns 0 to 9 and rows up to 16 and be empty.
			if (diamond.y >= 0) {
				if (diamond.x >= 0 && diamond.x <=WORLDWEIGHT - 1
						&& diamond.y <= WORLDHEIGHT - 1) {
					if (earthDiamonds[diamond.x][diamond.y]) {
						canChange = false;
						break;
					}
				} else {
					canChange = false;
					break;
				}
			}
		}
		return canChange;
	}

	// 获得所有要渲染的钻石块
	public List<Diamond> getAllDiamonds() {
		// The active shape's cells are appended to the list shapWorld returns, so world cells come
		// first and the falling shape's cells follow.
		List<Diamond> vWorlDiamonds = shapWorld.getAllDiamonds();
		List<Diamond> vShapDiamonds = activeShap.getAllDiamonds();
		for (Diamond diamond : vShapDiamonds) {
			vWorlDiamonds.add(diamond);
		}
		return vWorlDiamonds;
	}

	// 获得下一个形状的类型
	public SHAPTYPE getNextType() {
		return nextShap.getShapType();
	}
}
