package com.badlogic.androidgames.framework;

/**
 * Stand-in for the game framework's Game (outside code that no registry serves): what the
 * game's screens reach through their game field. impl.AndroidGame is the one Game.
 */
public interface Game {
	public Input getInput();

	public FileIO getFileIO();

	public Graphics getGraphics();
}
