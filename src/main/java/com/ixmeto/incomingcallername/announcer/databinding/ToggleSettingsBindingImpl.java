/*
 * Binds seven switches to an SmsSettings model in both directions. setModel and model field
 * callbacks OR bits into dirtyFlags and request a rebind. executeBindings later takes and clears
 * those bits under the object's lock, calls only the getters the bits select, and writes the
 * results into the switches. Each switch also carries a CheckedChangeListener with a fixed index,
 * and onToggle maps that index back to the matching model setter. The listeners are attached once,
 * on the first pass after invalidateAll.
 */
package com.ixmeto.incomingcallername.announcer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.ixmeto.incomingcallername.announcer.R;
import com.ixmeto.incomingcallername.announcer.SmsSettings;
import com.ixmeto.incomingcallername.announcer.binding.callback.CheckedChangeListener;

/**
 * Keeps an SmsSettings model and seven switches in step. executeBindings() pushes model values to the switches,
 * and switch changes come back through onToggle, keyed by listener index.
 */
public class ToggleSettingsBindingImpl extends ToggleSettingsBinding implements CheckedChangeListener.ToggleHandler {

    /**
     * There are no included layouts, so mapBindings gets null for this argument.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps views by id to their slot in the bindings array, and slots 8 to 11 line up with the
        // casts in the private constructor. Slots 0 to 7 are not listed here, and they are the
        // views whose tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 8);
        sViewsWithIds.put(R.id.editText, 9);
        sViewsWithIds.put(R.id.save, 10);
        sViewsWithIds.put(R.id.adView, 11);
    }

    private final RelativeLayout rootLayout;
    /**
     * shakeSwitch and volumeKeySwitch come from slots 4 and 5 and are held here rather than passed
     * to the base class.
     */
    private final Switch shakeSwitch;

    /**
     * Each listener's index tells onToggle which setter to call. The order words in these names
     * match those indexes, not the order in which the fields are declared.
     */
    private final CompoundButton.OnCheckedChangeListener firstCheckedListener;
    private final CompoundButton.OnCheckedChangeListener secondCheckedListener;
    private final CompoundButton.OnCheckedChangeListener seventhCheckedListener;
    private final CompoundButton.OnCheckedChangeListener sixthCheckedListener;
    private final CompoundButton.OnCheckedChangeListener fifthCheckedListener;
    private final CompoundButton.OnCheckedChangeListener fourthCheckedListener;
    private final CompoundButton.OnCheckedChangeListener thirdCheckedListener;
    /**
     * One bit per pending refresh: 1 whole model, 2 to 32 single fields, 64 first-time setup.
     * Every bit starts set until invalidateAll() narrows it to 64.
     */
    private long dirtyFlags = -1;

    private final Switch volumeKeySwitch;

    public ToggleSettingsBindingImpl(DataBindingComponent bindingComponent, View root) {
        // mapBindings fills a 12-slot array, indexes 0 to 11, which the private constructor then
        // casts by position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ToggleSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable slots, and setModel fills slot 0. Each cast must match
        // the view type at that slot, or a ClassCastException is thrown.
        super(bindingComponent, root, 1, (LinearLayout) bindings[11], (Switch) bindings[1], (EditText) bindings[9], (Switch)
                bindings[3], (Button) bindings[10], (Switch) bindings[7], (Switch) bindings[2],
                (Toolbar) bindings[8], (Switch) bindings[6]);
        // Once mapBindings has placed a view in its slot, its tag is no longer needed, so it is
        // set to null.
        this.silentSwitch.setTag(null);
        this.smsSwitch.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.shakeSwitch = (Switch) bindings[4];
        this.shakeSwitch.setTag(null);
        this.whatsAppSwitch.setTag(null);
        this.volumeKeySwitch = (Switch) bindings[5];
        this.volumeKeySwitch.setTag(null);
        this.smsContentSwitch.setTag(null);
        this.vibrateSwitch.setTag(null);
        setRootTag(root);
        // Indexes 1 to 7 must stay in step with the cases in onToggle and with the switch each
        // listener is attached to in executeBindings.
        this.firstCheckedListener = new CheckedChangeListener(this, 1);
        this.secondCheckedListener = new CheckedChangeListener(this, 2);
        this.seventhCheckedListener = new CheckedChangeListener(this, 7);
        this.sixthCheckedListener = new CheckedChangeListener(this, 6);
        this.fifthCheckedListener = new CheckedChangeListener(this, 5);
        this.fourthCheckedListener = new CheckedChangeListener(this, 4);
        this.thirdCheckedListener = new CheckedChangeListener(this, 3);
        // This comes last, after every listener exists, because the first executeBindings pass
        // attaches them.
        invalidateAll();
    }

