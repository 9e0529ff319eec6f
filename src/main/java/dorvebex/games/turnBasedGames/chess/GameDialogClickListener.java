package dorvebex.games.turnBasedGames.chess;

import android.content.DialogInterface;

import dorvebex.games.turnBasedGames.chess.db.SavedGame;

class GameDialogClickListener implements DialogInterface.OnClickListener
{
    final GameListClickListener	handler;
    
    private final SavedGame item;
    GameDialogClickListener(GameListClickListener handler, SavedGame item)
    {
        super();
        this.handler = handler;
        this.item = item;
    }

    /**
     * Every button closes the details dialog first. Open and delete then act on the chosen item
     * through the list listener, which also closes the list dialog. Open saves the current game
     * first, because loadGame overwrites its id.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.cancel();
                handler.game.updateGameInDB();
                handler.loadGame(item);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                handler.deleteGame(item);
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                // Close only dismisses the dialog.
                dialog.cancel();
            default:
                break;
        }
    }
}
