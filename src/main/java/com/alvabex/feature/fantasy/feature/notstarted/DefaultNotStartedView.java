package com.alvabex.feature.fantasy.feature.notstarted;

import android.app.Activity;
import android.view.View;

/** The waiting room's content in its first layout (activity_fantasy). */
public class DefaultNotStartedView extends NotStartedView {
    /**
     * Adds nothing: the base view covers this layout's views as they are.
     */
    public DefaultNotStartedView(Activity activity, View root, boolean showPrize) {
        super(activity, root, showPrize);
    }
}
