package dorvebex.games.turnBasedGames;

import dorvebex.games.turnBasedGames.core.BoardGameView;

public interface IGameActivity
{
	Market getMarket();
	/** Logs e; bFatal marks it as an error rather than a warning. */
	void traceException(Exception e, boolean bFatal);
	/** The board on the screen, or null. */
	BoardGameView gameView();
}
