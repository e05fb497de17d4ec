// Stand-in for the ad SDK's Ad type (an ad service, not rebuilt here): only what Field uses.
package com.google.ads;

public interface Ad
{
}
