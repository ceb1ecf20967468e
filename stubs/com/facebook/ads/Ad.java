// Stand-in for the ad network's SDK (Meta Audience Network), which is not served here: no network call is made.
package com.facebook.ads;

public interface Ad {
}