    /**
     * Overwrites instead of ORing. Bit 64 alone is enough, because every refresh mask in executeBindings()
     * includes it.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // It reads under the same lock the setters and executeBindings use, so a bit set on
        // another thread is seen here.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public void setModel(SmsSettings model) {
        // Registers the model in observable slot 0, so its field changes come back through
        // onFieldChange with index 0. Passing another model replaces that registration.
        updateRegistration(0, model);
        this.viewModel = model;
        synchronized (this) {
            // Bit 1 refreshes the checked state of every switch but does not reattach the
            // listeners.
            this.dirtyFlags |= 1;
        }
        // 17 is the same variable id that setVariable accepts.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Only id 17 is taken, and a value of another type throws ClassCastException. Any other id
        // returns false so the caller knows the variable was not set here.
        if (variableId == 17) {
            setModel((SmsSettings) variable);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int index, Object object, int fieldId) {
        // Only slot 0 is registered, so changes reported for any other index are ignored.
        if (index != 0) {
            return false;
        }
        return onModelFieldChanged((SmsSettings) object, fieldId);
    }

    /**
     * Maps a model field id to the bit of the one switch that reads it, and id 0 marks the whole
     * model. Unknown ids set nothing and return false. smsSwitch and whatsAppSwitch have no field
     * bit, so they refresh only on bit 1 or 64.
     */
    private boolean onModelFieldChanged(SmsSettings model, int index) {
        if (index == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        if (index == 6) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        }
        if (index == 15) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
        if (index == 2) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
        if (index == 20) {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        }
        if (index == 12) {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Takes a snapshot of the bits and clears them inside the lock. Changes that arrive while
        // this pass runs set fresh bits and get a later pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The locals default to false, so with a null model every refreshed switch is set
        // unchecked.
        boolean announceVibrateSms = false;
        boolean announceSilentSms = false;
        boolean smsEnabled = false;
        boolean volumeKey = false;
        boolean isWhatsAppEnabled = false;
        boolean smsContent = false;
        boolean isShakeSms = false;
        SmsSettings model = this.viewModel;
        // 127 is all seven bits, and each inner mask is 64 | 1 | one field bit. Example: field id
        // 15 sets bit 4, and 4 & 69 is the only nonzero result, so only shakeSwitch is
        // rewritten.
        if ((dirtyFlags & 127) != 0) {

            if ((dirtyFlags & 65) != 0) {
                if (model != null) {
                    smsEnabled = model.isSmsEnabled();
                }
                if (model != null) {
                    isWhatsAppEnabled = model.isWhatsAppEnabled();
                }
            }
            if ((dirtyFlags & 69) != 0) {
                if (model != null) {
                    isShakeSms = model.isShakeSms();
                }
            }
            if ((dirtyFlags & 97) != 0) {
                if (model != null) {
                    announceSilentSms = model.isAnnounceSilentSms();
                }
            }
            if ((dirtyFlags & 67) != 0) {
                if (model != null) {
                    smsContent = model.isSmsContent();
                }
            }
            if ((dirtyFlags & 81) != 0) {
                if (model != null) {
                    announceVibrateSms = model.isAnnounceVibrateSms();
                }
            }
            if ((dirtyFlags & 73) != 0) {
                if (model != null) {
                    volumeKey = model.isVolumeKey();
                }
            }
        }

        // smsSwitch and whatsAppSwitch share mask 65 because neither has its own field bit.
        if ((dirtyFlags & 65) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.smsSwitch, smsEnabled);
            CompoundButtonBindingAdapter.setChecked(this.whatsAppSwitch, isWhatsAppEnabled);
        }
        // Listeners are attached only when bit 64 is set, which comes from invalidateAll or the
        // initial all-ones value. A model change alone does not reattach them.
        if ((dirtyFlags & 64) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.smsSwitch, this.firstCheckedListener, null);
            CompoundButtonBindingAdapter.setListeners(this.shakeSwitch, this.fourthCheckedListener, null);
            CompoundButtonBindingAdapter.setListeners(this.volumeKeySwitch, this.fifthCheckedListener, null);
            CompoundButtonBindingAdapter.setListeners(this.smsContentSwitch, this.thirdCheckedListener, null);
            CompoundButtonBindingAdapter.setListeners(this.silentSwitch, this.seventhCheckedListener, null);
            CompoundButtonBindingAdapter.setListeners(this.whatsAppSwitch, this.secondCheckedListener, null);
            CompoundButtonBindingAdapter.setListeners(this.vibrateSwitch, this.sixthCheckedListener, null);
        }
        // From here on the listeners are already attached on the first pass, so a state change
        // made by setChecked also reaches onToggle.
        if ((dirtyFlags & 69) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.shakeSwitch, isShakeSms);
        }
        if ((dirtyFlags & 73) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.volumeKeySwitch, volumeKey);
        }
        if ((dirtyFlags & 67) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.smsContentSwitch, smsContent);
        }
        if ((dirtyFlags & 97) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.silentSwitch, announceSilentSms);
        }
        if ((dirtyFlags & 81) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.vibrateSwitch, announceVibrateSms);
        }
    }

    @Override
    public final void onToggle(int index, CompoundButton buttonView, boolean isChecked) {
        // The index comes from the listener attached in executeBindings. For example, 4 is
        // shakeSwitch and calls setShakeSms. With no model, or an index outside 1 to 7, nothing is
        // written and the switch keeps its new state.
        switch (index) {
            case 4: {
                if (this.viewModel != null) {
                    this.viewModel.setShakeSms(isChecked);
                }
                return;
            }
            case 5: {
                if (this.viewModel != null) {
                    this.viewModel.setVolumeKey(isChecked);
                }
                return;
            }
            case 3: {
                if (this.viewModel != null) {
                    this.viewModel.setSmsContent(isChecked);
                }
                return;
            }
            case 2: {
                if (this.viewModel != null) {
                    this.viewModel.setWhatsAppEnabled(isChecked);
                }
                return;
            }
            case 6: {
                if (this.viewModel != null) {
                    this.viewModel.setAnnounceVibrateSms(isChecked);
                }
                return;
            }
            case 7: {
                if (this.viewModel != null) {
                    this.viewModel.setAnnounceSilentSms(isChecked);
                }
                return;
            }
            case 1: {
                if (this.viewModel != null) {
                    this.viewModel.setSmsEnabled(isChecked);
                }
                return;
            }
        }
    }
}
