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

/**
 * Holds the views of the announce settings layout. The subclass constructor sets every field once
 * and never reassigns it. The view model is kept here so the subclass can read it when binding and
 * when a switch is toggled.
 */
public abstract class AnnounceSettingsBinding extends ViewDataBinding {
    public final LinearLayout adContainer;
    public final Switch enableSwitch;
    public final EditText editText;
    public final Switch ttsSwitch;
    public final Button saveButton;
    public final Switch autoSwitch;
    public final Toolbar toolbar;
    public final AppBarLayout appBarLayout;
    public final Switch speakSwitch;
    /**
     * Null until setViewModel is called. While it stays null, the subclass binds every switch as
     * unchecked.
     */
    protected AnnounceSettings viewModel;

    protected AnnounceSettingsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        LinearLayout adContainer, Switch enableSwitch, EditText editText, Switch ttsSwitch, Button saveButton,
        Switch autoSwitch, Toolbar toolbar, AppBarLayout appBarLayout, Switch speakSwitch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adContainer = adContainer;
        this.enableSwitch = enableSwitch;
        this.editText = editText;
        this.ttsSwitch = ttsSwitch;
        this.saveButton = saveButton;
        this.autoSwitch = autoSwitch;
        this.toolbar = toolbar;
        this.appBarLayout = appBarLayout;
        this.speakSwitch = speakSwitch;
    }

}
