package dorvebex.games.turnBasedGames.core;

import android.os.Handler;
import android.os.Looper;

import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.ui.BaseGameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Runs a game on a board: whose turn it is, the legal moves and the result (from the engine), the
 * moves played (a GameTree) and the way back through them. The subclasses are the kinds of game.
 */
public abstract class GameController
{
	public static class Player
	{
		public final PlayerKind kind;

		Player(PlayerKind kind)
		{
			this.kind = kind;
		}
	}

	protected final GameEngine m_engine;
	protected final Handler m_handler = new Handler(Looper.getMainLooper());
	private final Board m_initial;
	private Board m_board;
	private final Player[] m_players;
	private final ArrayList<Move> m_moveList = new ArrayList<Move>();
	protected BoardGameView m_view;
	protected GameTree m_tree;
	/** The time (ms) the engine may take for a move. */
	protected int m_nAllowedTime = 0;
	protected boolean m_bEnded = false;
	protected boolean m_bThinking = false;
	/** Bumped at each change of position, so that late work for an older one is dropped. */
	protected int m_nGeneration = 0;

	protected GameController(GameEngine engine, Board board, PlayerKind kind0, PlayerKind kind1)
	{
		m_engine = engine;
		m_board = board;
		m_initial = (Board)board.clone();
		m_players = new Player[]{new Player(kind0), new Player(kind1)};
	}

	void attach(BoardGameView view, GameTree tree)
	{
		m_view = view;
		m_tree = tree;
	}

	/** Chess has no pass, but other games may let a player pass. */
	protected abstract void passMove();

	public Player player(int i)
	{
		return m_players[i];
	}

	public Board board()
	{
		return m_board;
	}

	public boolean isEnded()
	{
		return m_bEnded;
	}

	public Vector<Move> currentLine()
	{
		return m_tree == null ? null : m_tree.line();
	}

	/** The move the analysis advises, drawn on the board; none outside an analysis. */
	public Move AnalyzeMove()
	{
		return null;
	}

	public ArrayList<Move> moveList()
	{
		return m_moveList;
	}

	public boolean isWaitingForMove()
	{
		return !m_bEnded && !m_bThinking && player(m_board.getPlayerToMove()).kind == PlayerKind.Human;
	}

	public void setPause(boolean bPause)
	{
		m_engine.setPause(bPause, false);
	}

	/** Starts the game at its first position. */
	public void start()
	{
		positionChanged();
	}

	/** Plays the move the player made on the view, if it is legal now. */
	public void applyMove()
	{
		Move move = m_view.getCurrentMove();
		if (isWaitingForMove() && move != null && m_moveList.contains(move))
			playMove(move);
		else
		{
			m_view.setCurrentMove(null);
			m_view.drawPosition();
		}
	}

	/** Shows, applies and records a legal move, then goes on with the game. */
	protected void playMove(Move move)
	{
		Move played = move.clone();
		m_view.setCurrentMove(played);
		m_view.showAndApplyCurrentMove(m_board);
		m_tree.add(played);
		m_view.setCurrentMove(null);
		movePlayed(played, 1 - m_board.getPlayerToMove());
		positionChanged();
		m_view.m_host.updateGameInDB();
	}

	/** Called after each move, with the player who made it. */
	protected void movePlayed(Move move, int nPlayer)
	{
	}

	/** Sets the engine on the position, gets the legal moves and the result, and goes on. */
	protected void positionChanged()
	{
		m_nGeneration++;
		m_engine.setStatus(m_board, m_nAllowedTime);
		m_engine.computeMoveList(m_moveList);
		int result = m_bEnded ? GameEngine.PLAYING : m_engine.checkWinDrawLose(true);
		if (result != GameEngine.PLAYING)
		{
			int toMove = m_board.getPlayerToMove();
			endGame(result == GameEngine.DRAW ? -1 : result == GameEngine.WIN ? toMove : 1 - toMove, result);
		}
		else
		{
			m_view.positionChanged();
			if (!m_bEnded)
				nextTurn();
		}
		m_view.drawPosition();
	}

	/** Lets the next player move; the engine's turn in a game against it. */
	protected void nextTurn()
	{
	}

