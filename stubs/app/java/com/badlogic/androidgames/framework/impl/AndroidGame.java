package com.badlogic.androidgames.framework.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.androidgames.diamonds.Assets;
import com.badlogic.androidgames.diamonds.Settings;
import com.badlogic.androidgames.framework.FileIO;
import com.badlogic.androidgames.framework.Game;
import com.badlogic.androidgames.framework.Graphics;
import com.badlogic.androidgames.framework.Input;
import com.badlogic.androidgames.framework.Pixmap;
import com.badlogic.androidgames.framework.Screen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game framework's AndroidGame (outside code that no registry serves): the
 * Activity of the falling-blocks game. It loads the Assets images from the app's assets and
 * the local high scores, opens on GameScreen, runs update/present on its own thread with times
 * in seconds, draws a 1000x1440 frame scaled to the view, maps touches back to that frame and
 * keeps the game's files in the app's files dir. It pauses the screen with the Activity.
 */
public class AndroidGame extends Activity implements Game, Runnable {
	static final int FRAME_WIDTH = 1000;
	static final int FRAME_HEIGHT = 1440;
	static final String START_SCREEN = "com.badlogic.androidgames.diamonds.GameScreen";

	Bitmap frame;
	FrameGraphics graphics;
	TouchInput input;
	FileIO fileIO;
	Screen screen;
	View view;
	Thread loop;
	volatile boolean running;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.RGB_565);
		graphics = new FrameGraphics(frame);
		// Game files open in the app's private files dir in this stub, whereas the framework's
		// AndroidFileIO reads and writes them on external storage.
		fileIO = new FileIO() {
			public InputStream readFile(String fileName) throws IOException {
				return openFileInput(fileName);
			}

			public OutputStream writeFile(String fileName) throws IOException {
				return openFileOutput(fileName, MODE_PRIVATE);
			}
		};
		view = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
			}
		};
		input = new TouchInput();
		view.setOnTouchListener(input);
		view.setOnKeyListener(input);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		loadAssets();
		Settings.load(fileIO);
		screen = startScreen();
		setContentView(view);
	}

	/** The game's first screen, GameScreen, made by name: the framework does not compile against the game. */
	private Screen startScreen() {
		try {
			// The first screen is built by name from START_SCREEN here, whereas the framework's
			// AndroidGame is abstract and takes its first screen from the game's subclass through
			// getStartScreen.
			return (Screen) Class.forName(START_SCREEN).getConstructor(Game.class).newInstance(this);
		} catch (Exception e) {
			throw new RuntimeException("Couldn't open " + START_SCREEN, e);
		}
	}

	private void loadAssets() {
		if (Assets.background != null)
			return;
		Assets.background = pixmap("background.png");
		Assets.button = pixmap("button.png");
		Assets.number = pixmap("number.png");
		Assets.diamond = pixmap("diamond.png");
		Assets.littleshaps = pixmap("littleshaps.png");
		Assets.scoreBoardPixmap = pixmap("scoreboard.png");
		Assets.gameoverBoardPixmap = pixmap("gameoverboard.png");
		Assets.startBoardPixmap = pixmap("startboard.png");
		Assets.pausedPixmap = pixmap("paused.png");
	}

	private Pixmap pixmap(String fileName) {
		try {
			InputStream in = getAssets().open(fileName);
			try {
				return new BitmapPixmap(BitmapFactory.decodeStream(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load asset " + fileName, e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// No wake lock is taken on resume, whereas the framework's AndroidGame acquires one here
		// and releases it in onPause.
		screen.resume();
		running = true;
		loop = new Thread(this);
		loop.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		running = false;
		try {
			loop.join();
		} catch (InterruptedException e) {
		}
		screen.pause();
		if (isFinishing())
			screen.dispose();
	}

	/** The game loop: update then present, then the view shows the frame. */
	public void run() {
		long last = System.nanoTime();
		while (running) {
			long now = System.nanoTime();
			float deltaTime = (now - last) / 1000000000f;
			last = now;
			screen.update(deltaTime);
			screen.present(deltaTime);
			view.postInvalidate();
			try {
				// This loop sleeps 16 ms each frame, whereas the framework's render thread draws
				// to a SurfaceView as fast as it can without sleeping.
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public Input getInput() {
		return input;
	}

	public FileIO getFileIO() {
		return fileIO;
	}

	public Graphics getGraphics() {
		return graphics;
	}

	static class BitmapPixmap implements Pixmap {
		final Bitmap bitmap;

		BitmapPixmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public int getWidth() {
			return bitmap.getWidth();
		}

		public int getHeight() {
			return bitmap.getHeight();
		}
	}

	static class FrameGraphics implements Graphics {
		final Bitmap frame;
		final Canvas canvas;
		final Paint paint = new Paint();
		final Rect src = new Rect();
		final Rect dst = new Rect();

		FrameGraphics(Bitmap frame) {
			this.frame = frame;
			canvas = new Canvas(frame);
			paint.setColor(Color.WHITE);
			paint.setTextSize(36);
			paint.setAntiAlias(true);
		}

		public void drawPixmap(Pixmap pixmap, int x, int y) {
			canvas.drawBitmap(((BitmapPixmap) pixmap).bitmap, x, y, null);
		}

		public void drawPixmap(Pixmap pixmap, int x, int y, int srcX, int srcY,
				int srcWidth, int srcHeight) {
			src.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
			dst.set(x, y, x + srcWidth, y + srcHeight);
			canvas.drawBitmap(((BitmapPixmap) pixmap).bitmap, src, dst, null);
		}

		public void drawText(String text, int x, int y) {
			canvas.drawText(text, x, y, paint);
		}

		public int getWidth() {
			return frame.getWidth();
		}

		public int getHeight() {
			return frame.getHeight();
		}
	}

	/** Collects the view's touches (scaled to the frame) and keys until the game takes them. */
	static class TouchInput implements Input, View.OnTouchListener, View.OnKeyListener {
		List<TouchEvent> touches = new ArrayList<TouchEvent>();
		List<KeyEvent> keys = new ArrayList<KeyEvent>();

		public synchronized boolean onTouch(View v, MotionEvent event) {
			int type = TouchEvent.TOUCH_DRAGGED;
			int from = 0, to = event.getPointerCount();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				type = TouchEvent.TOUCH_DOWN;
				from = event.getActionIndex();
				to = from + 1;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				type = TouchEvent.TOUCH_UP;
				from = event.getActionIndex();
				to = from + 1;
				break;
			}
			for (int i = from; i < to; i++) {
				TouchEvent touch = new TouchEvent();
				touch.type = type;
				touch.pointer = event.getPointerId(i);
				touch.x = (int) (event.getX(i) * FRAME_WIDTH / v.getWidth());
				touch.y = (int) (event.getY(i) * FRAME_HEIGHT / v.getHeight());
				touches.add(touch);
			}
			return true;
		}

		public synchronized boolean onKey(View v, int keyCode, KeyEvent event) {
			keys.add(event);
			return false;
		}

		public synchronized List<TouchEvent> getTouchEvents() {
			List<TouchEvent> events = touches;
			touches = new ArrayList<TouchEvent>();
			return events;
		}

		public synchronized List<KeyEvent> getKeyEvents() {
			List<KeyEvent> events = keys;
			keys = new ArrayList<KeyEvent>();
			return events;
		}
	}
}
