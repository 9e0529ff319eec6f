/*
 * Timed game variant that forwards its board, local player colour and time control to TimedGame.
 * It turns two requests into no-ops: passMove does nothing, and setPause ignores its argument, so
 * pausing through this call has no effect.
 */
package dorvebex.games.turnBasedGames.chess;

import dorvebex.games.turnBasedGames.clock.TimeControl;
import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.game.TimedGame;

public class ChessNoPassTimedGame 
extends 
	TimedGame 
{

	public ChessNoPassTimedGame(
			GameEngine 		p_game, 
			Board 			p_b,
			boolean 		localPlayerColor,
			TimeControl 	tc) 
	{
		super(p_game, p_b, localPlayerColor, tc);
	}

	@Override
	protected
	void
	passMove()
	{
	}

	@Override 
	public 
	void 
	setPause(boolean p) 
	{
		// nothing
	}
}
