// Stand-in for the ad SDK's banner sizes (an ad service, not rebuilt here): the two Field picks from.
package com.google.ads;

public enum AdSize
{
	BANNER,
	IAB_BANNER
}
