/* Stand-in for the AdMob SDK's AdRequest (an ad service, not served): an empty request. */
package com.google.ads;

public class AdRequest {
}
