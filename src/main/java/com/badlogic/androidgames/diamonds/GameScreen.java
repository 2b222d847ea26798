/*
 * Runs the falling-block game screen as a state machine over Ready, HighScore, Running, Paused and
 * GameOver. Each frame, update reads the pending touch events and passes them to the handler for
 * the current state, and present draws the background and then the matching board. Touches are
 * hit-tested against fixed fractions of the centred board images or against button rectangles. In
 * Running they also drive the Engine through button presses and horizontal swipes. A pressed
 * button moves its rectangle 10 pixels down-right and records the finger's pointer id, so the
 * matching touch-up can undo the move and release the engine action.
 */
package com.badlogic.androidgames.diamonds;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.badlogic.androidgames.diamonds.Const.Coordinates;
import com.badlogic.androidgames.diamonds.Const.DiaColor;
import com.badlogic.androidgames.diamonds.Const.SHAPTYPE;
import com.badlogic.androidgames.diamonds.shap.Diamond;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input.TouchEvent;
import com.badlogic.androidgames.framework.Screen;
import com.garnetor.common.Common;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The GestureDetector callbacks at the end of the class do nothing and return false or nothing;
 * swipes are detected from the framework's TouchEvents in updateRunning instead.
 */
public class GameScreen extends Screen implements GestureDetector.OnGestureListener {
	enum GameState {
		Ready, HighScore, Running, Paused, GameOver
	}

	/**
	 * Starts at Ready; update and present both choose their work from this field, and the update
	 * handlers and pause are the only places that change it.
	 */
	GameState state = GameState.Ready;

	/**
	 * Replaced with a fresh Engine on restart or on return to the start board, which discards the
	 * current board and score.
	 */
	Engine engine;
	
	enum BUTTON {
		LEFTBUTTON,RIGHTBUTTON,CHANGESHAPBUTTON,DROPDOWNBUTTON,PAUSEBUTTON
	}
	
	
	
	/**
	 * Set by the first TOUCH_DRAGGED of a gesture and cleared by the next TOUCH_UP, so one swipe
	 * is counted per drag.
	 */
	boolean hasBeenDragged = false;
	/**
	 * Together with draggedY, holds the point where the current drag began; swipe length is
	 * measured from here to the release point.
	 */
	int draggedX = 0;
	int draggedY = 0;

	/**
	 * Maps a touch pointer id to the button that pointer pressed, so the TOUCH_UP carrying the
	 * same id releases that button even when several fingers are down.
	 */
	HashMap<Integer, BUTTON> fingetToucHashMap;
	/**
	 * Source cells in the diamond sheet, a grid two 72x72 cells wide and three tall, so RED is
	 * taken from (72,72) and GREEN from (72,144).
	 */
	HashMap<DiaColor, Const.Coordinates> colorCDNHashMap;
	/**
	 * Next-piece previews, cut from 150x210 cells in a three-column grid of the small-shape sheet.
	 */
	HashMap<SHAPTYPE, Const.Coordinates> littleShapHashMap;
	/**
	 * Indexed by digit; 1 to 5 fill the first row of 57x114 cells, and 6 to 9 then 0 fill the
	 * second row.
	 */
	Const.Coordinates[] numberCoordinates;

	/**
	 * Screen position plus source cell in the button sheet; x and y are raised by 10 while the
	 * button is held, so they are not constants.
	 */
	Coordinates btnLeftCoordinates;
	Coordinates btnRightCoordinates;
	Coordinates btnChangeCoordinates;
	Coordinates btnDownCoordinates;
	Coordinates btnPausedCoordinates;

	/**
	 * Centred on the screen in init from the pixmap sizes; their x, y, width and height also
	 * anchor the fractional hit zones in the update handlers.
	 */
	Coordinates startBoardCoordinates;
	Coordinates pausedBoardCoordinates;
	Coordinates scoreBoardCoordinates;
	Coordinates gameoverBoardCoordinates;

	/**
	 * Raw JSON text of the leaderboard; starts empty, is set when HighScore is entered, and is
	 * parsed again on each drawScoreUI call.
	 */
	String scoreList = "";

	/**
	 * init runs after super(game) because the board positions read game.getGraphics().
	 */
	public GameScreen(Game game) {
		super(game);

		init();
	}

