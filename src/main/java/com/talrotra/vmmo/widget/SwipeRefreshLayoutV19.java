/*
 * A SwipeRefreshLayout subclass that adds only constructors. The one-argument form serves code,
 * and the attribute form is the one layout inflation calls. The main-screen tests read its
 * refreshing flag as the page-load spinner.
 */
package com.talrotra.vmmo.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The main screen's pull-to-refresh container around the game WebView.
 */
public class SwipeRefreshLayoutV19 extends SwipeRefreshLayout {

    public SwipeRefreshLayoutV19(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutV19(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
