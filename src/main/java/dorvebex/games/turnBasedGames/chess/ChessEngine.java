/*
 * Java side of a native chess engine loaded from the chessEngine library. Most operations are
 * native methods, while Java wraps move codes in ChessMove and routes errors. The constructor
 * creates the native engine from the book path before setting the level, because setLevel passes
 * the level on to the native side. Move generation comes back as an int array that is unpacked
 * into a list, and a best-move code of 0 or less means no move. Failures go to the current
 * ChessActivity's tracer; run and getMove then rethrow them as Error, while getBestMoveIfPresent
 * returns null instead.
 */
package dorvebex.games.turnBasedGames.chess;

import android.util.Log;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.Move;

import java.util.ArrayList;

public class ChessEngine implements GameEngine
{
	static
	{
		// The library loads when the class is initialised, before any native method can be called;
		// if it cannot be loaded, class initialisation fails with an UnsatisfiedLinkError.
		System.loadLibrary("chessEngine");
	}

	/**
	 * Held as a byte, which is enough because setLevel keeps it within 0..100.
	 */
	private byte	m_nLevel;

	public ChessEngine(String bookPath)
	{
		// Without an explicit level the engine starts at 100, the top of the allowed range.
		this(100, bookPath);
	}

	public ChessEngine(int level, String bookPath)
	{
		super();
		// The native engine must exist before setLevel, since setLevel immediately calls
		// setNativeLevel.
		createNativeEngine(bookPath);
		setLevel(level);
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// ///
	// / checkWinDrawLose
	// ///
	// ///////////////////////////////////////////////////////////////////////////////
	@Override
	public final int checkWinDrawLose(boolean curPlayer)
	{
		return internalCheckWinDrawLose(curPlayer);
	}

	@Override
	public void prepareEngine()
	{
	}
	
	@Override
	public void run()
	{
		try
		{
			runEngine();
		}
		catch(Exception e)
		{
			traceException(e, true);
			// Rethrowing as Error lets the failure get past catch(Exception) handlers; only the
			// message is kept, not the cause.
			throw new Error(e.getMessage());
		}
		
		Log.i("java engine run", "exit");
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// ///
	// / computeMoveList
	// ///
	// ///////////////////////////////////////////////////////////////////////////////
	@SuppressWarnings("unchecked")
	@Override
	public final int computeMoveList(ArrayList list)
	{
		int nCount = 0;

		// The list is cleared even when the native side returns null, so that case gives an empty
		// list and a count of 0.
		list.clear();
		int[] moves = internalComputeMoveList();
		if(moves != null)
		{
			// the first element holds the bound of the move codes that follow
			int nMoves = moves[0];
			// The loop starts at 1 and stops before moves[0], so for [4, a, b, c] it adds a, b and
			// c and returns 3.
			for(int i = 1; i < nMoves; i++)
			{
				list.add(new ChessMove(moves[i]));
				nCount++;
			}
		}

		return nCount;
	}
	
	// ///////////////////////////////////////////////////////////////////////////////
	// ///
	// / getBestMoveIfPresent
	// ///
	// ///////////////////////////////////////////////////////////////////////////////
	@Override
	public Move getBestMoveIfPresent()
	{
		try
		{
			// The false flag asks for a move without full work, and failures here are non-fatal:
			// they are traced and give null.
			return commonPostGetMove(internalGetBestMove(false));
		}
		catch(Exception e)
		{
			traceException(e, false);
			return null;
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	// /
	// / getMove
	// /
	// //////////////////////////////////////////////////////////////////////////////
	@Override
	public Move getMove()
	{
		try
		{
			// Unlike getBestMoveIfPresent, this asks for full work and treats any failure as
			// fatal.
			return commonPostGetMove(internalGetBestMove(true));
		}
		catch(Exception e)
		{
			traceException(e, true);
			throw new Error(e.getMessage());
		}
	}
	
	// //////////////////////////////////////////////////////////////////////////////
	// /
	// / commonPostGetMove
	// /
	// //////////////////////////////////////////////////////////////////////////////
	Move commonPostGetMove(int moveCode)
	{
		// Codes of 0 or below become null, so callers must handle a missing move.
		return moveCode > 0 ? new ChessMove(moveCode) : null;
	}
	
	public native void setNativeLevel(int value);
	private native void createNativeEngine(String bookPath);
	private final native int internalCheckWinDrawLose(boolean curPlayer);
	public final native int[] internalComputeMoveList();
	private native int internalGetBestMove(boolean fullWork);

	private native void runEngine();

    @Override
    public native void exits();
    @Override
	public native void	setComputing(boolean bComputing, boolean bKillCurAction);
    @Override
	public native void	setPause(boolean bPause, boolean bHemState3);
    @Override
    public final native void    changePlayerToMove();
    @Override
    public native void    setStatus(Board board, int allowedTime);
    @Override
    public native int  getCurrentScore();
    @Override
    public boolean isDrawAcceptable(int score){return false;}
    @Override
    public int getLevel(){ return m_nLevel; }
    @Override
    public void setLevel(int level)
    {
        // The level is clamped before storing, so 150 becomes 100 and -5 becomes 0, and the result
        // always fits in a byte.
        m_nLevel = (byte)Math.max(0,  Math.min(100, level));
        setNativeLevel(m_nLevel);
    }
	
	// //////////////////////////////////////////////////////////////////////////////
	// /
	// / traceException
	// /
	// //////////////////////////////////////////////////////////////////////////////
	void traceException(Exception e, boolean bExit)
	{
		// When no activity instance exists, the exception is dropped without a trace.
		ChessActivity activity = ChessActivity.instance();
		if(activity != null)
			activity.traceException(e, bExit);
	}
}
