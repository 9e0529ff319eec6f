package dorvebex.games.turnBasedGames;

import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.Move;

import java.util.ArrayList;

/**
 * The engine of a game: legal moves, results, its own moves, and a background analysis that
 * run() carries out on its own thread.
 */
public interface GameEngine extends Runnable
{
	/** Results of checkWinDrawLose, for the player asked about. */
	int PLAYING = 0;
	int WIN = 1;
	int LOSE = 2;
	int DRAW = 3;

	/** The result of the position set by setStatus: for the player to move when curPlayer. */
	int checkWinDrawLose(boolean curPlayer);
	void prepareEngine();
	/** Fills list with the legal moves of the position set by setStatus; returns their count. */
	int computeMoveList(ArrayList list);
	/** The best move the background analysis has found so far, or null. */
	Move getBestMoveIfPresent();
	/** Searches the position set by setStatus and returns the engine's move, or null. */
	Move getMove();
	void exits();
	void setComputing(boolean bComputing, boolean bKillCurAction);
	void setPause(boolean bPause, boolean bHemState3);
	void changePlayerToMove();
	/** Sets the position to work on and the time (ms) a move search may take. */
	void setStatus(Board board, int allowedTime);
	int getCurrentScore();
	boolean isDrawAcceptable(int score);
	int getLevel();
	void setLevel(int level);
}
