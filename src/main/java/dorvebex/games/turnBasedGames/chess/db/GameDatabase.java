package dorvebex.games.turnBasedGames.chess.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The saved games, in the table games of an SQLite database. Each call opens the database and
 * closes it again.
 */
public class GameDatabase extends SQLiteOpenHelper
{
	static final String DB_NAME = "games.db";
	static final int DB_VERSION = 1;
	static final String TABLE = "games";
	static final String ID = "_id";
	static final String PLAYER1 = "player1";
	static final String PLAYER2 = "player2";
	static final String NOTATION = "notation";
	static final String TIME = "time";
	static final String DATE = "date";	// epoch milliseconds

	public GameDatabase(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE " + TABLE + " ("
			+ ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ PLAYER1 + " TEXT, "
			+ PLAYER2 + " TEXT, "
			+ NOTATION + " TEXT, "
			+ TIME + " INTEGER, "
			+ DATE + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	private static ContentValues values(String player1, String player2, String notation, long time)
	{
		ContentValues values = new ContentValues();
		values.put(PLAYER1, player1);
		values.put(PLAYER2, player2);
		values.put(NOTATION, notation);
		values.put(TIME, time);
		return values;
	}

	/**
	 * @return the id of the new row, -1 on failure.
	 */
	public long insert(String player1, String player2, String notation, long time, Date date)
	{
		ContentValues values = values(player1, player2, notation, time);
		if (date != null)
			values.put(DATE, date.getTime());
		else
			values.putNull(DATE);
		try
		{
			return getWritableDatabase().insert(TABLE, null, values);
		}
		finally
		{
			close();
		}
	}

	/**
	 * Sets the players, notation and time of the game id; its date stays.
	 */
	public void update(long id, String player1, String player2, String notation, long time)
	{
		ContentValues values = values(player1, player2, notation, time);
		try
		{
			getWritableDatabase().update(TABLE, values, ID + " = ?", new String[] { String.valueOf(id) });
		}
		finally
		{
			close();
		}
	}

	public void delete(long id)
	{
		try
		{
			getWritableDatabase().delete(TABLE, ID + " = ?", new String[] { String.valueOf(id) });
		}
		finally
		{
			close();
		}
	}

	/**
	 * @param limit at most this many games, 0 for all
	 * @param since only games whose date is at or after this time (epoch ms), 0 for all
	 * @return the games that have moves (a game just started has none yet), newest first
	 */
	public List<SavedGame> getTopList(Context context, int limit, long since)
	{
		List<SavedGame> list = new ArrayList<SavedGame>();
		String selection = NOTATION + " IS NOT NULL AND " + DATE + " >= ?";
		String[] selectionArgs = new String[] { String.valueOf(since) };
		Cursor cursor = null;
		try
		{
			cursor = getReadableDatabase().query(TABLE,
				new String[] { ID, PLAYER1, PLAYER2, NOTATION, DATE },
				selection, selectionArgs, null, null,
				DATE + " DESC, " + ID + " DESC",
				limit > 0 ? String.valueOf(limit) : null);
			while (cursor.moveToNext())
			{
				SavedGame game = new SavedGame();
				game.id = cursor.getLong(0);
				game.player1 = cursor.getString(1);
				game.player2 = cursor.getString(2);
				game.notation = cursor.getString(3);
				game.date = cursor.isNull(4) ? null : new Date(cursor.getLong(4));
				list.add(game);
			}
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			close();
		}
		return list;
	}
}
