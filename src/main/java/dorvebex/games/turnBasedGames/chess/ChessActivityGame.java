/*
 * Chess game screen. It gives the shared chess activity base its layout ids, engine, board view,
 * clocks, move list and asset copier, and it keeps games in a GameDatabase. createGameView picks a
 * controller by game mode, and one ChessBoard is shared by that controller and the view. A game's
 * row is first inserted with no notation, then updated with the view's notation, or deleted when
 * there is none. openFile lists saved games in a dialog whose clicks go to GameListClickListener,
 * which writes straight into this activity's id, names, bars and view.
 */
package dorvebex.games.turnBasedGames.chess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import dorvebex.games.turnBasedGames.BasePrefs;
import dorvebex.games.turnBasedGames.GameEngine;
import dorvebex.games.turnBasedGames.GameHost;
import dorvebex.games.turnBasedGames.activities.AssetsPreparer;
import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.chess.db.GameDatabase;
import dorvebex.games.turnBasedGames.chess.db.SavedGame;
import dorvebex.games.turnBasedGames.chess.db.SavedGamesAdapter;
import dorvebex.games.turnBasedGames.core.BoardGameView;
import dorvebex.games.turnBasedGames.core.ClockBase;
import dorvebex.games.turnBasedGames.core.ClockType;
import dorvebex.games.turnBasedGames.core.GameController;
import dorvebex.games.turnBasedGames.core.NotationGame;

import java.util.Date;
import java.util.List;

// ///////////////////////////////////////////////////////////////////////////////
// ///
// /// ChessActivityGame
// ///
// ///////////////////////////////////////////////////////////////////////////////
public class ChessActivityGame extends ChessActivity implements GameHost
{
	@Override
	protected int getRootLayoutResId() {return R.id.rootLayout;}
	
	@Override
	protected int[] buttonResIds()
	{
		return new int[]{
				R.id.btnUndo,
				R.id.btnResign,
				R.id.btnOfferDraw,
				R.id.tbtnAnalyze,
				R.id.btnOpen,
				R.id.btnPrevMove,
				R.id.btnNextMove
		};
	}
	@Override
	protected int getBoardResIds() { return R.id.board_holder; }
	@Override
	protected int[] getBarResIds()
	{
		// Any orientation other than landscape, including an undefined one, counts as portrait; in
		// landscape the two side holders are given as 0.
		boolean portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
		return portrait?new int[]{R.id.bar_left_holder, R.id.bar_right_holder, R.id.bar_top_holder, R.id.bar_bottom_holder}:new int[]{0, 0, R.id.bar_top_holder, R.id.bar_bottom_holder};
	}
	@Override
	protected int getTotGameResIds()
	{
		return R.id.game;
	}
	@Override
	protected int[] getLoadingResIds()
	{
		return null;
	}

	
	@Override
	protected int moveListResId() { return R.id.moveList; }
	
    @Override
    protected int resBoardHolder() {return R.id.board_holder;}
	@Override
	protected int analysedScoreResId() { return R.id.tvAnalysedScore; }
	@Override
	protected int analysedMoveResId() { return R.id.tvAnalysedMove; }
    
	@Override
	protected float scoreScale() {return 0.01f;}
	
	@Override
	protected String traceEventMsg()
	{
		return "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, R.layout.activity_game, ChessCommon.instance());
	}
	
	@Override
	protected BoardGameView createGameView(GameEngine engine, Bundle savedInstanceState)
	{
		ChessBoard board = new ChessBoard();
		
		GameController controller;
		// The mode decides the controller; all four get the same engine and board, and only the
		// single-player and bluetooth ones also take who moves first.
		switch(m_eGameMode)
		{
			case singlePlayer:
				// The stored time per move is multiplied by 1000, so a preference of 30 reaches
				// the controller as 30000.
				controller = new ChessNoPassGame(engine, board, BasePrefs.getTimeXMove() * 1000, m_bHumanBegin);
				break;
			case twoPlayers:
				controller = new ChessNoPassMatch(engine, board);
				break;
			case bluetooth:
				controller = new ChessNoPassTimedGame(engine, board, m_bHumanBegin, m_connManager_BT);
				break;
			case analysis:
				controller = new ChessNoPassSession(engine, board);
				break;
			default:
				// An unknown mode is traced without exiting and yields a null view instead of a
				// board.
				traceException(new Exception(), false, "createGameView - game mode " + m_eGameMode.toString() + "unavailable");
				return null;
		}
		
		// Passing the same board instance lets the view draw exactly the position the controller
		// changes.
		return new ChessBoardView(this, this, controller, board, savedInstanceState);
	}
	
