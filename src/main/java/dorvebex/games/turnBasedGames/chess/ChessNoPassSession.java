/*
 * Session variant whose passMove is empty, so a pass request does nothing; the constructor
 * forwards straight to Session.
 */
package dorvebex.games.turnBasedGames.chess;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.game.Session;

public class ChessNoPassSession 
extends 
	Session 
{

	public ChessNoPassSession(
			GameEngine 	p_game, 
			Board 	p_b) 
	{
		super(p_game, p_b);
	}

	@Override
	protected
	void
	passMove()
	{
	}
}