	/**
	 * Builds the sprite lookups and layout, reading the sizes of the Assets pixmaps, so those
	 * pixmaps have to exist when the screen is constructed.
	 */
	private void init() {
		engine = new Engine();

		colorCDNHashMap = new HashMap<DiaColor, Const.Coordinates>();
		colorCDNHashMap.put(DiaColor.BLACK, new Coordinates(Assets.diamond, 0,
				0, 0, 0, 72, 72));
		colorCDNHashMap.put(DiaColor.PURPLE, new Coordinates(Assets.diamond,
				0, 0, 72, 0, 72, 72));
		colorCDNHashMap.put(DiaColor.BLUE, new Coordinates(Assets.diamond, 0,
				0, 0, 72, 72, 72));
		colorCDNHashMap.put(DiaColor.RED, new Coordinates(Assets.diamond, 0, 0,
				72, 72, 72, 72));
		colorCDNHashMap.put(DiaColor.YELLOW, new Coordinates(Assets.diamond, 0,
				0, 0, 144, 72, 72));
		colorCDNHashMap.put(DiaColor.GREEN, new Coordinates(Assets.diamond, 0,
				0, 72, 144, 72, 72));
		// 设置小图形HashMap
		littleShapHashMap = new HashMap<SHAPTYPE, Const.Coordinates>();
		littleShapHashMap.put(SHAPTYPE.SHAPTYPE_RL, new Coordinates(
				Assets.littleshaps, 0, 0, 0, 0, 150, 210));
		littleShapHashMap.put(SHAPTYPE.SHAPTYPE_RZ, new Coordinates(
				Assets.littleshaps, 0, 0, 150, 0, 150, 210));
		littleShapHashMap.put(SHAPTYPE.SHAPTYPE_L, new Coordinates(
				Assets.littleshaps, 0, 0, 300, 0, 150, 210));
		littleShapHashMap.put(SHAPTYPE.SHAPTYPE_Z, new Coordinates(
				Assets.littleshaps, 0, 0, 0, 210, 150, 210));
		littleShapHashMap.put(SHAPTYPE.SHAPTYPE_RT, new Coordinates(
				Assets.littleshaps, 0, 0, 150, 210, 150, 210));
		littleShapHashMap.put(SHAPTYPE.SHAPTYPE_I, new Coordinates(
				Assets.littleshaps, 0, 0, 300, 210, 150, 210));
		littleShapHashMap.put(SHAPTYPE.SHAPTYPE_TIAN, new Coordinates(
				Assets.littleshaps, 0, 0, 0, 420, 150, 210));

		// 设置方向按钮的位置
		btnLeftCoordinates = new Coordinates(Assets.button, 45, 1260, 0, 0,
				220, 160);
		btnRightCoordinates = new Coordinates(Assets.button, 280, 1260, 0, 160,
				220, 160);
		btnChangeCoordinates = new Coordinates(Assets.button, 515, 1260, 0,
				320, 220, 160);
		btnDownCoordinates = new Coordinates(Assets.button, 755, 1260, 0, 480,
				220, 160);
		btnPausedCoordinates = new Coordinates(Assets.button, 755, 1060, 0,
				640, 220, 160);

		// 操作大图片位置
		startBoardCoordinates = new Coordinates(Assets.startBoardPixmap,
				(game.getGraphics().getWidth() - Assets.startBoardPixmap
						.getWidth()) / 2, (game.getGraphics().getHeight() - Assets.startBoardPixmap
						.getHeight()) / 2, 0, 0, Assets.startBoardPixmap
						.getWidth(), Assets.startBoardPixmap.getHeight());

		// Each board is centred as x = (screenWidth - boardWidth) / 2, and the same for y; for
		// example, a 600-wide board on a 1080-wide screen gets x = 240.
		pausedBoardCoordinates = new Coordinates(Assets.pausedPixmap,
				(game.getGraphics().getWidth() - Assets.pausedPixmap.getWidth()) / 2,
				(game.getGraphics().getHeight() - Assets.pausedPixmap.getHeight()) / 2,
				0,0,Assets.pausedPixmap.getWidth(),Assets.pausedPixmap.getHeight());
		scoreBoardCoordinates = new Coordinates(Assets.scoreBoardPixmap,
				(game.getGraphics().getWidth() - Assets.scoreBoardPixmap
						.getWidth()) / 2,
				(game.getGraphics().getHeight() - Assets.scoreBoardPixmap
						.getHeight()) / 2, 0, 0,
				Assets.scoreBoardPixmap.getWidth(),
				Assets.scoreBoardPixmap.getHeight());
		gameoverBoardCoordinates = new Coordinates(Assets.gameoverBoardPixmap, (game
				.getGraphics().getWidth() - Assets.gameoverBoardPixmap
				.getWidth()) / 2,
				(game.getGraphics().getHeight() - Assets.gameoverBoardPixmap
						.getHeight()) / 2, 0, 0,
				Assets.gameoverBoardPixmap.getWidth(),
				Assets.gameoverBoardPixmap.getHeight());

		// 设置大数字
		numberCoordinates = new Coordinates[10];
		// Zero comes after 9 in the sheet's second row rather than at the start of the first row.
		numberCoordinates[0] = new Coordinates(Assets.number, 0, 0, 228, 114,
				57, 114);
		numberCoordinates[1] = new Coordinates(Assets.number, 0, 0, 0, 0, 57,
				114);
		numberCoordinates[2] = new Coordinates(Assets.number, 0, 0, 57, 0, 57,
				114);
		numberCoordinates[3] = new Coordinates(Assets.number, 0, 0, 114, 0, 57,
				114);
		numberCoordinates[4] = new Coordinates(Assets.number, 0, 0, 171, 0, 57,
				114);
		numberCoordinates[5] = new Coordinates(Assets.number, 0, 0, 228, 0, 57,
				114);
		numberCoordinates[6] = new Coordinates(Assets.number, 0, 0, 0, 114, 57,
				114);
		numberCoordinates[7] = new Coordinates(Assets.number, 0, 0, 57, 114,
				57, 114);
		numberCoordinates[8] = new Coordinates(Assets.number, 0, 0, 114, 114,
				57, 114);
		numberCoordinates[9] = new Coordinates(Assets.number, 0, 0, 171, 114,
				57, 114);
		
		//设置多点触控HashMap
		fingetToucHashMap = new HashMap<Integer, BUTTON>();
	}

