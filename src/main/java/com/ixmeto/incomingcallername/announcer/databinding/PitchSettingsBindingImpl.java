/*
 * Binds a SpeechSettings view model to a status text and two seek bars. A new view model, or a
 * change to its locale, speed or pitch property, ORs bits into dirtyFlags and requests a rebind.
 * executeBindings() takes and clears those bits under the lock on this, reads only the getters
 * they call for, and sets the text and progress values. The same pass points two reusable nested
 * listeners at the current view model and attaches them, so seek bar movement is forwarded to the
 * view model's seek bar setters.
 */
package com.ixmeto.incomingcallername.announcer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.NativeAdLayout;
import com.ixmeto.incomingcallername.announcer.R;
import com.ixmeto.incomingcallername.announcer.SpeechSettings;

public class PitchSettingsBindingImpl extends PitchSettingsBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 11 are found by view id. Slot 0 (the root), 1 (statusText), 2 (the speed bar) and
     * 3 (the pitch bar) are found by their binding tags, which the constructor clears.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.topPanel, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.selectLang, 6);
        sViewsWithIds.put(R.id.imageView, 7);
        sViewsWithIds.put(R.id.hide_layout_pitch_settings, 8);
        sViewsWithIds.put(R.id.testSpeak, 9);
        sViewsWithIds.put(R.id.ttsEngine, 10);
        sViewsWithIds.put(R.id.native_ad_container, 11);
    }

    private final RelativeLayout rootLayout;
    /**
     * Slot 1 of the bindings; it is private here because the base class has no field for it.
     */
    private final TextView statusText;
    // Bits 0x1-0x8 mark changed view-model properties, 0x10 requests a full rebind
    private long dirtyFlags = -1;
    /**
     * Created on first need and reused afterwards. executeBindings() points them at the current view model.
     */
    private PitchSeekListener pitchListener;
    private SpeedSeekListener speedListener;

    public PitchSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 slots, indexes 0 to 11, enough for the highest id slot, 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private PitchSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is passed as pitchSeekBar and slot 2 as speedSeekBar; each cast must match the
        // view at that slot.
        super(bindingComponent, root, 1, (LinearLayout) bindings[8], (ImageView) bindings[7], (NativeAdLayout) bindings[11], (SeekBar) bindings[3], (SeekBar) bindings[2], (RelativeLayout) bindings[6], (Button) bindings[9], (Toolbar) bindings[5], (AppBarLayout) bindings[4], (RelativeLayout) bindings[10]);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.statusText = (TextView) bindings[1];
        this.statusText.setTag(null);
        this.pitchSeekBar.setTag(null);
        this.speedSeekBar.setTag(null);
        setRootTag(root);

        // Replaces the initial -1 with 0x10, which every mask in executeBindings() contains, so
        // the first pass sets the text, both progress values and both listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setViewModel(SpeechSettings ViewModel) {
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            // Unlike in the switch bindings, 0x1 here is also in the listener mask 0x11. A new
            // view model therefore re-points the listeners at it, or detaches them when it is
            // null.
            dirtyFlags |= 0x1L;
        }
        // 8 is the variable id that setVariable() accepts.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == 8) {
            setViewModel((SpeechSettings) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((SpeechSettings) object, fieldId);
        }
        return false;
    }

    // Field ids are generated property ids; 0 stands for all properties
    private boolean onChangeViewModel(SpeechSettings ViewModel, int fieldId) {
        // Id 5 sets 0x2 (status text, mask 0x13), id 7 sets 0x4 (speed bar, mask 0x15) and id 19
        // sets 0x8 (pitch bar, mask 0x19). Example: id 19 sets 0x8, so only getPitch() runs and
        // only pitchSeekBar moves.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 5) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 7) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 19) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        // Unknown ids leave the flags alone and report no change.
        return false;
    }

    @Override
    protected void executeBindings() {
        long DirtyFlags;
        // Flags are copied and reset under the lock so that changes arriving during this pass are
        // kept for the next one.
        synchronized (this) {
            DirtyFlags = dirtyFlags;
            dirtyFlags = 0;
        }
        String selectedText = null;
        int pitch = 0;
        String locale = null;
        int speed = 0;
        SpeedSeekListener speedseeklistener = null;
        PitchSeekListener pitchseeklistener = null;
        SpeechSettings ViewModel = viewModel;
        if ((0x1fL & DirtyFlags) != 0) {
            if ((0x19L & DirtyFlags) != 0) {
                // With no view model, pitch and speed stay 0 and both bars go to progress 0.
                if (ViewModel != null) {
                    pitch = ViewModel.getPitch();
                }
            }
            if ((0x13L & DirtyFlags) != 0) {
                if (ViewModel != null) {
                    locale = ViewModel.getSpeakingLocale();
                }
                // With no view model, or with a null locale, locale is null and string
                // concatenation yields "Selected: null".
                selectedText = "Selected: " + locale;
            }
            if ((0x11L & DirtyFlags) != 0) {
                // With no view model both listener locals stay null, so the calls below remove the
                // seek bar listeners.
                if (ViewModel != null) {
                    if (pitchListener == null) {
                        pitchListener = new PitchSeekListener();
                    }
                    // The listener object is reused; setViewModel swaps its target and returns the
                    // listener itself.
                    pitchseeklistener = pitchListener.setViewModel(ViewModel);
                    if (speedListener == null) {
                        speedListener = new SpeedSeekListener();
                    }
                    speedseeklistener = speedListener.setViewModel(ViewModel);
                }
            }
            if ((0x15L & DirtyFlags) != 0) {
                if (ViewModel != null) {
                    speed = ViewModel.getSpeed();
                }
            }
        }
        if ((0x13L & DirtyFlags) != 0) {
            TextViewBindingAdapter.setText(statusText, selectedText);
        }
        if ((0x19L & DirtyFlags) != 0) {
            // The library adapter changes the progress only when it differs from the current
            // value.
            SeekBarBindingAdapter.setProgress(pitchSeekBar, pitch);
        }
        if ((0x11L & DirtyFlags) != 0) {
            // The arguments are the start-tracking, stop-tracking, progress-changed and
            // inverse-binding listeners; only progress changes are forwarded.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(pitchSeekBar, null, null, pitchseeklistener, null);
            SeekBarBindingAdapter.setOnSeekBarChangeListener(speedSeekBar, null, null, speedseeklistener, null);
        }
        if ((0x15L & DirtyFlags) != 0) {
            SeekBarBindingAdapter.setProgress(speedSeekBar, speed);
        }
    }

    /**
     * Forwards every progress change, with the bar and the fromUser flag, to setPitchFromSeekBar.
     * It is attached only after setViewModel returned it, so its viewModel is non-null whenever it
     * is attached.
     */
    public static class PitchSeekListener implements SeekBarBindingAdapter.OnProgressChanged {
        private SpeechSettings viewModel;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            viewModel.setPitchFromSeekBar(seekBar, progress, fromUser);
        }

        /**
         * Returning null for a null view model lets executeBindings() detach the listener instead
         * of attaching one with no target.
         */
        public PitchSeekListener setViewModel(SpeechSettings speechsettings) {
            viewModel = speechsettings;
            if (speechsettings == null) {
                return null;
            }
            return this;
        }
    }

    /**
     * Works like PitchSeekListener but forwards to setSpeedFromSeekBar.
     */
    public static class SpeedSeekListener implements SeekBarBindingAdapter.OnProgressChanged {
        private SpeechSettings viewModel;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            viewModel.setSpeedFromSeekBar(seekBar, progress, fromUser);
        }

        public SpeedSeekListener setViewModel(SpeechSettings speechsettings) {
            viewModel = speechsettings;
            if (speechsettings == null) {
                return null;
            }
            return this;
        }
    }

}
