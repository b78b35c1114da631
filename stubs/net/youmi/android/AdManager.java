// Stand-in for the youmi ad SDK's AdManager (an ad service, not served): init keeps nothing and
// fetches no ads.
package net.youmi.android;

import android.content.Context;

public class AdManager {

    public static AdManager getInstance(Context context) {
        return new AdManager();
    }

    public void init(String appId, String appSecret, boolean isTestModel) {
    }
}
