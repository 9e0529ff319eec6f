// Stand-in for the analytics SDK, which cannot be had here: it keeps the opt-out flag and
// sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics
{
	private static GoogleAnalytics s_instance;
	private boolean m_bAppOptOut;

	private GoogleAnalytics()
	{
	}

	public static synchronized GoogleAnalytics getInstance(Context context)
	{
		if (s_instance == null)
			s_instance = new GoogleAnalytics();
		return s_instance;
	}

	public void setAppOptOut(boolean optOut)
	{
		m_bAppOptOut = optOut;
	}
}
