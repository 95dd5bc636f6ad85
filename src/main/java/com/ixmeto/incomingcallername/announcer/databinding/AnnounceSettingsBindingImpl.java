/*
 * Binds the announce settings layout to an AnnounceSettings view model. The constructor maps the
 * layout into an 11-slot array, stores the views, creates five numbered checked listeners and
 * calls invalidateAll(). After that, setViewModel() and property notifications arriving at
 * onFieldChange() only OR bits into dirtyFlags and request a rebind. executeBindings() later takes
 * and clears those bits under the lock on this, reads just the getters the bits call for and
 * pushes the values into the switches. Listeners are attached only on a full rebind, and toggles
 * reach the view model through onToggle().
 */
package com.ixmeto.incomingcallername.announcer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ixmeto.incomingcallername.announcer.AnnounceSettings;
import com.ixmeto.incomingcallername.announcer.R;
import com.ixmeto.incomingcallername.announcer.binding.callback.CheckedChangeListener;

/**
 * Keeps five switches in step with an AnnounceSettings view model in both directions. View-model
 * changes set dirty bits that executeBindings() turns into setChecked calls. Each switch toggle comes back
 * through onToggle with its callback id.
 */
public class AnnounceSettingsBindingImpl extends AnnounceSettingsBinding implements CheckedChangeListener.ToggleHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array. Slots 6 to 10 are found by id, while slot 0
     * (the root) and slots 1 to 5 (the five switches) are found by their binding tags, which the
     * constructor then clears with setTag(null).
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.topPanel, 6);
        sViewsWithIds.put(R.id.toolbar, 7);
        sViewsWithIds.put(R.id.editText, 8);
        sViewsWithIds.put(R.id.save, 9);
        sViewsWithIds.put(R.id.adView, 10);
    }

    private final RelativeLayout rootLayout;
    /**
     * Slot 3 of the bindings; the base class has no field for it, so only this class can reach it.
     */
    private final Switch shakeSwitch;
    // Checked-change listeners, numbered by callback id
    private final CompoundButton.OnCheckedChangeListener checkedListener5;
    /**
     * The callback id picks the onToggle case: 1 callSwitch, 2 repeatSwitch, 3 shakeSwitch, 4
     * vibrateSwitch, 5 silentSwitch. A listener must be attached in executeBindings() to the switch whose id it
     * carries.
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener3;
    private final CompoundButton.OnCheckedChangeListener checkedListener4;
    private final CompoundButton.OnCheckedChangeListener checkedListener1;
    private final CompoundButton.OnCheckedChangeListener checkedListener2;
    // Bits 0x1-0x20 mark changed view-model properties, 0x40 requests a full rebind
    private long dirtyFlags = -1;

    public AnnounceSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 11 is the slot count, indexes 0 to 10, and must cover the largest index used in
        // sViewsWithIds and in the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private AnnounceSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type at that slot, or it throws ClassCastException. The 1
        // is the number of observed fields, used by slot 0 in setViewModel.
        super(bindingComponent, root, 1, (LinearLayout) bindings[10], (Switch) bindings[1], (EditText) bindings[8], (Switch) bindings[2], (Button) bindings[9], (Switch) bindings[5], (Toolbar) bindings[7], (AppBarLayout) bindings[6], (Switch) bindings[4]);
        this.callSwitch.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.shakeSwitch = (Switch) bindings[3];
        this.shakeSwitch.setTag(null);
        this.repeatSwitch.setTag(null);
        this.silentSwitch.setTag(null);
        this.vibrateSwitch.setTag(null);
        setRootTag(root);

        // Bind the checked listeners
        checkedListener5 = new CheckedChangeListener(this, 5);
        // Ids 1 to 5 must stay in step with the onToggle cases; the order in which the listeners
        // are created does not matter.
        checkedListener3 = new CheckedChangeListener(this, 3);
        checkedListener4 = new CheckedChangeListener(this, 4);
        checkedListener1 = new CheckedChangeListener(this, 1);
        checkedListener2 = new CheckedChangeListener(this, 2);
        // Replaces the initial -1 with 0x40, so the first executeBindings() reads every getter and
        // attaches all five listeners.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs the flags. No pending change is lost, because 0x40 is in every mask
     * that executeBindings() tests.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x40L;
        }
        // Schedules executeBindings() instead of running it now, so several changes made in a row
        // are applied in one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports whether any change is still waiting for executeBindings().
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setViewModel(AnnounceSettings ViewModel) {
        // Watches the new view model at local slot 0, so its property notifications arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            // Bit 0x1 is part of every mask in executeBindings(), so a new view model makes every switch re-read
            // its state.
            dirtyFlags |= 0x1L;
        }
        // 11 is the same variable id that setVariable() accepts.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, telling the caller this layout has no such variable. A value
        // of another type makes the cast throw.
        if (variableId == 11) {
            setViewModel((AnnounceSettings) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the view model registered in setViewModel(), is observed. A true result
        // marks the binding dirty so it gets rebound.
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((AnnounceSettings) object, fieldId);
        }
        return false;
    }

    // Field ids are generated property ids; 0 stands for all properties
    private boolean onChangeViewModel(AnnounceSettings ViewModel, int fieldId) {
        // Each known property id sets one bit and returns true. Unknown ids return false and
        // change nothing. Example: fieldId 15 sets 0x8, which only the 0x49 mask contains, so only
        // shakeSwitch is updated.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        // Id 10 sets 0x2, which only the 0x43 mask contains, so callSwitch alone is refreshed.
        if (fieldId == 10) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        // Id 14 sets 0x4 for repeatSwitch (mask 0x45). Id 13 below sets 0x10 for vibrateSwitch
        // (mask 0x51), and id 16 sets 0x20 for silentSwitch (mask 0x61).
        if (fieldId == 14) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 15) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == 13) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 16) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long DirtyFlags;
        // The flags are copied and reset under the lock, so a change that arrives while views are
        // being updated sets fresh bits for the next pass instead of being wiped. Example: after
        // invalidateAll() the copy is 0x40, every mask matches, all five getters run and the
        // listeners are attached. A copy of 0x20 runs only isAnnounceWhileSilent() and updates
        // only silentSwitch.
        synchronized (this) {
            DirtyFlags = dirtyFlags;
            dirtyFlags = 0;
        }
        boolean shakeCall = false;
        boolean announceWhileVibrate = false;
        boolean announceWhileSilent = false;
        boolean callAnnounce = false;
        boolean announceRepeat = false;
        AnnounceSettings ViewModel = viewModel;
        // 0x7f is the union of all seven bits, so every getter is skipped when nothing is dirty.
        if ((0x7fL & DirtyFlags) != 0) {
            if ((0x49L & DirtyFlags) != 0) {
                // With no view model the switch is shown unchecked.
                if (ViewModel != null) {
                    shakeCall = ViewModel.isShakeCall();
                } else {
                    shakeCall = false;
                }
            }
            if ((0x51L & DirtyFlags) != 0) {
                if (ViewModel != null) {
                    announceWhileVibrate = ViewModel.isAnnounceWhileVibrate();
                } else {
                    announceWhileVibrate = false;
                }
            }
            if ((0x61L & DirtyFlags) != 0) {
                if (ViewModel != null) {
                    announceWhileSilent = ViewModel.isAnnounceWhileSilent();
                } else {
                    announceWhileSilent = false;
                }
            }
            if ((0x43L & DirtyFlags) != 0) {
                if (ViewModel != null) {
                    callAnnounce = ViewModel.isCallAnnounce();
                } else {
                    callAnnounce = false;
                }
            }
            if ((0x45L & DirtyFlags) != 0) {
                if (ViewModel != null) {
                    announceRepeat = ViewModel.isAnnounceRepeat();
                } else {
                    announceRepeat = false;
                }
            }
        }
        if ((0x43L & DirtyFlags) != 0) {
            // The library adapter calls setChecked only when the state differs, so pushing an
            // unchanged value does not fire the checked listener.
            CompoundButtonBindingAdapter.setChecked(callSwitch, callAnnounce);
        }

        // Only the full-rebind bit attaches listeners. A new view model needs no reattach, because
        // onToggle reads the viewModel field at the moment of each toggle.
        if ((0x40L & DirtyFlags) != 0) {
            // The null third argument means no inverse-binding listener, so user changes go back
            // only through onToggle.
            CompoundButtonBindingAdapter.setListeners(callSwitch, checkedListener1, null);
            CompoundButtonBindingAdapter.setListeners(shakeSwitch, checkedListener3, null);
            CompoundButtonBindingAdapter.setListeners(repeatSwitch, checkedListener2, null);
            CompoundButtonBindingAdapter.setListeners(silentSwitch, checkedListener5, null);
            CompoundButtonBindingAdapter.setListeners(vibrateSwitch, checkedListener4, null);
        }
        if ((0x49L & DirtyFlags) != 0) {
            CompoundButtonBindingAdapter.setChecked(shakeSwitch, shakeCall);
        }
        if ((0x45L & DirtyFlags) != 0) {
            CompoundButtonBindingAdapter.setChecked(repeatSwitch, announceRepeat);
        }
        if ((0x61L & DirtyFlags) != 0) {
            CompoundButtonBindingAdapter.setChecked(silentSwitch, announceWhileSilent);
        }
        if ((0x51L & DirtyFlags) != 0) {
            CompoundButtonBindingAdapter.setChecked(vibrateSwitch, announceWhileVibrate);
        }
    }

    @Override
    public final void onToggle(int index, CompoundButton buttonView, boolean isChecked) {
        // The index is the id given to each CheckedChangeListener in the constructor. With no view
        // model, or with an unknown index, the toggle is ignored.
        switch (index) {
            case 1:
                if (viewModel != null)
                    viewModel.setCallAnnounce(isChecked);
                break;

            case 2:
                if (viewModel != null)
                    viewModel.setAnnounceRepeat(isChecked);
                break;

            case 3:
                if (viewModel != null)
                    viewModel.setShakeCall(isChecked);
                break;

            case 4:
                if (viewModel != null)
                    viewModel.setAnnounceWhileVibrate(isChecked);
                break;

            case 5:
                if (viewModel != null)
                    viewModel.setAnnounceWhileSilent(isChecked);
                break;

            default:
                break;
        }
    }
}
