// Stand-in for the youmi ad SDK's banner sizes (an ad service, not served).
package net.youmi.android.banner;

public enum AdSize {
    FIT_SCREEN
}
