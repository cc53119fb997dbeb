// Stand-in for the old AdMob SDK (an ad service): a request that carries nothing.
package com.google.ads;

public class AdRequest {
}
