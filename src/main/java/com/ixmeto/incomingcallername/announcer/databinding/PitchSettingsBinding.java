/*
 * Declares the views of the pitch and speed settings layout as public final fields and holds the
 * SpeechSettings view model for PitchSettingsBindingImpl. The constructor passes the binding
 * component, root view and local field count to ViewDataBinding, then stores each view it is
 * given. The subclass supplies these views from its mapped bindings array. The status text view
 * has no field here and is kept only by the subclass.
 */
package com.ixmeto.incomingcallername.announcer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.facebook.ads.NativeAdLayout;
import com.ixmeto.incomingcallername.announcer.SpeechSettings;

public abstract class PitchSettingsBinding extends ViewDataBinding {
    public final LinearLayout pitchPanel;
    public final ImageView imageView;
    public final NativeAdLayout nativeAdContainer;
    public final SeekBar pitchSeekBar;
    public final SeekBar speedSeekBar;
    public final RelativeLayout statusPanel;
    public final Button testButton;
    public final Toolbar toolbar;
    public final AppBarLayout appBarLayout;
    public final RelativeLayout ttsEnginePanel;
    /**
     * Set by the subclass's setViewModel and may be null; the subclass reads it only after a null
     * check.
     */
    protected SpeechSettings viewModel;

    protected PitchSettingsBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        LinearLayout pitchPanel, ImageView imageView, NativeAdLayout nativeAdContainer, SeekBar pitchSeekBar,
        SeekBar speedSeekBar, RelativeLayout statusPanel, Button testButton, Toolbar toolbar,
        AppBarLayout appBarLayout, RelativeLayout ttsEnginePanel) {
        // The subclass passes 1, one observed slot for the view model.
        super(_bindingComponent, _root, _localFieldCount);
        this.pitchPanel = pitchPanel;
        this.imageView = imageView;
        this.nativeAdContainer = nativeAdContainer;
        this.pitchSeekBar = pitchSeekBar;
        this.speedSeekBar = speedSeekBar;
        this.statusPanel = statusPanel;
        this.testButton = testButton;
        this.toolbar = toolbar;
        this.appBarLayout = appBarLayout;
        this.ttsEnginePanel = ttsEnginePanel;
    }

}
