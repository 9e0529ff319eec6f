package dorvebex.games.turnBasedGames.core;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import dorvebex.games.turnBasedGames.BasePrefs;
import dorvebex.games.turnBasedGames.GameHost;
import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.ui.BaseGameActivity;

import java.util.ArrayList;

/**
 * The board on the screen: it draws the controller's position on its surface, builds the
 * player's move from touches (in the subclass) and shows the end of the game.
 */
public abstract class BoardGameView extends SurfaceView implements View.OnTouchListener, SurfaceHolder.Callback
{
	public GameController m_gameController;
	protected final GameHost m_host;
	protected SurfaceHolder m_oSurfaceHolder;
	protected int m_nViewWidth = 0;
	protected int m_nViewHeight = 0;
	protected final Rect m_BoardRect = new Rect();
	protected final Rect m_ExtBoardRect = new Rect();
	/** True while the off-screen images must be made again before drawing. */
	protected boolean m_bToDraw = true;
	private boolean m_bSurfaceReady = false;
	private boolean m_bSwapSides = false;
	private Move m_currentMove = null;

	public BoardGameView(Context context, GameHost host, GameController controller, Board board)
	{
		super(context);
		m_host = host;
		m_gameController = controller;
		m_oSurfaceHolder = getHolder();
		m_oSurfaceHolder.addCallback(this);
		setOnTouchListener(this);
	}

	protected void initAfterConstructor(Bundle savedState)
	{
		if (m_gameController != null)
			m_gameController.attach(this, createGameTree());
	}

	public abstract GameTree createGameTree();
	protected abstract void applyMoveToGameStatus(Board board);
	/** Shows the current move being played on board, before it is applied. */
	protected abstract void drawMove(Board board);
	protected abstract void drawPositionToCanvas(Canvas canvas, Board board);
	/** Makes the background and piece images for the view's size and the chosen styles. */
	protected abstract void prepareOfflineDraws();
	public abstract void winnerDialog(int player, int reason);

	protected Move getCurrentMove()
	{
		return m_currentMove;
	}

	protected void setCurrentMove(Move move)
	{
		m_currentMove = move;
	}

	protected ArrayList getMoveList()
	{
		return m_gameController.moveList();
	}

	protected boolean isWaitingForMove()
	{
		return m_gameController != null && m_gameController.isWaitingForMove();
	}

	void showAndApplyCurrentMove(Board board)
	{
		if (m_bSurfaceReady)
			drawMove(board);
		applyMoveToGameStatus(board);
	}

	/** Tells the screen that the position, the turn or the end of the game changed. */
	void positionChanged()
	{
		if (getContext() instanceof ChessActivity)
			((ChessActivity)getContext()).onPositionChanged();
	}

	public void drawPosition()
	{
		if (!m_bSurfaceReady || m_nViewWidth <= 0 || m_nViewHeight <= 0)
			return;
		Canvas canvas = m_oSurfaceHolder.lockCanvas();
		if (canvas == null)
			return;
		try
		{
			copyGUIPosition2Canvas(canvas, m_gameController.board());
		}
		finally
		{
			m_oSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	protected void copyGUIPosition2Canvas(Canvas canvas, Board board)
	{
		if (m_bToDraw)
			prepareOfflineDraws();
		drawPositionToCanvas(canvas, board);
	}

	/** Draws again; bReload when the board or pieces style changed. */
	public void refreshView(boolean bReload)
	{
		m_bToDraw |= bReload;
		drawPosition();
	}

	protected boolean isShowAvailableMoves()
	{
		return BasePrefs.isShowAvailableMoves();
	}

	protected boolean isShowLastMove()
	{
		return BasePrefs.isShowLastMove();
	}

	protected boolean isShowTouched()
	{
		return BasePrefs.isShowTouched();
	}

	protected boolean isSoundFX()
	{
		return BasePrefs.isSoundFX();
	}

	protected boolean isVibration()
	{
		return BasePrefs.isVibration();
	}

	public boolean isSwapSides()
	{
		return m_bSwapSides;
	}

	public void setSwapSides(boolean bSwap)
	{
		m_bSwapSides = bSwap;
	}

	/** The height the view would like: a square board. */
	protected int desiredHeight()
	{
		return m_nViewWidth;
	}

	/** The moves from the start to the shown position, or null before the first move. */
	public String notation()
	{
		StringBuilder sb = new StringBuilder();
		for (Move move : m_gameController.currentLine())
			sb.append(sb.length() > 0 ? " " : "").append(move.toString());
		return sb.length() > 0 ? sb.toString() : null;
	}

	public void setFromNotation(String sNotation)
	{
		setCurrentMove(null);
		m_gameController.load((BaseGameActivity)getContext(), sNotation == null ? "" : sNotation);
	}

	/** The end-of-game dialog: winner is a player, or -1 for a draw. */
	public void winnerDialogGeneral(int winner, String reason)
	{
		final BaseGameActivity activity = (BaseGameActivity)getContext();
		String title, text;
		boolean bothHere = m_gameController.player(0).kind == PlayerKind.Human && m_gameController.player(1).kind == PlayerKind.Human;
		if (winner < 0)
		{
			title = m_host.getEndGameDrawTitle();
			text = m_host.getStringDraw();
		}
		else if (bothHere)
		{
			title = m_host.getEndGameGenericTitle();
			text = String.format(m_host.getPlayerWinIn2PlayerModeString(), m_host.getPlayersNames()[winner]);
		}
		else if (m_gameController.player(winner).kind == PlayerKind.Human)
		{
			title = m_host.getEndGamePlayerWinTitle();
			text = m_host.getPlayerWinWithComputerString();
		}
		else
		{
			title = m_host.getEndGamePlayerLoseTitle();
			text = m_host.getPlayerLoseWithComputerString();
		}
		if (reason != null)
			text += "\n" + reason;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, activity.common().getAlertDialogStyle()))
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton(m_host.getGoBackToGameString(), null)
			.setNegativeButton(m_host.getExitString(), (dialog, which) -> activity.finish());
		if (activity instanceof ChessActivity && ((ChessActivity)activity).gameMode() != GameMode.bluetooth)
			builder.setNeutralButton(m_host.getRestartString(), (dialog, which) -> ((ChessActivity)activity).restartGame());
		builder.show();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		m_bSurfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		m_bSurfaceReady = false;
	}
}
