// Stand-in for the ad SDK, which cannot be had here: a banner view that loads and shows
// nothing; once attached to a window it tells its listener that no ad was found.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.view.View;

import com.adsdk.sdk.AdListener;

public class AdView extends View
{
	private AdListener listener;

	public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation, boolean animation)
	{
		super(context);
	}

	public void setAdspaceWidth(int width)
	{
	}

	public void setAdspaceHeight(int height)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
					listener.noAdFound();
			}
		});
	}
}