	/** Ends the game: winner is a player, or -1 for a draw. */
	protected void endGame(int nWinner, int nReason)
	{
		m_bEnded = true;
		m_view.positionChanged();
		m_view.m_host.setEndedGame();
		m_view.winnerDialog(nWinner, nReason);
	}

	/** The board again from the first position along the moves up to the current one. */
	protected void replay()
	{
		m_board = (Board)m_initial.clone();
		for (Move move : m_tree.line())
			m_board.applyMove(move);
		m_view.setCurrentMove(null);
	}

	public void restart()
	{
		m_bEnded = false;
		m_tree.clear();
		replay();
		positionChanged();
	}

	/** Takes the last move back. */
	public void undo()
	{
		if (isWaitingForMove())
			takeBack(1);
	}

	protected void takeBack(int nPlies)
	{
		for (int i = 0; i < nPlies; i++)
			m_tree.removeCurrent();
		replay();
		positionChanged();
	}

	/** The player at this device gives up: the player to move when both play here. */
	public void resign()
	{
		if (m_bEnded)
			return;
		int loser = player(0).kind == PlayerKind.Human && player(1).kind == PlayerKind.Human ? m_board.getPlayerToMove()
				: player(0).kind == PlayerKind.Human ? 0 : 1;
		endGame(1 - loser, GameEngine.LOSE);
	}

	public void offerDraw()
	{
	}

	/** Shows the position before the current move. */
	public void previous()
	{
		if (m_tree.m_current.parent != null)
			goTo(m_tree.m_current.parent);
	}

	/** Shows the position after the next move of the line. */
	public void next()
	{
		GameTree.Node n = m_tree.m_current;
		if (!n.children.isEmpty())
			goTo(n.children.get(n.selected));
	}

	/** Shows the position after ply nPly (counted from 0) of the shown line. */
	public void goToPly(int nPly)
	{
		List<GameTree.Node> line = m_tree.fullLine();
		if (nPly >= 0 && nPly < line.size())
			goTo(line.get(nPly));
	}

	/** Shows the position after variant nVariant of ply nPly, which then joins the shown line. */
	public void goToVariant(int nPly, int nVariant)
	{
		List<GameTree.Node> line = m_tree.fullLine();
		if (nPly < 0 || nPly >= line.size())
			return;
		GameTree.Node parent = line.get(nPly).parent;
		if (nVariant >= 0 && nVariant < parent.children.size())
		{
			parent.selected = nVariant;
			goTo(parent.children.get(nVariant));
		}
	}

	private void goTo(GameTree.Node node)
	{
		m_bEnded = false;
		m_tree.m_current = node;
		replay();
		positionChanged();
	}

	/** Replays a saved game's moves (Move.toString forms, one space apart) from the first position. */
	public void load(BaseGameActivity activity, String sNotation)
	{
		m_bEnded = false;
		m_tree.setFromNotation(activity, sNotation, m_initial);
		replay();
		for (String sMove : sNotation.trim().split("\\s+"))
		{
			m_engine.setStatus(m_board, 0);
			m_engine.computeMoveList(m_moveList);
			for (Move legal : m_moveList)
			{
				if (legal.toString().equals(sMove))
				{
					m_board.applyMove(legal);
					m_tree.add(legal);
					break;
				}
			}
		}
		positionChanged();
	}

	/** The shown line, with the variants of each ply, for the move list. */
	public NotationGame notation()
	{
		List<GameTree.Node> line = m_tree.fullLine();
		List<NotationMove> rows = new ArrayList<NotationMove>();
		Board board = (Board)m_initial.clone();
		int nHalfMove = 0;
		for (int i = 0; i < line.size(); i++)
		{
			GameTree.Node node = line.get(i);
			List<String> alternatives = new ArrayList<String>();
			for (GameTree.Node sibling : node.parent.children)
				alternatives.add(sibling.move.toNotation(board));
			if (i % 2 == 0)
				rows.add(new NotationMove());
			rows.get(i / 2).set(i % 2, node.move.toNotation(board), alternatives);
			board.applyMove(node.move);
			if (node == m_tree.m_current)
				nHalfMove = i + 1;
		}
		return new NotationGame(rows, nHalfMove);
	}
}
