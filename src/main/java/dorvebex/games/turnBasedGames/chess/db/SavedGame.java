package dorvebex.games.turnBasedGames.chess.db;

import java.util.Date;

/**
 * One row of the saved games: the players, the game's notation and its date.
 */
public class SavedGame
{
	public long id;
	public String player1, player2, notation;
	public Date date;
}
