/*
 * Handles every click in the settings dialog. A checkbox writes its checked state to the matching
 * ChessPrefs setting. A board or pieces button stores its index as the new type and re-highlights
 * the buttons. After any click, the current game view is refreshed if there is one.
 */
package dorvebex.games.turnBasedGames.chess;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import dorvebex.games.turnBasedGames.IGameActivity;

class SettingsClickListener
implements 
	View.OnClickListener
{
	final ChessCommon     	common;
	private final Dialog 		 	mDialog;
    private final IGameActivity mActivity;

    SettingsClickListener(
    	ChessCommon 			m, 
    	Dialog 				p_d,
        IGameActivity		    		p_a)
    {
        common = m;
        mDialog = p_d;
        mActivity = p_a;
    }

    @Override
    public
    void
    onClick(View v)
    {
        int i;
        boolean anyChange = false;

        switch (v.getId()) 
        {
        case R.id.cbShowAvailableMoves:
            ChessPrefs.setShowAvailableMoves(((CheckBox)v).isChecked());
            break;
        case R.id.cbShowLastMove:
            ChessPrefs.setShowLastMove(((CheckBox)v).isChecked());
            break;
        case R.id.cbUseSoundFX:
            ChessPrefs.setSoundFX(((CheckBox)v).isChecked());
            break;
        case R.id.cbUseVibration:
            ChessPrefs.setVibration(((CheckBox)v).isChecked());
            break;
        case R.id.cbShowTouched:
            ChessPrefs.setShowTouched(((CheckBox)v).isChecked());
            break;
        case R.id.cbDataCollection:
            ChessPrefs.setUserTracker(((CheckBox)v).isChecked());
            break;
        // Buttons are identified by searching the id arrays, so the array index becomes the stored
        // type. Highlighting is redone without scrolling, because the clicked button is already on
        // screen.
        default:
            for (i = 0; i<ChessCommon.s_vRIDBtnBoardTypes.length; i++)
            {
                if (v.getId() == ChessCommon.s_vRIDBtnBoardTypes[i])
                {
                    ChessPrefs.setBoardType((byte)i);
                    common.setBoardPiecesTypeButtons(mDialog,false);
                    anyChange = true;
                }
            }
            for (i = 0; i<ChessCommon.s_vRIDBtnPiecesTypes.length; i++)
            {
                if (v.getId() == ChessCommon.s_vRIDBtnPiecesTypes[i])
                {
                    ChessPrefs.setPiecesType((byte)i);
                    common.setBoardPiecesTypeButtons(mDialog,false);
                    anyChange = true;
                }
            }
            break;
        }
        // anyChange tells refreshView whether a board or pieces type was chosen. Checkbox clicks
        // refresh with false.
        if (mActivity.gameView() != null)
        	mActivity.gameView().refreshView(anyChange);
    }
}
