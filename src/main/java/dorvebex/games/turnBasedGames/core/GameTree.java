package dorvebex.games.turnBasedGames.core;

import dorvebex.games.turnBasedGames.ui.BaseGameActivity;

import java.util.ArrayList;
import java.util.Vector;

/**
 * The moves played, with their variants: each node holds the move that leads to it; a node's
 * children are the moves tried from there, and the selected child continues the shown line.
 */
public abstract class GameTree
{
	static class Node
	{
		final Move move;
		final Node parent;
		final ArrayList<Node> children = new ArrayList<Node>();
		int selected = 0;

		Node(Move move, Node parent)
		{
			this.move = move;
			this.parent = parent;
		}
	}

	protected Node m_root = new Node(null, null);
	protected Node m_current = m_root;

	public void clear()
	{
		m_root = new Node(null, null);
		m_current = m_root;
	}

	/** Sets the tree for a saved game's notation; auxBoard is a board the subclass may use. */
	public abstract void setFromNotation(BaseGameActivity activity, String sNotation, Board auxBoard);

	/** Goes on with move: to the child that holds it, else to a new variant. */
	void add(Move move)
	{
		for (int i = 0; i < m_current.children.size(); i++)
		{
			if (m_current.children.get(i).move.equals(move))
			{
				m_current.selected = i;
				m_current = m_current.children.get(i);
				return;
			}
		}
		m_current.children.add(new Node(move, m_current));
		m_current.selected = m_current.children.size() - 1;
		m_current = m_current.children.get(m_current.selected);
	}

	/** Takes the current move back and forgets it. */
	void removeCurrent()
	{
		if (m_current.parent == null)
			return;
		Node parent = m_current.parent;
		parent.children.remove(m_current);
		parent.selected = Math.max(0, parent.children.size() - 1);
		m_current = parent;
	}

	/** The nodes of the shown line, from the first move to the end of the selected variants. */
	ArrayList<Node> fullLine()
	{
		ArrayList<Node> line = new ArrayList<Node>();
		for (Node n = m_current; n.parent != null; n = n.parent)
			line.add(0, n);
		for (Node n = m_current; !n.children.isEmpty(); )
		{
			n = n.children.get(n.selected);
			line.add(n);
		}
		return line;
	}

	/** The moves from the start to the current position. */
	Vector<Move> line()
	{
		Vector<Move> moves = new Vector<Move>();
		for (Node n = m_current; n.parent != null; n = n.parent)
			moves.add(0, n.move);
		return moves;
	}
}
