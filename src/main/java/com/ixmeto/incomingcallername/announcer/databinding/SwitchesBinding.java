package com.ixmeto.incomingcallername.announcer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Switch;

import com.facebook.ads.NativeAdLayout;
import com.ixmeto.incomingcallername.announcer.FlashAlertPrefs;

/**
 * Holds three switches bound to FlashAlertPrefs, plus a toolbar and an ad container. The subclass
 * ties switchA to the FlashAlertSms flag, switchB to FlashAlertCaller and switchC to
 * FlashAlertNoti.
 */
public abstract class SwitchesBinding extends ViewDataBinding {
    public final Switch switchA;
    public final NativeAdLayout nativeAdContainer;
    public final Switch switchB;
    public final Toolbar toolbar;
    public final Switch switchC;
    protected FlashAlertPrefs viewModel;

    protected SwitchesBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        Switch switchA, NativeAdLayout nativeAdContainer, Switch switchB, Toolbar toolbar, Switch switchC) {
        super(_bindingComponent, _root, _localFieldCount);
        this.switchA = switchA;
        this.nativeAdContainer = nativeAdContainer;
        this.switchB = switchB;
        this.toolbar = toolbar;
        this.switchC = switchC;
    }

}
