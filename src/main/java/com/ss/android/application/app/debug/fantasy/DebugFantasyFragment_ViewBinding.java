/*
 * Assigns the fragment's recyclerView from the inflated view when constructed, and clears it in
 * unbind.
 */
package com.ss.android.application.app.debug.fantasy;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.fantasy.R;

public class DebugFantasyFragment_ViewBinding implements Unbinder {
  private DebugFantasyFragment target;

  public DebugFantasyFragment_ViewBinding(DebugFantasyFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DebugFantasyFragment target = this.target;
    // Unbind works once: target is nulled on the first call, so a second call throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
