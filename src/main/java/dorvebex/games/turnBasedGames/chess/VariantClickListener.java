package dorvebex.games.turnBasedGames.chess;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class VariantClickListener implements AdapterView.OnItemClickListener {
	final MoveClickListener owner;
	private final int moveIndex;
	private final Dialog variantDialog;

	VariantClickListener(MoveClickListener owner, int moveIndex, Dialog variantDialog) {
		this.owner = owner;
		this.moveIndex = moveIndex;
		this.variantDialog = variantDialog;
	}

	/** Go to the chosen variant of the move, then close the dialog. */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The list position is used as the variant index. The move is made first, and then the
		// dialog is closed.
		owner.adapter.m_context.gotoMove(moveIndex, position);
		// close dialog select variant
		variantDialog.cancel();
	}
}
