/*
 * Lists the variant strings for the variant dialog, reusing ArrayAdapter's row building and only
 * forcing each row's text to white.
 */
package dorvebex.games.turnBasedGames.chess;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class VariantAdapter extends ArrayAdapter {
	final MoveClickListener owner;

	VariantAdapter(MoveClickListener owner, Context context, int textViewResourceId,
												int textViewId, String[] vAlternatives) {
		super(context, textViewResourceId, textViewId, vAlternatives);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or recycles the row and binds the string; the colour is set on
		// every call so recycled rows stay white.
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView)view.findViewById(android.R.id.text1);
		textView.setTextColor(Color.WHITE);
		return view;
	}
}
