// Stand-in for the ad SDK's listener (an ad service, not rebuilt here): the callbacks Field implements.
package com.google.ads;

import com.google.ads.AdRequest.ErrorCode;

public interface AdListener
{
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
