/*
 * Adapts Android's checked-change callback to a shared ToggleHandler: each listener stores a fixed
 * index and forwards every switch change with it, so one handler can tell many switches apart.
 */
package com.ixmeto.incomingcallername.announcer.binding.callback;

import android.widget.CompoundButton;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ToggleHandler handler;
    final int index;

    public CheckedChangeListener(ToggleHandler handler, int index) {
        this.handler = handler;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        handler.onToggle(this.index, compoundButton, isChecked);
    }

    public interface ToggleHandler {
        void onToggle(int index, CompoundButton compoundButton, boolean isChecked);
    }
}
