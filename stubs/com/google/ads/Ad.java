// Stand-in for the AdMob SDK's ad type: no ad network behind it.
package com.google.ads;

public interface Ad {
}