	@Override
	protected GameEngine createEngine()
	{
		// The level read from ChessPrefs is clamped to 0..100 by ChessEngine.setLevel, and the
		// app's files directory is given as the book path.
		return new ChessEngine(ChessPrefs.getLevel(), getFilesDir().getAbsolutePath());
	}
	
	@Override
	protected ListAdapter createMoveListAdapter(NotationGame notation)
	{
		return new MoveListAdapter(this,  notation);
	}

	@Override
	protected long createGameInDB()
	{
		GameDatabase db = new GameDatabase(this);
		// The row starts with both player names, a null notation, 0L and the current date; the id
		// returned by insert is the method's result.
		return db.insert(m_names[0], m_names[1], null, 0L, new Date());
	}

	@Override
	public boolean updateGameInDB()
	{
		try
		{
			GameDatabase db = new GameDatabase(this);
			// Without a view there is no notation, so the row is deleted rather than left with
			// stale content.
			String notation = m_gameView != null ? m_gameView.notation():null;
			if(notation != null)
				db.update(m_idGame, m_names[0], m_names[1], notation, 0L);
			else
				db.delete(m_idGame);

			// Both update and delete count as success; any exception is traced without exiting and
			// turns the result into false.
			return true;
		}
		catch(Exception e)
		{
			traceException(e, false, "cannot update the game in DB");
		}
		
		return false;
	}

	@Override
	protected ClockBase createPlayerBar(String name, int hourGlassId, ClockType clockType)
	{
		return new ClockView(this, name, hourGlassId, clockType);
	}
	
	@Override
	protected AssetsPreparer createPrepareAssets()
	{
		return new ChessAssetCopier(this);
	}
	
	@Override
	public String[] getPlayersNames()
	{
		return m_names;
	}

	@Override
	public void setEndedGame()
	{
	}

	@Override
	public String getEndGameGenericTitle()
	{
		return getString(R.string.endgameGenericTitle);
	}
	
	@Override
	public String getStringDraw()
	{
		return getString(R.string.draw);
	}
	
	@Override
	public String getEndGameDrawTitle()
	{
		return getString(R.string.endgameDraw);
	}
	@Override
	public String getEndGamePlayerWinTitle()
	{
		return getString(R.string.endgamePlayerWin);
	}
	@Override
	public String getEndGamePlayerLoseTitle()
	{
		return getString(R.string.endgamePlayerLose);
	}
	@Override
	public String getGoBackToGameString()
	{
		return getString(R.string.goBackToGame);
	}
	@Override
	public String getRestartString()
	{
		return getString(R.string.restart);
	}
	@Override
	public String getExitString()
	{
		return getString(R.string.exit);
	}
	@Override
	public String getPlayerWinIn2PlayerModeString()
	{
		return getString(R.string.endgamePlayerWinInformation);
	}
	@Override
	public String getPlayerLoseWithComputerString()
	{
		// The "with computer" texts reuse the same resources as the lose and win titles above.
		return getString(R.string.endgamePlayerLose);
	}
	@Override
	public String getPlayerWinWithComputerString()
	{
		return getString(R.string.endgamePlayerWin);
	}

	@Override
	protected void openFile(View view)
	{
		GameDatabase db = new GameDatabase(this);
		List<SavedGame> list = db.getTopList(this, 0, 0L);

		// Both branches build the dialog with the ChessDialog theme and the same title.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ChessDialog));
		builder.setTitle(R.string.selectGame);
		Dialog dialog;
		// A null or empty list shows two white text lines and has no click handling, so the dialog
		// only informs.
		if(list == null || list.size() <= 0)
		{
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);

			int[] textIds = {R.string.noGamePresent, R.string.automaticallySavedGames};
			for(int i = 0; i < textIds.length; i++)
			{
				TextView tv = new TextView(this);
				tv.setTextColor(Color.WHITE);
				tv.setText(textIds[i]);
				root.addView(tv);
			}

			builder.setView(root);
			dialog = builder.create();
		}
		else
		{
			ListView listView = new ListView(this);
			listView.setAdapter(new SavedGamesAdapter(this, list));
			builder.setView(listView);
			dialog = builder.create();
			// The listener is created after builder.create(), because it needs the dialog in order
			// to cancel it when a game is loaded or deleted.
			GameListClickListener listener = new GameListClickListener(this, dialog);
			listView.setOnItemClickListener(listener);
			listView.setOnItemLongClickListener(listener);
		}

		dialog.show();
	}
}