	@Override
	public void update(float deltaTime) {
		
		List<TouchEvent> touchEvents = game.getInput().getTouchEvents();
		game.getInput().getKeyEvents();

		// These are separate ifs, not else-if. When a handler changes the state, the handler for
		// the new state also runs in the same frame with the same events. For example, the
		// TOUCH_DOWN that starts play from Ready is then also tested against the Running buttons.
		if (state == GameState.Ready) {
			updateReady(touchEvents); // 进入游戏则判断开始
		}
		if (state == GameState.HighScore) {
			updateScore(touchEvents); // 进入排行榜界面
		}
		if (state == GameState.Running) {
			updateRunning(touchEvents, deltaTime);
		}
		if (state == GameState.Paused) {
			updatePaused(touchEvents);
		}
		if (state == GameState.GameOver) {
			updateGameOver(touchEvents);
		}

	}

	/**
	 * The play zone is the middle half of the start board's width, between 1/8 and 1/3 of its
	 * height. The leaderboard zone spans 1/7 to 6/7 of the width at 2/5 to 3/5 of the height, and
	 * the exit zone spans the same width at 5.5/8 to 7/8. For a 700x800 board at (190,560), play
	 * accepts x in (365,715) and y in (660,826).
	 */
	private void updateReady(List<TouchEvent> touchEvents) {
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchEvents.get(i);
			if (event.type == TouchEvent.TOUCH_DOWN) {
				if (event.x > startBoardCoordinates.x
						+ startBoardCoordinates.width / 4
						&& event.x < startBoardCoordinates.x
								+ startBoardCoordinates.width * 3 / 4
						&& event.y > startBoardCoordinates.y
								+ startBoardCoordinates.height / 8
						&& event.y < startBoardCoordinates.y
								+ startBoardCoordinates.height / 3) {
					state = GameState.Running;
				}
				if (event.x > startBoardCoordinates.x
						+ startBoardCoordinates.width / 7
						&& event.x < startBoardCoordinates.x
								+ startBoardCoordinates.width * 6 / 7
						&& event.y > startBoardCoordinates.y
								+ startBoardCoordinates.height * 2 / 5
						&& event.y < startBoardCoordinates.y
								+ startBoardCoordinates.height * 3 / 5) {
					state = GameState.HighScore;
					scoreList = GetHightScoreList.GetString();
				}
				if (event.x > startBoardCoordinates.x
						+ startBoardCoordinates.width / 7
						&& event.x < startBoardCoordinates.x
								+ startBoardCoordinates.width * 6 / 7
						&& event.y > startBoardCoordinates.y
								+ startBoardCoordinates.height * 5.5 / 8
						&& event.y < startBoardCoordinates.y
								+ startBoardCoordinates.height * 7 / 8) {
					// System.exit terminates the process at once, so no later event in this list
					// is handled.
					System.exit(0);
				}
			}
		}
	}
	/**
	 * The leaderboard has no hit box of its own; its back zone reuses the start board's exit
	 * rectangle, so the two boards must share that layout.
	 */
	private void updateScore(List<TouchEvent> touchEvents){
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchEvents.get(i);
			if (event.type == TouchEvent.TOUCH_DOWN) {
				if (event.x > startBoardCoordinates.x
						+ startBoardCoordinates.width / 7
						&& event.x < startBoardCoordinates.x
								+ startBoardCoordinates.width * 6 / 7
						&& event.y > startBoardCoordinates.y
								+ startBoardCoordinates.height * 5.5 / 8
						&& event.y < startBoardCoordinates.y
								+ startBoardCoordinates.height * 7 / 8) {
					state = GameState.Ready;
				}
			}
		}
	}

