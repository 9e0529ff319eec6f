/*
 * Handles a tap on one ply in the move list. If that ply has more than one alternative, it opens a
 * dialog listing them, whose rows VariantAdapter draws in white and whose taps
 * VariantClickListener handles; otherwise it jumps straight to that half-move through the activity
 * held by the adapter.
 */
package dorvebex.games.turnBasedGames.chess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

class MoveClickListener implements View.OnClickListener {
	final MoveListAdapter adapter;
	private final List alternatives;
	private final int moveIndex;

	MoveClickListener(MoveListAdapter oAdapter, List oAlternatives, int nMoveIndex) {
		adapter = oAdapter; alternatives = oAlternatives; moveIndex = nMoveIndex;
	}

	@Override
	public void onClick(View view) {
		// A null list and a list with a single entry both count as having no variant.
		if (alternatives != null && alternatives.size() > 1) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(adapter.m_context, R.style.ChessDialog));
			dialogBuilder.setTitle("Select Variant");

			ListView listView = new ListView(adapter.m_context);
			String[] vAlternatives = new String[alternatives.size()];
			// toArray fills the presized array; the cast relies on every alternative being a
			// String.
			vAlternatives = (String[])alternatives.toArray(vAlternatives);
			ArrayAdapter viewAdapter = new VariantAdapter(this, adapter.m_context, 
					android.R.layout.simple_list_item_1,  android.R.id.text1, vAlternatives);

			listView.setAdapter(viewAdapter);

			dialogBuilder.setView(listView);
			final Dialog variantDialog = dialogBuilder.create();
			variantDialog.show();	// cancelled on new move finally chosen in this dialog

			// The item listener is attached after show and receives the dialog, so it can cancel
			// it once a variant is chosen.
			listView.setOnItemClickListener(new VariantClickListener(this, moveIndex, variantDialog));
		} else { // no variant: go straight to this move
			adapter.m_context.gotoMove(moveIndex);
		}
	}
}
