// Stand-in for the ad SDK's banner view (an ad service, not rebuilt here): an empty view that
// serves no ad, with only the members Field calls.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements Ad
{
	public AdView(Activity activity, AdSize size, String adUnitId)
	{
		super(activity);
	}

	public void loadAd(AdRequest request)
	{
	}

	public void setAdListener(AdListener listener)
	{
	}
}
