/*
 * Match variant whose passMove is empty, so a pass request does nothing; the constructor forwards
 * straight to Match.
 */
package dorvebex.games.turnBasedGames.chess;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.game.Match;

public class ChessNoPassMatch 
extends 
	Match 
{

	public ChessNoPassMatch(
			GameEngine 	p_game, 
			Board 		p_board) 
	{
		super(p_game, p_board);
	}

	@Override
	protected
	void
	passMove()
	{
	}

}
