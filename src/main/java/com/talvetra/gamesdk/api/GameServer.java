package com.talvetra.gamesdk.api;

/**
 * Handed in by the game: describes the game server the player is on.
 */
public interface GameServer {

	String gameServer();
}
