package dorvebex.games.turnBasedGames.chess;

import android.app.Dialog;
import android.view.View;

class PromotionClickListener implements View.OnClickListener {

    final ChessBoardView chessActivity;
	private final int[] pieceChoices; private final int choiceIndex; private final Dialog dialog;

    PromotionClickListener(ChessBoardView chessActivity, int[] pieceChoices, int choiceIndex, Dialog dialog) {
        this.chessActivity = chessActivity;
        this.pieceChoices = pieceChoices; this.choiceIndex = choiceIndex; this.dialog = dialog;
    }

    @Override
    public void onClick(View listView) {
        try {
            // The promotion is set before the move is applied. Any failure is traced instead of
            // being thrown back into the click handler.
            chessActivity.getCurrentMove().setPromote(pieceChoices[choiceIndex]);
            dialog.cancel();
            chessActivity.m_gameController.applyMove();
        } catch (Exception e) {
            chessActivity.traceException(e, false, "promotion error");
        }
    }
}
