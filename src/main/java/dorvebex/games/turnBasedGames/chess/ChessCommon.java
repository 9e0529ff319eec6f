/*
 * Supplies the chess behaviour of the shared game framework through one lazily created instance:
 * which activity classes to launch, the options menu and its handlers, the settings dialog, piece
 * bitmap loading, preference loading and saving across the activity lifecycle, and the ad banner.
 * onStart posts an AdLayoutRunnable that creates the banner and registers this object as its
 * listener, and noAdFound then lowers the static size the next run requests. The settings dialog
 * relies on SettingsClickListener, which writes choices into ChessPrefs, and on
 * DialogShowListener, which repeats the selection highlighting and scrolling once the dialog is on
 * screen.
 */
package dorvebex.games.turnBasedGames.chess;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.adsdk.sdk.Ad;
import com.adsdk.sdk.AdListener;
import com.adsdk.sdk.banner.AdView;

import dorvebex.graphics.BitmapUtils;
import dorvebex.games.turnBasedGames.ui.BaseGameActivity;
import dorvebex.games.turnBasedGames.activities.ChessActivity;
import dorvebex.games.turnBasedGames.activities.MainMenuActivity;
import dorvebex.games.turnBasedGames.ui.GameCommon;
import dorvebex.games.turnBasedGames.IGameActivity;
import dorvebex.games.turnBasedGames.Market;
import dorvebex.games.turnBasedGames.core.GameMode;

public class ChessCommon
extends 
	GameCommon
