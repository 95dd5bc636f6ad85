package com.ixmeto.incomingcallername.announcer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.ixmeto.incomingcallername.announcer.SmsSettings;

/**
 * Holds the views of a settings layout bound to an SmsSettings view model. Each field is set once
 * in the constructor from the views the subclass maps.
 */
public abstract class ToggleSettingsBinding extends ViewDataBinding {
    public final LinearLayout topPanel;
    public final Switch enableSwitch;
    public final EditText editText;
    public final Switch ttsSwitch;
    public final Button saveButton;
    public final Switch autoSwitch;
    public final Switch speakSwitch;
    public final Toolbar toolbar;
    public final Switch muteSwitch;
    /**
     * Null until a view model is assigned.
     */
    protected SmsSettings viewModel;

    protected ToggleSettingsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        LinearLayout topPanel, Switch enableSwitch, EditText editText, Switch ttsSwitch, Button saveButton,
        Switch autoSwitch, Switch speakSwitch, Toolbar toolbar, Switch muteSwitch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.topPanel = topPanel;
        this.enableSwitch = enableSwitch;
        this.editText = editText;
        this.ttsSwitch = ttsSwitch;
        this.saveButton = saveButton;
        this.autoSwitch = autoSwitch;
        this.speakSwitch = speakSwitch;
        this.toolbar = toolbar;
        this.muteSwitch = muteSwitch;
    }

}
