// Stand-in for the ad SDK's request (an ad service, not rebuilt here): only what Field uses.
package com.google.ads;

public class AdRequest
{
	public enum ErrorCode
	{
		NETWORK_ERROR
	}
}
