/*
 * Handles the choice of a promotion piece: the tapped option's value from pieceChoices is stored
 * as the current move's promotion, the choice dialog is cancelled, and the game controller then
 * applies the move.
 */
package dorvebex.games.turnBasedGames.chess;

import android.app.Dialog;
import android.view.View;

class PromotionClickListener implements View.OnClickListener {

    final ChessBoardView boardView;
	private final int[] pieceChoices; private final int choiceIndex; private final Dialog dialog;

    PromotionClickListener(ChessBoardView boardView, int[] pieceChoices, int choiceIndex, Dialog dialog) {
        this.boardView = boardView;
        this.pieceChoices = pieceChoices; this.choiceIndex = choiceIndex; this.dialog = dialog;
    }

    @Override
    public void onClick(View listView) {
        try {
            // The promotion is stored on the move before applyMove runs; any failure is traced
            // under a "promotion error" label rather than propagated.
            boardView.getCurrentMove().setPromote(pieceChoices[choiceIndex]);
            dialog.cancel();
            boardView.m_gameController.applyMove();
        } catch (Exception e) {
            boardView.traceException(e, false, "promotion error");
        }
    }
}
