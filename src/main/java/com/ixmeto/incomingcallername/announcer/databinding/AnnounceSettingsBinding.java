/*
 * Declares the views of the announce settings layout as public final fields so screen code can use
 * them directly, and holds the AnnounceSettings view model for the subclass. The constructor
 * forwards the binding component, root view and local field count to ViewDataBinding and stores
 * each view it receives. AnnounceSettingsBindingImpl supplies these views from its mapped bindings
 * array; the shake switch has no field here and exists only in that subclass.
 */
package com.ixmeto.incomingcallername.announcer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.ixmeto.incomingcallername.announcer.AnnounceSettings;

public abstract class AnnounceSettingsBinding extends ViewDataBinding {
    public final LinearLayout adContainer;
    public final Switch callSwitch;
    public final EditText editText;
    public final Switch repeatSwitch;
    public final Button saveButton;
    public final Switch silentSwitch;
    public final Toolbar toolbar;
    public final AppBarLayout appBarLayout;
    public final Switch vibrateSwitch;
    /**
     * Written by the subclass's setViewModel and null until then; every read of it in the subclass
     * checks for null first.
     */
    protected AnnounceSettings viewModel;

    protected AnnounceSettingsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        LinearLayout adContainer, Switch callSwitch, EditText editText, Switch repeatSwitch, Button saveButton,
        Switch silentSwitch, Toolbar toolbar, AppBarLayout appBarLayout, Switch vibrateSwitch) {
        // The subclass passes 1 here, matching the single observed slot, index 0, that it
        // registers for the view model.
        super(_bindingComponent, _root, _localFieldCount);
        this.adContainer = adContainer;
        this.callSwitch = callSwitch;
        this.editText = editText;
        this.repeatSwitch = repeatSwitch;
        this.saveButton = saveButton;
        this.silentSwitch = silentSwitch;
        this.toolbar = toolbar;
        this.appBarLayout = appBarLayout;
        this.vibrateSwitch = vibrateSwitch;
    }

}
