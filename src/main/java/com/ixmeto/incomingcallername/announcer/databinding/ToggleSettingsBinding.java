/*
 * Declares the views of a settings layout as public final fields, including five switches, a text
 * field, a save button and an ad container, and holds an SmsSettings view model for subclasses to
 * bind. The constructor only forwards the binding component, root view and local field count to
 * ViewDataBinding and stores each view it receives.
 */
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

public abstract class ToggleSettingsBinding extends ViewDataBinding {
    public final LinearLayout adContainer;
    public final Switch smsSwitch;
    public final EditText editText;
    public final Switch smsContentSwitch;
    public final Button saveButton;
    public final Switch silentSwitch;
    public final Switch whatsAppSwitch;
    public final Toolbar toolbar;
    public final Switch vibrateSwitch;
    /**
     * Protected so a subclass can set and read it. Nothing in this class assigns it, so it stays
     * null until a subclass does.
     */
    protected SmsSettings viewModel;

    protected ToggleSettingsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        LinearLayout adContainer, Switch smsSwitch, EditText editText, Switch smsContentSwitch, Button saveButton,
        Switch silentSwitch, Switch whatsAppSwitch, Toolbar toolbar, Switch vibrateSwitch) {
        // The local field count tells ViewDataBinding how many observable slots to track.
        super(_bindingComponent, _root, _localFieldCount);
        this.adContainer = adContainer;
        this.smsSwitch = smsSwitch;
        this.editText = editText;
        this.smsContentSwitch = smsContentSwitch;
        this.saveButton = saveButton;
        this.silentSwitch = silentSwitch;
        this.whatsAppSwitch = whatsAppSwitch;
        this.toolbar = toolbar;
        this.vibrateSwitch = vibrateSwitch;
    }

}
