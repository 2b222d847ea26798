/*
 * Keeps the top five scores in a shared static array and stores them in the file .diamonds as five
 * lines of decimal text.
 */
package com.badlogic.androidgames.diamonds;

import android.util.Log;

import com.badlogic.androidgames.framework.FileIO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Settings {
	public static int[] highscores = new int[5];

	public static void load(FileIO files) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(
					files.readFile(".diamonds")));
			Log.d("score", "readbefore");
			// Stops at the first unreadable or non-numeric line, including a short file where
			// readLine returns null and parseInt throws; entries read before it stay, the rest
			// keep their old values.
			for (int i = 0; i < 5; i++) {
				highscores[i] = Integer.parseInt(in.readLine());
				Log.d("score",
						"read:" + i + ":" + new Integer(highscores[i]).toString());
			}
		} catch (IOException e) {
			// 如果发生异常就用初始的作为默认的分数
		} catch (NumberFormatException e) {
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	public static void save(FileIO files) {
		BufferedWriter out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(
					files.writeFile(".diamonds")));
			for (int i = 0; i < 5; i++) {
				out.write(Integer.toString(highscores[i]));
				out.write("\n");
				Log.d("score",
						"write:" + i + ":" + new Integer(highscores[i]).toString());
			}
			out.flush();
		} catch (IOException e) {
			Log.e("score", "write failed", e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public static void addScore(int score) {
		// Inserts in descending order: with {50, 40, 30, 20, 10}, adding 35 finds slot 2, shifts
		// 30 and 20 down and drops 10, giving {50, 40, 35, 30, 20}. A score not above any entry is
		// ignored; a tie goes after the equal entry.
		for (int i = 0; i < 5; i++) {
			if (highscores[i] < score) {
				for (int j = 4; j > i; j--)
					highscores[j] = highscores[j - 1];
				highscores[i] = score;
				break;
			}
		}
	}
}
