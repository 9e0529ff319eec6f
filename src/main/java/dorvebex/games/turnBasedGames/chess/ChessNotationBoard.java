/*
 * Game tree whose setFromNotation reads no moves from the text. It clears the tree and, when the
 * notation is not null, makes the root the current node; the activity, the notation's content and
 * the auxiliary board are not consulted.
 */
package dorvebex.games.turnBasedGames.chess;

import dorvebex.games.turnBasedGames.ui.BaseGameActivity;
import dorvebex.games.turnBasedGames.core.Board;
import dorvebex.games.turnBasedGames.core.GameTree;

public
class ChessNotationBoard
extends
    GameTree
{
    @Override
    public
    void
    setFromNotation(
            BaseGameActivity 	activity,
            String 	p_notation,
            Board   p_auxBoard) 
    {
        clear();
        if (p_notation != null)
        {
            m_current = m_root;
        }
    }

    //class    ChessNotationBoard.
}
