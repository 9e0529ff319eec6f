/*
 * Feeds the move list view from a NotationGame: each row is one full move holding both players'
 * plies, so row position p covers half-move indexes 2p and 2p+1. getView colours each ply by
 * comparing its index with the game's current half-move, marks plies that have several
 * alternatives with a combo icon, and in analysis mode attaches a MoveClickListener so a tap
 * navigates to that ply.
 */
package dorvebex.games.turnBasedGames.chess;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.core.GameMode;
import dorvebex.games.turnBasedGames.core.NotationGame;
import dorvebex.games.turnBasedGames.core.NotationMove;

import java.util.List;

public class MoveListAdapter extends BaseAdapter implements ListAdapter
{
	ChessActivity m_context;
	private NotationGame m_notationGame;
	private Drawable m_combo;

	public MoveListAdapter(ChessActivity oContext, NotationGame notationGame)
	{
		m_context = oContext;
		m_notationGame = notationGame;
		m_combo = m_context.getResources().getDrawable(R.drawable.combo_moves);
		// setCompoundDrawables draws using the drawable's bounds, so they are fixed once here at
		// the intrinsic size.
		m_combo.setBounds(0, 0, m_combo.getIntrinsicWidth(), m_combo.getIntrinsicHeight());
	}

	@Override
	public int getCount()
	{
		return m_notationGame.moves().size();
	}

	@Override
	public Object getItem(int position) {
		return m_notationGame.moves().get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		NotationMove oMove = (NotationMove)getItem(position);
		// Rows are recycled, so every text, colour and drawable below is set on each call,
		// including clearing the icon on plies without variants.
		if (convertView == null)
		{
			convertView = ((LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.movelist_row, null);
		}
		
		int nColor = Color.BLACK;
		TextView[] oTextViews = { (TextView)convertView.findViewById(R.id.lblMoveNum),
				(TextView)convertView.findViewById(R.id.lblMoveP1), (TextView)convertView.findViewById(R.id.lblMoveP2) };
		oTextViews[0].setText(String.valueOf(position+1)+". ");
		oTextViews[0].setTextColor(Color.BLACK);	// default
		for (int nPlayer=0; nPlayer<2; nPlayer++)
		{
			int nMove = position*2+nPlayer;
			TextView oTextView = oTextViews[nPlayer+1];
			// halfMove equals nMove+1 exactly when this ply is the last one played. Example: row
			// 2, player 1 gives nMove 5, selected when halfMove is 6.
			oTextView.setSelected(m_notationGame.halfMove() == nMove+1); // check which move is current state
			List vAlternatives = oMove.alternatives(nPlayer);
			oTextView.setText(oMove.ply(nPlayer));
			if (vAlternatives != null && vAlternatives.size() > 1)
			{
				try
				{
					oTextView.setCompoundDrawables(m_combo, null, null, null);
				}
				catch(Exception e)
				{
					// If the icon cannot be set, the exception is traced and a " V " text prefix
					// marks the variant instead.
					m_context.traceException(e, false);
					oTextView.setText(" V "+oMove.ply(nPlayer));
				}
			}
			else
			{
				oTextView.setCompoundDrawables(null, null, null, null);
			}
			// define color based on previous move state
			nColor = m_notationGame.halfMove() <= nMove ? Color.BLACK // move not played yet, display with Black color
					: m_notationGame.halfMove() == nMove+1 ? 0xff006644 // current move, display with dark green color
							: 0xff007700 ; // already played move, display with green color
			// Example with halfMove 4: ply 3 is current (dark green), plies 0 to 2 are played
			// (green), plies 4 and up are black.
			oTextView.setTextColor(nColor);
			if (m_context.gameMode() == GameMode.analysis)
			{
				// The listener gets the ply index nMove, not the row position, so navigation
				// targets a single half-move.
				oTextView.setOnClickListener(new MoveClickListener(this, vAlternatives, nMove));	// click goes to this move or one of its variants
			}
		}
		
		return convertView;
	}
}
