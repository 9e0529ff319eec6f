/*
 * Runs when the settings dialog appears and redoes the board and pieces highlighting with
 * scrolling, now that the buttons and scrollers have been laid out and report real widths.
 */
package dorvebex.games.turnBasedGames.chess;

import android.app.Dialog;
import android.content.DialogInterface;

class DialogShowListener
implements DialogInterface.OnShowListener
{
	final ChessCommon 	common;
    private final Dialog 	mDialog;

	DialogShowListener(
			ChessCommon c, 
			Dialog d)
	{
		common = c;
		mDialog = d;
	}
	
	@Override
	public void onShow(DialogInterface dialog) 
	{           
		common.setBoardPiecesTypeButtons(mDialog, true);
	}
}
