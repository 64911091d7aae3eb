/*
 * Stand-in for the Facebook Audience Network SDK's Ad, not the SDK: what the stand-in's ads are.
 */
package com.facebook.ads;

public interface Ad {
}