implements 
    AdListener
{
    /**
     * Created on first call to instance() and reused afterwards.
     */
    static ChessCommon s_instance = null;
    /**
     * Ids for menu items added in code. They are negative so they cannot clash with generated
     * resource ids, which are positive and handled in the same switch.
     */
    final static int SWAP_SIDES  = -2;
    final static int PLAY_POSITION  = -3;
    final static int ANALYZE  = -1;
    /**
     * The position of an id in these arrays is the board or pieces type value stored in
     * ChessPrefs, both when highlighting and when handling a click.
     */
    final static int[] s_vRIDBtnBoardTypes = new int[]{R.id.btn_boardType00,R.id.btn_boardType01,R.id.btn_boardType02,R.id.btn_boardType03};
    final static int[] s_vRIDBtnPiecesTypes = new int[]{R.id.btn_piecesType00,R.id.btn_piecesType01};
    /**
     * Ad size in dp for the next banner request. A 0x0 value means the layout's own size is
     * measured instead.
     */
    static Point s_adsSize = new Point(0,0);
    /**
     * Current banner, set by AdLayoutRunnable and cleared when setup fails or when onStart
     * replaces it.
     */
    AdView mAdView = null;

    public static ChessCommon instance()
    {
        if (s_instance == null)
            s_instance = new ChessCommon();
        return s_instance;
    }

    protected
    ChessCommon()
    {
        // Only the main, single-player and game screens get classes; the null entries leave those
        // modes without a screen.
        m_ActivityMain = ChessActivityMain.class; 
        m_Activity1Player = ChessActivity1P.class;
        m_Activity1PlayerFromPos = null;
        m_Activity2Players =  null;
        m_Activity2PlayersBT =  null;
        m_ActivityGame = ChessActivityGame.class;
    }

    // Preview image for a pieces set: the black king with the white knight drawn over it
    private
    Bitmap
    drawPiecesBmp(
    	BaseGameActivity a,
    	int piecesType,
    	int p_size)
    {
    	// Indices follow the getPiecesBmp order: white p,r,n,b,q,k at 0-5 and black at 6-11. For a
    	// 64 px preview the pieces are 48 px, the king is drawn at (1,1) and the knight at
    	// (15,15), so they overlap and both stay inside the square.
    	float offset = p_size / 64.0F;
    	Bitmap[] pieces = getPiecesBmp(a, piecesType, p_size * 3 / 4);
    	Bitmap result = Bitmap.createBitmap(p_size, p_size, Bitmap.Config.ARGB_8888);
    	if (pieces != null)
    	{
    		Canvas canvas = new Canvas(result);
    		if (pieces[11] != null)
    			canvas.drawBitmap(pieces[11], offset, offset, null);
    		if (pieces[2] != null)
    			canvas.drawBitmap(pieces[2], p_size / 4 - offset, p_size / 4 - offset, null);
    	}
    	return result;
    }
    
    protected
    String 
    getStringRules()
    {
        return null;
    }
	
    @Override
    public void 
    adClicked() 
    {
		Log.v("Ads","adClicked");
	}

	@Override
	public void 
	adClosed(Ad arg0, boolean arg1) 
	{
		Log.v("Ads","adClosed");
	}

	@Override
	public void 
	adLoadSucceeded(Ad arg0) 
	{
		Log.v("Ads","adLoadSucceeded " + s_adsSize.x + " " + s_adsSize.y);
	}

	@Override
	public void 
	adShown(Ad arg0, boolean arg1) 
	{
		Log.v("Ads","adShown");
	}

	@Override
	public void 
	noAdFound() 
	{
		Log.v("Ads","noAdFound " + s_adsSize.x + " " + s_adsSize.y);
		// Each failed request lowers the size by one step: 728x90 becomes 320x50, then 300x50,
		// then 0x0. After that AdLayoutRunnable measures the layout again.
		if ((s_adsSize.x > 300) || (s_adsSize.y > 50))
		{
			if (s_adsSize.x > 320)
				s_adsSize.x = 320;
			else
			if (s_adsSize.x > 300)
				s_adsSize.x = 300;
			if (s_adsSize.y > 50)
				s_adsSize.y = 50;
		}
		else
			s_adsSize.set(0,0);
		Log.v("Ads","noAdFound, next time sizes: " + s_adsSize.x + " " + s_adsSize.y);
	}
    
    @Override
    public void 
    onStart(BaseGameActivity activity) 
    {
        RelativeLayout layout = null;
    	try
    	{
            layout = (RelativeLayout)activity.findViewById(R.id.adsLayout); 
            if (layout != null)
            {
	            // Remove a banner left from an earlier start before posting a new one, so the
	            // layout holds at most one.
	            if (mAdView != null)
	            {
	                layout.removeView(mAdView);
	                mAdView = null;
	            }
	            // Posted rather than run directly, so the layout's width and height are read from
	            // the UI message queue after this method has returned.
	            layout.post(new AdLayoutRunnable(this, layout, activity));
            }
            else
                Log.e("ChessCommon onCreate", "Cannot find ads layout");
    	}
    	catch (Exception e)
    	{
            if (mAdView != null)
            {
            	if (layout != null)
            	{
            		try
            		{
		            	layout.removeView(mAdView);
            		}
            		catch (Throwable t)
            		{
            		}
            	}
                mAdView = null;
            }
    		activity.traceException(e, false, "Ads initialization error");
    	}
    }
    
    @Override
    public boolean 
    onCreateOptionsMenu(Menu menu, IGameActivity activity) 
    {
        MenuInflater inflater = ((Activity) activity).getMenuInflater();
        if (activity.getMarket() == Market.google)
            inflater.inflate(R.menu.menu_googlemarket, menu);
        else
            inflater.inflate(R.menu.menu, menu);
        // The analysis-only items are added in code, not from the menu resource, and only while
        // the chess screen is in analysis mode.
        if ((!(activity instanceof MainMenuActivity)) && (activity instanceof ChessActivity))
        {
	        if (((ChessActivity)activity).gameMode() == GameMode.analysis)
	        {
	                menu.add(0, SWAP_SIDES, 3, R.string.swapSides);
	                menu.add(0, PLAY_POSITION, 3, R.string.playPosition);
	        }
        }
        return true;
    }        
    
    @Override 
    public 
    boolean 
    onOptionsItemSelected(MenuItem item, IGameActivity activity) 
    {
        switch (item.getItemId()) 
        {
        // The three ids added in code end by returning false even after acting; the resource items
        // return true.
        case PLAY_POSITION:
        	if (activity instanceof ChessActivity)
        	{	
		        if (((ChessActivity)activity).gameMode() == GameMode.analysis)
		        	((ChessActivity)activity).startActivity_1PlayerModeFromPosition();
        	}
            break;
        case SWAP_SIDES:
        	if (activity instanceof ChessActivity)
        	{	
		        if (((ChessActivity)activity).gameMode() == GameMode.analysis)
		        	((ChessActivity)activity).swapSides(null);
        	}
            break;
        case ANALYZE:
        	if (activity instanceof MainMenuActivity)
        		((MainMenuActivity)activity).startActivity_analyze(null);
            break;
        case R.id.settings:
            settingsDialog(activity);
            return true;    
        case R.id.rateThisApp:
            try
            {
            	// Opens the store page for this app's own package name.
            	launchMarket("market://details?id=" + ((Activity)activity).getApplicationContext().getPackageName(), (BaseGameActivity)activity);
            }
            catch (Exception e)
            {
                activity.traceException(e, false);
            }
            return true;
        case R.id.dorvebexApps:
        	launchMarket("market://search?q=pub:Boardworks.example", (BaseGameActivity)activity);
            return true;
        }
        return false;        
    }

    void
    launchMarket(String p_uri, BaseGameActivity a)
    {
        try
        {
        	// If the viewer cannot be started, for example because no app handles the URI, the
        	// error goes to traceException and does not propagate.
        	Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(p_uri));
        	a.startActivity(i);
        }
        catch (Exception e)
        {
            a.traceException(e, false);
        }
    }

    public 
    Bitmap[] 
    getPiecesBmp(
    	BaseGameActivity a,
    	int piecesType,
    	int p_cellSize) 
	{
    	Bitmap[] result = new Bitmap[12];
		int i;
		// Resource names take the form cp<type>_<side>_<piece>, for example "cp1_b_k" for type 1's
		// black king. The 12 slots fill white first, and any exception discards the whole array
		// and returns null.
		String sPiecesType = "cp" + String.valueOf(piecesType);
		try
		{
			String faces[] = {"w","b"};
			String pieces[] = {"p","r","n","b","q","k"};
			int iPiece = 0;
			for (i=0; i<faces.length; i++)
			{
				String sPrefix = sPiecesType + "_"+ faces[i] + "_";
				for (int j=0; j<pieces.length; j++)
				{
					String name = sPrefix + pieces[j]; 
					result[iPiece++] = loadSinglePiece(a,name,p_cellSize);
				}
			}
		}
		catch (Exception e)
		{
			result = null;
		}
		return result;
	}

    
	Bitmap 
	loadSinglePiece(BaseGameActivity a, String name, int p_cellSize) 
	{
        // Finds the drawable by name in this app's package, then decodes it sampled to the
        // requested cell size.
        int resId = a.getResources().getIdentifier(name, "drawable", a.getPackageName());
		return
			BitmapUtils.decodeSampledBitmapFromResource(
				a.getResources(),
				resId,
				p_cellSize,
				p_cellSize,
				true);
	}

	protected 
    void        
    settingsDialog(
    	IGameActivity activity) 
    {
        int i; 
        Dialog dialog = new Dialog((Context)activity, R.style.ChessDialog); 
        dialog.setContentView(R.layout.dialog_option);
        dialog.setCancelable(true);
        dialog.setTitle(R.string.settings);
        SettingsClickListener scl = new SettingsClickListener(this,dialog,activity);
        // Each checkbox starts from the stored preference. All controls share one listener, which
        // tells them apart by view id.
        CheckBox cb = (CheckBox)dialog.findViewById(R.id.cbShowAvailableMoves);
        cb.setChecked(ChessPrefs.isShowAvailableMoves());
        cb.setOnClickListener(scl);
        cb = (CheckBox)dialog.findViewById(R.id.cbShowLastMove);
        cb.setChecked(ChessPrefs.isShowLastMove());
        cb.setOnClickListener(scl);
        cb = (CheckBox)dialog.findViewById(R.id.cbUseSoundFX);
        cb.setChecked(ChessPrefs.isSoundFX());
        cb.setOnClickListener(scl);
        cb = (CheckBox)dialog.findViewById(R.id.cbUseVibration);
        cb.setChecked(ChessPrefs.isVibration());
        cb.setOnClickListener(scl);
        cb = (CheckBox)dialog.findViewById(R.id.cbShowTouched);
        cb.setChecked(ChessPrefs.isShowTouched());
        cb.setOnClickListener(scl);
        // Highlights the current board and pieces choices now. Before the dialog is shown its
        // views are not laid out and report zero widths, so updateAfterShow repeats the scrolling
        // once the dialog is displayed.
        setBoardPiecesTypeButtons(dialog, true);
        for (i = 0; i<s_vRIDBtnBoardTypes.length; i++)
        {
            ImageButton ib = (ImageButton)dialog.findViewById(s_vRIDBtnBoardTypes[i]);
            ib.setOnClickListener(scl);
        }
        for (i = 0; i<s_vRIDBtnPiecesTypes.length; i++)
        {
            ImageButton ib = (ImageButton)dialog.findViewById(s_vRIDBtnPiecesTypes[i]);
            ViewGroup.LayoutParams lp = ib.getLayoutParams();
            // The preview size follows the button's layout width, or 60 when the button has no
            // layout parameters.
            ib.setImageBitmap(drawPiecesBmp((BaseGameActivity)activity,i,lp != null ? lp.width : 60));
            ib.setOnClickListener(scl);
        }
        cb = (CheckBox)dialog.findViewById(R.id.cbDataCollection);
        cb.setChecked(ChessPrefs.isUserTracker());
        cb.setOnClickListener(scl);
        updateAfterShow(dialog);
        dialog.show();
  }

	@TargetApi(Build.VERSION_CODES.FROYO)
	void
	updateAfterShow(Dialog dialog)
	{
        // OnShowListener exists only from API 8, so older systems keep only the highlighting done
        // before show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        	dialog.setOnShowListener(new DialogShowListener(this,dialog));
	}
    
    protected
    void
    setBoardPiecesTypeButtons(
	    Dialog 		dialog,
    	boolean 	scroll)
	{
    	// Pass 0 handles the board buttons and the boards scroller; pass 1 handles the pieces
    	// buttons and their scroller.
    	for (int j = 0; j < 2; j++)
    	{
    		int[] vIds = (j == 0 ? s_vRIDBtnBoardTypes : s_vRIDBtnPiecesTypes);
	        byte type = (byte)(j == 0 ? ChessPrefs.getBoardType() : ChessPrefs.getPiecesType());
	        for (int i = 0; i<vIds.length; i++)
	        {
	            View iv = dialog.findViewById(vIds[i]);
	            // Only the button whose index equals the stored type turns red; every other button
	            // gets the translucent colour.
	            if (type == i)
	            {
	                iv.setBackgroundColor(Color.RED);
	                if (scroll)
	                {
	                    HorizontalScrollView hsv = (HorizontalScrollView)dialog.findViewById((j == 0 ? R.id.hsvBoards : R.id.hsvPieces));
	                    int iLeft = iv.getLeft();
	                    int iWidth = hsv.getWidth();
	                    // Centres the selected button in the scroller. With left 200, right 300
	                    // and a scroller 240 wide, (500-240)/2 = 130, so the visible span 130-370
	                    // is centred on 250.
	                    int iPos = (iv.getRight() + iLeft - iWidth) / 2;
	                    hsv.scrollTo(iPos, 0);
	                }
	            }
	            else
	                iv.setBackgroundColor(0x66AABBAA);
	        }
    	}
	}
	
	@Override
	public 
	void 
	showRules(BaseGameActivity activity) 
	{
	}
	
    @Override
    public 
    void        
    onResume(BaseGameActivity activity) 
    {
        // Restores the stored settings the first time, before any screen reads them.
        ChessPrefs.instance(activity);
    }

    @Override
    public 
    void        
    onPause(BaseGameActivity activity) 
    {
        // Writes the settings back each time any game activity pauses.
        ChessPrefs.instance(activity).savePreferences();
    }

    @Override
    public 
    void        
    onDestroy(BaseGameActivity activity) 
    {
    }

    @Override
    public
    int
    getAlertDialogStyle()
    {
        return R.style.AlertDialogCustom;
    }

    //class ChessCommon.
}
