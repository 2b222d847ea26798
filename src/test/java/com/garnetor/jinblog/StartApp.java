package com.garnetor.jinblog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README "Start the app"): starts the manifest's launcher activity in Robolectric,
 * follows the activities that the app itself starts to the main screen (against the running stub
 * server), prints the screen that shows and writes a PNG of it (-Dpng=FILE, default
 * main-screen.png in the build directory).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		ActivityController<? extends Activity> ctl = start(launch);
		// follow what the app starts until nothing new is started for a few seconds (the splash waits 5 s)
		for (int quiet = 0; quiet < 8; ) {
			idle(1000);
			Intent next = shadowOf(ctl.get()).getNextStartedActivity();
			if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) { quiet++; continue; }
			System.out.println("started: " + next.getComponent().getClassName());
			ctl = start(next);
			quiet = 0;
		}
		Activity shown = ctl.get();
		View root = shown.getWindow().getDecorView();
		System.out.println("SCREEN: " + shown.getClass().getName());
		printTexts(root);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("DIALOG:");
			printTexts(dialog.getWindow().getDecorView());
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File(System.getProperty("png", new File("..", "main-screen.png").getPath())).getCanonicalFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG: " + png);
	}

	private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent).setup();
		ctl.windowFocusChanged(true);
		return ctl;
	}

	private static void idle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(100);
		}
	}

	private static void printTexts(View v) {
		printTexts(v, v.getWidth(), v.getHeight());
	}

	/** The texts of the views that show inside the window (not those of a pager's other pages). */
	private static void printTexts(View v, int w, int h) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0
				|| at[0] >= w || at[1] >= h || at[0] + v.getWidth() <= 0 || at[1] + v.getHeight() <= 0)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText().toString().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i), w, h);
	}
}
