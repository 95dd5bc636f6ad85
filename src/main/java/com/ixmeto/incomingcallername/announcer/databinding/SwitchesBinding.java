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
 * ties smsSwitch to the FlashAlertSms flag, callerSwitch to FlashAlertCaller and
 * notificationSwitch to FlashAlertNoti.
 */
public abstract class SwitchesBinding extends ViewDataBinding {
    public final Switch smsSwitch;
    public final NativeAdLayout nativeAdContainer;
    public final Switch callerSwitch;
    public final Toolbar toolbar;
    public final Switch notificationSwitch;
    protected FlashAlertPrefs viewModel;

    protected SwitchesBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
        Switch smsSwitch, NativeAdLayout nativeAdContainer, Switch callerSwitch, Toolbar toolbar, Switch notificationSwitch) {
        super(_bindingComponent, _root, _localFieldCount);
        this.smsSwitch = smsSwitch;
        this.nativeAdContainer = nativeAdContainer;
        this.callerSwitch = callerSwitch;
        this.toolbar = toolbar;
        this.notificationSwitch = notificationSwitch;
    }

}