/**
 * For each event in order, TOUCH_UP first releases any button held by that pointer and then ends a
 * pending swipe; TOUCH_DRAGGED records the swipe start; TOUCH_DOWN presses buttons. After all
 * events the engine advances by deltaTime, and game over is checked once.
 */
private void updateRunning(List<TouchEvent> touchEvents, float deltaTime) {
		
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchEvents.get(i);
			if (event.type == TouchEvent.TOUCH_UP) {
				int pointer = event.pointer;
				if(fingetToucHashMap.containsKey(pointer)){
					// remove both returns the stored button and forgets the pointer, so a repeated
					// TOUCH_UP for the same id finds nothing to release.
					releaseButton(fingetToucHashMap.remove(pointer));
				}
			}
			if (event.type == TouchEvent.TOUCH_UP) { 
				List<Diamond> list = engine.getAllDiamonds();
				Log.i("test", "俄罗斯下落方块：x:" + list.get(list.size()-1).x + " y:" + list.get(list.size()-1).y);
				Log.i("test", "俄罗斯方块TouchEvent.TOUCH_UP：x:" +  event.x + " y:" +  event.y);
				// Only a TOUCH_UP after a drag counts as a swipe. Its direction comes from
				// comparing the release x with the drag start, and an equal x takes the left
				// branch with zero distance, which moves nothing.
				if (hasBeenDragged) {
					hasBeenDragged = false;
					int tempY = 0;
					if (event.x > draggedX) {  //向右 滑动
						int tempX = event.x - draggedX;
						// tempY becomes the absolute vertical travel, whichever way the finger
						// moved.
						if(event.y - draggedY > 0)
							tempY = event.y - draggedY;
						else
							tempY = draggedY - event.y;
						
						// one column per 70 pixels of a mostly horizontal swipe
						int turnCount = (int) Math.floor(tempX / 70);
						// The swipe counts only if the vertical travel is under 40 pixels and it
						// ends left of x 740 and above y 1250. For example, tempX 150 with tempY
						// 20 moves two columns right, while tempY 45 moves nothing.
						if (tempY < 40 && event.x < 740 && event.y < 1250) {
							for (int m = 0; m < turnCount; m++) {
								engine.turnRight();
							}
						}
						
						Log.i("test", "俄罗斯方块：向右滑动距离,x:" + tempX +" y:" + tempY);	
					}
					else {
						int tempX = draggedX - event.x;
						if(event.y - draggedY > 0)
							tempY = event.y - draggedY;
						else
							tempY = draggedY - event.y;
						
						// tempX / 70 is integer division and already truncates, so a 139-pixel
						// swipe gives one column left.
						int turnCount = (int) Math.floor(tempX / 70);
						if (tempY < 40 && event.x < 740 && event.y < 1250) {
							for (int n = 0; n < turnCount; n++) {
								engine.turnLeft();
							}
						}
						
						Log.i("test", "俄罗斯方块：向左滑动距离,x:" + tempX +" y:" + tempY);
					}
				}							
			}
			if (event.type == TouchEvent.TOUCH_DRAGGED) {
				// Later drag events of the same gesture leave the start point alone until a
				// TOUCH_UP clears the flag.
				if(!hasBeenDragged){
					draggedX = event.x;
					draggedY = event.y;
					hasBeenDragged = true;
				}
				
				Log.i("test", "俄罗斯方块：TouchEvent.TOUCH_DRAGGED,event.x:" + event.x +" event.y:" + event.y);
			}
			if (event.type == TouchEvent.TOUCH_DOWN) {
				// The +10 shift gives the pressed look and is undone by releaseButton. Each press
				// has to be matched by exactly one release, or the rectangle stays shifted.
				if (btnLeftCoordinates.inScop(event.x, event.y)){
					engine.leftDownBtnPush();
					fingetToucHashMap.put(event.pointer, BUTTON.LEFTBUTTON);
					btnLeftCoordinates.x += 10;
					btnLeftCoordinates.y += 10;
				}
					
				if (btnRightCoordinates.inScop(event.x, event.y)){
					engine.rightDownBtnPush();
					fingetToucHashMap.put(event.pointer, BUTTON.RIGHTBUTTON);
					btnRightCoordinates.x += 10;
					btnRightCoordinates.y += 10;
				}
					
				if (btnChangeCoordinates.inScop(event.x, event.y)){
					// Rotation fires once on press; releasing this button only restores its
					// position.
					engine.changeShape();
					fingetToucHashMap.put(event.pointer, BUTTON.CHANGESHAPBUTTON);
					btnChangeCoordinates.x += 10;
					btnChangeCoordinates.y += 10;
				}
					
				if (btnDownCoordinates.inScop(event.x, event.y)){
					// Drop is a held flag rather than a one-shot call; it stays true until the
					// finger carrying this pointer lifts.
					engine.isDropBtnPushed = true;
					fingetToucHashMap.put(event.pointer, BUTTON.DROPDOWNBUTTON);
					btnDownCoordinates.x += 10;
					btnDownCoordinates.y += 10;
				}
					
				if (btnPausedCoordinates.inScop(event.x, event.y)){
					// Held buttons are not released here; updatePaused releases them all on its
					// first frame.
					state = GameState.Paused;
					fingetToucHashMap.put(event.pointer, BUTTON.PAUSEBUTTON);
					btnPausedCoordinates.x += 10;
					btnPausedCoordinates.y += 10;
				}
					
			}		
		}

		// check for gameover

		engine.update(deltaTime);
		// 如果Engine类变量 isGameOver 为真则进入 GameOver状态
		if (engine.isGameOver) {
			// This runs once per game over, because the state leaves Running here. Settings.save
			// writes the updated score list through the game's file IO.
			state = GameState.GameOver;
			Settings.addScore(engine.score);
			Settings.save(game.getFileIO());
		}
	}
	
	
	/**
	 * Reverses what the TOUCH_DOWN branch did for that button: it ends a held engine action where
	 * one exists and moves the rectangle back by 10.
	 */
	private void releaseButton(BUTTON button) {
		switch (button) {
		case  LEFTBUTTON:
			engine.leftDownBtnUp();
			btnLeftCoordinates.x -= 10;
			btnLeftCoordinates.y -= 10;
			break;
		case RIGHTBUTTON:
			engine.rightDownBtnUp();
			btnRightCoordinates.x -= 10;
			btnRightCoordinates.y -= 10;
			break;
		case CHANGESHAPBUTTON:
			btnChangeCoordinates.x -= 10;
			btnChangeCoordinates.y -= 10;
			break;
		case DROPDOWNBUTTON:
			engine.isDropBtnPushed = false;
			btnDownCoordinates.x -= 10;
			btnDownCoordinates.y -= 10;
			break;
		case PAUSEBUTTON:
			btnPausedCoordinates.x -= 10;
			btnPausedCoordinates.y -= 10;
			break;													
		}
	}

	/**
	 * Releases every button still mapped, so nothing stays held or shifted after Running ends. The
	 * map is cleared only after the loop, so it is not modified while its values are iterated.
	 */
	private void releaseAllButtons() {
		for (BUTTON button : fingetToucHashMap.values()) {
			releaseButton(button);
		}
		fingetToucHashMap.clear();
	}

	/**
	 * Resume keeps the current engine. Restart (middle half, 2/5 to 3/5 of the height) and
	 * back-to-start (1/7 to 6/7, 5.5/8 to 7/8) both replace the engine, dropping that game without
	 * saving its score.
	 */
	private void updatePaused(List<TouchEvent> touchEvents) {
		releaseAllButtons();
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchEvents.get(i);
			if (event.type == TouchEvent.TOUCH_DOWN) {
				if (event.x > pausedBoardCoordinates.x
						+ pausedBoardCoordinates.width / 4
						&& event.x < pausedBoardCoordinates.x
								+ pausedBoardCoordinates.width * 3 / 4
						&& event.y > pausedBoardCoordinates.y
								+ pausedBoardCoordinates.height / 8
						&& event.y < pausedBoardCoordinates.y
								+ pausedBoardCoordinates.height / 3){
					state = GameState.Running;
				}
				if (event.x > pausedBoardCoordinates.x
						+ pausedBoardCoordinates.width / 4
						&& event.x < pausedBoardCoordinates.x
								+ pausedBoardCoordinates.width * 3 / 4
						&& event.y > pausedBoardCoordinates.y
								+ pausedBoardCoordinates.height * 2 / 5
						&& event.y < pausedBoardCoordinates.y
								+ pausedBoardCoordinates.height * 3 / 5) {
					engine = new Engine();
					state = GameState.Running;
				}
				if (event.x > pausedBoardCoordinates.x
						+ pausedBoardCoordinates.width / 7
						&& event.x < pausedBoardCoordinates.x
								+ pausedBoardCoordinates.width * 6 / 7
						&& event.y > pausedBoardCoordinates.y
								+ pausedBoardCoordinates.height * 5.5 / 8
						&& event.y < pausedBoardCoordinates.y
								+ pausedBoardCoordinates.height * 7 / 8) {
					engine = new Engine();
					state = GameState.Ready;
				}
			}
		}
	}

	private void updateGameOver(List<TouchEvent> touchEvents) {
		// Level is one more than score/10; for example, score 37 gives level 4. It is read before
		// any branch below replaces the engine.
		int level  = engine.score / 10 + 1;
		int len = touchEvents.size();
		for (int i = 0; i < len; i++) {
			TouchEvent event = touchEvents.get(i);
			if (event.type == TouchEvent.TOUCH_DOWN) {
				if (event.x > gameoverBoardCoordinates.x
						+ gameoverBoardCoordinates.width / 4
						&& event.x < gameoverBoardCoordinates.x
								+ gameoverBoardCoordinates.width * 3 / 4
						&& event.y > gameoverBoardCoordinates.y
								+ gameoverBoardCoordinates.height * 2 / 5
						&& event.y < gameoverBoardCoordinates.y
								+ gameoverBoardCoordinates.height * 3 / 5){
					// sendScore must run before the new Engine is made, because it reads
					// engine.score from the finished game.
					sendScore(level);
					engine = new Engine();
					state = GameState.Running;
				}
				if (event.x > gameoverBoardCoordinates.x
						+ gameoverBoardCoordinates.width / 7
						&& event.x < gameoverBoardCoordinates.x
								+ gameoverBoardCoordinates.width * 6 / 7
						&& event.y > gameoverBoardCoordinates.y
								+ gameoverBoardCoordinates.height * 5.5 / 8
						&& event.y < gameoverBoardCoordinates.y
								+ gameoverBoardCoordinates.height * 7 / 8) {
					sendScore(level);
					engine = new Engine();
					state = GameState.Ready;
				}
			}
		}
	}

	// 上传分数：只有登录用户（数字 id）才上传，游客的 id 为空
	private void sendScore(int level) {
		String id = Common.USER.getId();
		// String.matches tests the whole id against one or more digits, so "42" is uploaded as 42
		// and "u42" is skipped.
		if (id != null && id.matches("\\d+"))
			GetHightScoreList.SetUserScore(Integer.parseInt(id), engine.score, level);
	}

	/**
	 * The background is repainted every frame, then only the board for the current state is drawn;
	 * state cannot change between these steps.
	 */
	@Override
	public void present(float deltaTime) {

		Graphics g = game.getGraphics();

		g.drawPixmap(Assets.background, 0, 0);
		
		if (state == GameState.Ready)
			drawReadyUI();
		if (state == GameState.HighScore)
			drawScoreUI();
		if (state == GameState.Running)
			drawRunningUI();
		if (state == GameState.Paused)
			drawPausedUI();
		if (state == GameState.GameOver)
			drawGameOverUI();

	}

	private void drawReadyUI() {
		Graphics g = game.getGraphics();

		g.drawPixmap(startBoardCoordinates.pixmap, startBoardCoordinates.x,
				startBoardCoordinates.y, startBoardCoordinates.sourceX,
				startBoardCoordinates.sourceY, startBoardCoordinates.width,
				startBoardCoordinates.height);
	}

	/**
	 * Parses scoreList into entries carrying Score and UserName, and draws one row per entry. A
	 * parse failure, such as the initial empty string, only prints the stack trace and leaves the
	 * board without rows.
	 */
	private void drawScoreUI(){
		Graphics g = game.getGraphics();
		
		g.drawPixmap(scoreBoardCoordinates.pixmap,
				scoreBoardCoordinates.x, scoreBoardCoordinates.y,
				scoreBoardCoordinates.sourceX, scoreBoardCoordinates.sourceY,
				scoreBoardCoordinates.width, scoreBoardCoordinates.height);
		// The list is fetched once, when the screen opens from the start board.
		try {
			JSONArray jsArray = new JSONArray(scoreList);
			
			for (int i = 0; i < jsArray.length(); i++) {
				jsArray.optJSONObject(i);
				drawHighScore(i+1, jsArray.optJSONObject(i).getInt("Score"), jsArray.optJSONObject(i).getString("UserName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	
	// 画排行榜中的一行：用户名和分数
	private void drawHighScore(int iIndex,int score,String name) {
		Graphics g = game.getGraphics();
		// Rows step 40 pixels down from the board's top. The name is drawn at board x + 10 and the
		// score at board x + 305, both 50 pixels below the row's top.
		int drawX = this.scoreBoardCoordinates.x+210;
		int drawY = this.scoreBoardCoordinates.y + (iIndex-1)*40;
		int scoreNumber1 = score / 100;
		int scoreNumber2 = (score % 100) / 10;
		int scoreNumber3 = score % 10;
		Integer s = new Integer(score);
		
		        
		g.drawText(name, drawX-200, drawY+50);
		g.drawText(s.toString(), drawX+95, drawY+50);
	}
	/**
	 * 画分数/等级
	 */
	private void drawScore() {
		Graphics g = game.getGraphics();
		int score = engine.score;
		// Score is drawn as three digits and level as two, with each 57-wide digit cell placed 57
		// pixels after the previous one. For example, score 305 draws 3, 0, 5 at x 760, 817 and
		// 874, and its level 31 draws 3 and 1. The digit lookups need a score below 1000 and a
		// level below 100.
		int level  = score / 10 + 1;
		// 画分数
		

		int scoreNumber1 = score / 100;
		int scoreNumber2 = (score % 100) / 10;
		int scoreNumber3 = score % 10;

		g.drawPixmap(Assets.number, 760, 850,
				numberCoordinates[scoreNumber1].sourceX,
				numberCoordinates[scoreNumber1].sourceY,
				numberCoordinates[scoreNumber1].width,
				numberCoordinates[scoreNumber1].height);
		g.drawPixmap(Assets.number, 817, 850,
				numberCoordinates[scoreNumber2].sourceX,
				numberCoordinates[scoreNumber2].sourceY,
				numberCoordinates[scoreNumber2].width,
				numberCoordinates[scoreNumber2].height);
		g.drawPixmap(Assets.number, 874, 850,
				numberCoordinates[scoreNumber3].sourceX,
				numberCoordinates[scoreNumber3].sourceY,
				numberCoordinates[scoreNumber3].width,
				numberCoordinates[scoreNumber3].height);
		// 画等级
		 int levelNumber1 = level/10;
		 int levelNumber2 =level % 10;
		 g.drawPixmap(Assets.number, 780, 520,
		 numberCoordinates[levelNumber1].sourceX,
		 numberCoordinates[levelNumber1].sourceY,
		 numberCoordinates[levelNumber1].width,
		 numberCoordinates[levelNumber1].height);
		 g.drawPixmap(Assets.number, 837, 520,
		 numberCoordinates[levelNumber2].sourceX,
		 numberCoordinates[levelNumber2].sourceY,
		 numberCoordinates[levelNumber2].width,
		 numberCoordinates[levelNumber2].height);
	}

	private void drawNextShap() {
		Graphics g = game.getGraphics();
		// Looks up the engine's next shape in the preview sheet and draws it at a fixed spot at
		// the top right.
		SHAPTYPE shaptype = engine.getNextType();
		Coordinates picCoordinates = littleShapHashMap.get(shaptype);
		g.drawPixmap(picCoordinates.pixmap, 770, 60, picCoordinates.sourceX,
				picCoordinates.sourceY, picCoordinates.width,
				picCoordinates.height);
	}

	private void drawWorld() {
		Graphics g = game.getGraphics();
		List<Diamond> vDiamonds = engine.getAllDiamonds();
		
		for (Diamond diamond : vDiamonds) {
			// Only cells inside the 10-column by 17-row field are drawn; cells outside it, such as
			// negative rows, are skipped.
			if (diamond.x >= 0 && diamond.x < 10 && diamond.y >=0 && diamond.y < 17) {
				Coordinates picCoordinates = colorCDNHashMap.get(diamond.color);
				// Cell size comes from the 72-pixel sprite plus a 27-pixel margin, so column 3,
				// row 2 is drawn at (243,171).
				int drawX = diamond.x * picCoordinates.width + 27;
				int drawY = diamond.y * picCoordinates.height + 27;
				g.drawPixmap(picCoordinates.pixmap, drawX, drawY,
						picCoordinates.sourceX, picCoordinates.sourceY,
						picCoordinates.width, picCoordinates.height);
			}
		}
	}

	/**
	 * Buttons are drawn at their current x and y, which include the 10-pixel pressed shift while a
	 * finger holds them.
	 */
	private void drawRunningUI() {
		Graphics g = game.getGraphics();

		drawWorld();
		drawScore();
		drawNextShap();

		// 画按钮
		g.drawPixmap(btnLeftCoordinates.pixmap, btnLeftCoordinates.x,
				btnLeftCoordinates.y, btnLeftCoordinates.sourceX,
				btnLeftCoordinates.sourceY, btnLeftCoordinates.width,
				btnLeftCoordinates.height);
		g.drawPixmap(btnRightCoordinates.pixmap, btnRightCoordinates.x,
				btnRightCoordinates.y, btnRightCoordinates.sourceX,
				btnRightCoordinates.sourceY, btnRightCoordinates.width,
				btnRightCoordinates.height);
		g.drawPixmap(btnChangeCoordinates.pixmap, btnChangeCoordinates.x,
				btnChangeCoordinates.y, btnChangeCoordinates.sourceX,
				btnChangeCoordinates.sourceY, btnChangeCoordinates.width,
				btnChangeCoordinates.height);
		g.drawPixmap(btnDownCoordinates.pixmap, btnDownCoordinates.x,
				btnDownCoordinates.y, btnDownCoordinates.sourceX,
				btnDownCoordinates.sourceY, btnDownCoordinates.width,
				btnDownCoordinates.height);
		g.drawPixmap(btnPausedCoordinates.pixmap, btnPausedCoordinates.x,
				btnPausedCoordinates.y, btnPausedCoordinates.sourceX,
				btnPausedCoordinates.sourceY, btnPausedCoordinates.width,
				btnPausedCoordinates.height);

	}

	private void drawPausedUI() {
		Graphics g = game.getGraphics();

		g.drawPixmap(pausedBoardCoordinates.pixmap, pausedBoardCoordinates.x,
				pausedBoardCoordinates.y, pausedBoardCoordinates.sourceX,
				pausedBoardCoordinates.sourceY, pausedBoardCoordinates.width,
				pausedBoardCoordinates.height);
	}

	/**
	 * The final score and level are drawn first, so the game-over board is painted over them
	 * wherever the two overlap.
	 */
	private void drawGameOverUI() {
		Graphics g = game.getGraphics();

		drawScore();

		g.drawPixmap(gameoverBoardCoordinates.pixmap,
				gameoverBoardCoordinates.x, gameoverBoardCoordinates.y,
				gameoverBoardCoordinates.sourceX,
				gameoverBoardCoordinates.sourceY,
				gameoverBoardCoordinates.width, gameoverBoardCoordinates.height);
	}

	/**
	 * Moves a running game to Paused, so it shows the pause board when drawn again; every other
	 * state is kept unchanged.
	 */
	@Override
	public void pause() {
		if (state == GameState.Running) {
			state = GameState.Paused;
		}
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}

	/**
	 * Returning false tells GestureDetector the event was not consumed; none of these callbacks
	 * affect the game.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
