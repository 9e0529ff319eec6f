// Stand-in for the ad SDK, which cannot be had here: the callbacks of a banner view.
package com.adsdk.sdk;

public interface AdListener
{
	void adClicked();

	void adClosed(Ad ad, boolean completed);

	void adLoadSucceeded(Ad ad);

	void adShown(Ad ad, boolean succeeded);

	void noAdFound();
}
