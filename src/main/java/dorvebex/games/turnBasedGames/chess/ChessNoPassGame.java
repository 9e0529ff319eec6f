/*
 * Game variant whose passMove does nothing, so the base class's handling of a pass is replaced by
 * an empty step; the constructor forwards all arguments to Game.
 */
package dorvebex.games.turnBasedGames.chess;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.game.Game;

public class ChessNoPassGame 
extends 
	Game
{

	public ChessNoPassGame(
			GameEngine p_game, 
			Board 	p_b, 
			int 	p_drawWindow,
			boolean p_rotatedBoard) 
	{
		super(p_game, p_b, p_drawWindow, p_rotatedBoard);
	}

	@Override
	protected
	void
	passMove()
	{
	}
}
