/*
 * Stand-in for the Fyber SDK's ad formats, not Fyber: the stand-in offers the offer wall only.
 */
package com.fyber.ads;

public enum AdFormat {
    OFFER_WALL
}
