// Stand-in for the ad SDK, which cannot be had here: an ad, of which none is ever loaded.
package com.adsdk.sdk;

public class Ad
{
}
