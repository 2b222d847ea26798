package com.badlogic.androidgames.framework;

/**
 * Stand-in for the game framework's Screen (outside code): one page of a game. The game's loop
 * calls update then present each frame with the time since the last frame in seconds; the
 * Activity's pause reaches pause.
 */
public abstract class Screen {
	protected final Game game;

	public Screen(Game game) {
		this.game = game;
	}

	public abstract void update(float deltaTime);

	public abstract void present(float deltaTime);

	public abstract void pause();

	public abstract void resume();

	public abstract void dispose();
}
