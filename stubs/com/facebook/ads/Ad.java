// Stand-in for the Facebook Audience Network SDK (not available here): the ad type callbacks name.
package com.facebook.ads;

public interface Ad {}
