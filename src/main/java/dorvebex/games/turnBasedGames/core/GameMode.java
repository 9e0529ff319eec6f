/*
 * The ways a game is played; a bluetooth game's end dialog offers no restart.
 */
package dorvebex.games.turnBasedGames.core;

public enum GameMode
{
	singlePlayer,
	twoPlayers,
	bluetooth,
	analysis
}
