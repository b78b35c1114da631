// Stand-in for the youmi ad SDK's banner (an ad service, not served): a plain view that shows no
// ads and takes no room.
package net.youmi.android.banner;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
