package dorvebex.games.turnBasedGames.clock;

import dorvebex.games.turnBasedGames.game.TimedGame;

/**
 * The other side of a timed game: it gets the local player's moves and hands the game the peer's
 * moves (TimedGame.onRemoteMessage) and the loss of the link (TimedGame.onConnectionLost).
 */
public interface TimeControl
{
	void attach(TimedGame game);
	void send(String sMessage);
	void close();
}
