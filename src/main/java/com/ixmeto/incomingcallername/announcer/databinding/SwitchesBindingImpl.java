/*
 * Binds a FlashAlertPrefs view model to three switches of a layout. The constructor maps six
 * slots, creates three numbered checked listeners and calls invalidateAll(). setViewModel() and
 * property notifications OR bits into dirtyFlags under the lock on this. executeBindings() takes
 * and clears those bits, reads only the needed flag getters and updates the matching switches,
 * attaching the listeners only on a full rebind. Toggles come back through onToggle(), which
 * writes the matching flag to the view model.
 */
package com.ixmeto.incomingcallername.announcer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.facebook.ads.NativeAdLayout;
import com.ixmeto.incomingcallername.announcer.FlashAlertPrefs;
import com.ixmeto.incomingcallername.announcer.R;
import com.ixmeto.incomingcallername.announcer.binding.callback.CheckedChangeListener;

/**
 * Two-way binding between three switches and FlashAlertPrefs. Flag changes set dirty bits that executeBindings()
 * applies, and switch toggles return through onToggle.
 */
public class SwitchesBindingImpl extends SwitchesBinding implements CheckedChangeListener.ToggleHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the toolbar (slot 4) and the ad container (slot 5) are found by id. Slots 0 to 3,
        // the root and the three switches, are found by binding tags that the constructor clears.
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.native_ad_container, 5);
    }

    private final LinearLayout rootLayout;
    // Checked-change listeners, numbered by callback id
    private final CompoundButton.OnCheckedChangeListener checkedListener2;
    /**
     * Callback id 1 is smsSwitch, 2 is callerSwitch and 3 is notificationSwitch, matching the
     * onToggle cases.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener1;
    private final CompoundButton.OnCheckedChangeListener checkedListener3;
    // Bits 0x1-0x8 mark changed view-model properties, 0x10 requests a full rebind
    private long dirtyFlags = -1;

    public SwitchesBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 slots, indexes 0 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private SwitchesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 1 is smsSwitch, 2 is callerSwitch and 3 is notificationSwitch; each cast must match
        // the view at that slot.
        super(bindingComponent, root, 1, (Switch) bindings[1], (NativeAdLayout) bindings[5], (Switch) bindings[2], (Toolbar) bindings[4], (Switch) bindings[3]);
        this.smsSwitch.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.callerSwitch.setTag(null);
        this.notificationSwitch.setTag(null);
        setRootTag(root);
        // Bind the checked listeners
        checkedListener2 = new CheckedChangeListener(this, 2);
        checkedListener1 = new CheckedChangeListener(this, 1);
        // The creation order does not matter, but the ids must match the onToggle cases.
        checkedListener3 = new CheckedChangeListener(this, 3);
        // Replaces the initial -1 with 0x10, so the first pass reads all three flags and attaches
        // the listeners.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x10 is the full-rebind bit, and every mask in executeBindings() includes it.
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

    public void setViewModel(FlashAlertPrefs ViewModel) {
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            // 0x1 is in the masks 0x13, 0x15 and 0x19 but not in the 0x10 listener test. The
            // listeners need no reattach, because onToggle reads the viewModel field when each
            // toggle happens.
            dirtyFlags |= 0x1L;
        }
        // 21 is the variable id that setVariable() accepts.
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Other ids return false, and a value of another type makes the cast throw.
        if (variableId == 21) {
            setViewModel((FlashAlertPrefs) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, registered in setViewModel(), is observed; a true result marks the binding
        // for a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((FlashAlertPrefs) object, fieldId);
        }
        return false;
    }

    // Field ids are generated property ids; 0 stands for all properties
    private boolean onChangeViewModel(FlashAlertPrefs ViewModel, int fieldId) {
        // Property ids map to bits: 9 to 0x2 (smsSwitch), 18 to 0x4 (callerSwitch), 22 to 0x8
        // (notificationSwitch). Example: fieldId 22 sets 0x8, so only the 0x19 mask matches and
        // only notificationSwitch is updated.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 9) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 18) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 22) {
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
        // The flags are copied and reset under the lock so a change arriving mid-pass is kept for
        // the next pass. Example: after setViewModel() the copy is 0x1, so all three getters run
        // and all three switches are set, but the listeners are left as they are.
        synchronized (this) {
            DirtyFlags = dirtyFlags;
            dirtyFlags = 0;
        }
        boolean flashCaller = false;
        boolean flashNoti = false;
        boolean flashSms = false;
        FlashAlertPrefs ViewModel = viewModel;
        if ((0x1fL & DirtyFlags) != 0) {
            if ((0x15L & DirtyFlags) != 0) {
                // Without a view model each flag stays false and its switch is shown unchecked.
                if (ViewModel != null) {
                    flashCaller = ViewModel.getFlashAlertCaller();
                }
            }
            if ((0x19L & DirtyFlags) != 0) {
                if (ViewModel != null) {
                    flashNoti = ViewModel.getFlashAlertNoti();
                }
            }
            if ((0x13L & DirtyFlags) != 0) {
                if (ViewModel != null) {
                    flashSms = ViewModel.getFlashAlertSms();
                }
            }
        }
        if ((0x13L & DirtyFlags) != 0) {
            // The library adapter calls setChecked only when the state differs, so an unchanged
            // flag does not fire the listener.
            CompoundButtonBindingAdapter.setChecked(smsSwitch, flashSms);
        }

        if ((0x10L & DirtyFlags) != 0) {
            // The null third argument means no inverse-binding listener, so user changes reach the
            // view model only through onToggle.
            CompoundButtonBindingAdapter.setListeners(smsSwitch, checkedListener1, null);
            CompoundButtonBindingAdapter.setListeners(callerSwitch, checkedListener2, null);
            CompoundButtonBindingAdapter.setListeners(notificationSwitch, checkedListener3, null);
        }
        if ((0x15L & DirtyFlags) != 0) {
            CompoundButtonBindingAdapter.setChecked(callerSwitch, flashCaller);
        }
        if ((0x19L & DirtyFlags) != 0) {
            CompoundButtonBindingAdapter.setChecked(notificationSwitch, flashNoti);
        }
    }

    @Override
    public final void onToggle(int index, CompoundButton buttonView, boolean isChecked) {
        // The index is the listener id. Toggles with no view model, or with an unknown index, are
        // dropped.
        switch (index) {
            case 1:
                if (viewModel != null)
                    viewModel.setFlashAlertSms(isChecked);
                break;

            case 2:
                if (viewModel != null)
                    viewModel.setFlashAlertCaller(isChecked);
                break;

            case 3:
                if (viewModel != null)
                    viewModel.setFlashAlertNoti(isChecked);
                break;

            default:
                break;
        }
    }
}
