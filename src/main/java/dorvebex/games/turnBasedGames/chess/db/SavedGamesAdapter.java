/*
 * Feeds a list view from SavedGame rows, such as GameDatabase.getTopList builds. Each row reuses
 * the recycled view or inflates the platform's two-line list item, and each item id is the game's
 * database id.
 */
package dorvebex.games.turnBasedGames.chess.db;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

/**
 * Rows of the saved games list: "player1 - player2" over the date, in white for a dark dialog.
 */
public class SavedGamesAdapter extends BaseAdapter
{
	private final Context m_context;
	private final List<SavedGame> m_games;

	public SavedGamesAdapter(Context context, List<SavedGame> games)
	{
		m_context = context;
		m_games = games;
	}

	@Override
	public int getCount()
	{
		// A null list shows as empty.
		return m_games == null ? 0 : m_games.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_games.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row's _id, not its position, so a chosen item names the saved game itself.
		return m_games.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		if (row == null)
			row = LayoutInflater.from(m_context).inflate(android.R.layout.simple_list_item_2, parent, false);
		SavedGame game = m_games.get(position);
		TextView text1 = (TextView) row.findViewById(android.R.id.text1);
		TextView text2 = (TextView) row.findViewById(android.R.id.text2);
		text1.setText(game.player1 + " - " + game.player2);
		// A game saved without a date gets a blank second line; otherwise the date shows in the
		// default locale's short date-and-time form.
		text2.setText(game.date != null ? DateFormat.getInstance().format(game.date) : "");
		text1.setTextColor(Color.WHITE);
		text2.setTextColor(Color.WHITE);
		return row;
	}
}
