/*
 * Builds the ad banner once its host layout can be measured. run picks a banner size in
 * density-independent pixels, creates the ad view, registers the shared ChessCommon as its
 * listener and adds the view to the layout. The size is kept in the static ChessCommon.s_adsSize,
 * which noAdFound shrinks after a failed request, so the next run asks for the smaller size.
 */
package dorvebex.games.turnBasedGames.chess;

import android.graphics.Point;
import android.widget.RelativeLayout;

import com.adsdk.sdk.banner.AdView;

import dorvebex.games.turnBasedGames.ui.BaseGameActivity;

class AdLayoutRunnable implements Runnable 
{
	final ChessCommon 		common;
	private final BaseGameActivity             mActivity;
	private final RelativeLayout        mLayout;

	AdLayoutRunnable(
		    ChessCommon m,
            RelativeLayout l,
            BaseGameActivity a)
    {
		common = m;
        mLayout = l;
        mActivity = a;
    }

	@Override 
	public 
	void 
	run() 
	{
        try 
        {
        	
           	final float d = mActivity.getResources().getDisplayMetrics().density;
           	int x, y;
            // A stored size is reused only when both sides are positive. The 0x0 that noAdFound
            // sets after its last step sends the code back to measuring the layout.
            if ((ChessCommon.s_adsSize != null) && (ChessCommon.s_adsSize.x > 0)  && (ChessCommon.s_adsSize.y > 0))
            {
            	x = ChessCommon.s_adsSize.x;
            	y = ChessCommon.s_adsSize.y;
            }
            else
            {
	            // Dividing the pixel size by the screen density gives dp: a 960x100 px layout at
	            // density 2.0 yields 480x50, which is also stored for later runs.
	            x = (int)(mLayout.getWidth()  / d);
	            y = (int)(mLayout.getHeight() / d);
	            if (ChessCommon.s_adsSize == null)
	            	ChessCommon.s_adsSize = new Point(x,y);
	            else
	            	ChessCommon.s_adsSize.set(x, y);
            }
            String publisherId = mActivity.getString(R.string.mobfox_id);
            common.mAdView = new AdView(mActivity, "http://my.mobfox.com/request.php", publisherId, true, true);
            common.mAdView.setAdspaceWidth(x);
            common.mAdView.setAdspaceHeight(y);
            common.mAdView.setAdListener(common);
            mLayout.addView(common.mAdView);
        } 
        catch (Exception e) 
        {
            // Undo a half-finished setup so that common.mAdView never refers to a view missing
            // from the layout, because onStart removes that reference before posting a new banner.
            if (common.mAdView != null)
            {
            	if (mLayout != null)
            	{
            		try
            		{
		            	mLayout.removeView(common.mAdView);
            		}
            		catch (Throwable t)
            		{
            		}
            	}
                common.mAdView = null;
            }
            mActivity.traceException(e, false, "Ads initialization error");
        }
	}
	
	
}
