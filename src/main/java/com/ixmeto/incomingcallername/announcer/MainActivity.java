/*
 * Builds the main screen: it sets up the toolbar and navigation drawer, opens one feature screen
 * per tile, and shows a native ad and a delayed interstitial. onCreate starts the native ad load,
 * and the listener fills the ad layout when the current ad arrives. onCreate also posts a
 * one-second task that shows the shared interstitial only if it has already loaded. Each drawer
 * item opens a store or web page and then closes the drawer. onDestroy releases both ads.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.ixmeto.incomingcallername.announcer.lazy_act.LazyFlashBlink;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    final String TAG = MainActivity.class.getSimpleName();
    /**
     * Holds the ad being loaded. The listener compares each callback's ad against this reference,
     * so only the latest request is ever displayed.
     */
    NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout nativeAdView;

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Started before the rest of the layout wiring, so the network request runs while the
        // screen is set up. The result arrives later through the listener.
        loadNativeAd();
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the toolbar's drawer indicator match the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // A null tint keeps the menu icons in their own colors instead of the theme tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        findViewById(R.id.callerName).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LazyCallAnn.class));
            }
        });
        findViewById(R.id.smsName).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LazySmsSpeak.class));
            }
        });
        findViewById(R.id.flashAlert).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LazyFlashBlink.class));
            }
        });
        findViewById(R.id.action_settings).setOnClickListener( new View.OnClickListener() {
            public void onClick(View v){
                startActivity(new Intent(MainActivity.this, LazyCustomization.class));
            }
        });
        // May show a non-cancelable dialog. Once its skip flag is saved, it returns at once on
        // later launches.
        ProtectedAppsHelper.requestProtectedAppsSetup(this);
        // The Handler is created on the main thread, so the show runs on the UI thread about one
        // second after onCreate. If the interstitial has not loaded by then, nothing is shown and
        // there is no retry.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InterstitialAds.showIfReady();
            }
        }, 1000L);
    }

    private void loadNativeAd() {
            nativeAd = new NativeAd(this, "YOUR_PLACEMENT_ID");
            nativeAd.setAdListener(new NativeAdListener() {


                @Override
                public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                    Log.e(TAG, "Native ad finished downloading all assets.");
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Log.d(TAG, "Native ad is loaded and ready to be displayed!");
                    // Ignore callbacks for an ad other than the current one
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }
                    populateNativeAd(nativeAd);


                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    Log.d(TAG, "Native ad clicked!");
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    Log.d(TAG, "Native ad impression logged!");
                }


            });
            nativeAd.loadAd();
    }

    private void populateNativeAd(NativeAd nativeAd) {
        // Clears any earlier view registration for this ad before it is registered again at the
        // end of this method.
        nativeAd.unregisterView();
        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without attaching, so the LinearLayout root comes back for the cast; it is
            // then added to the container explicitly.
            nativeAdView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout, nativeAdLayout, false);
            nativeAdLayout.addView(nativeAdView);
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        com.facebook.ads.AdOptionsView adChoicesView = new com.facebook.ads.AdOptionsView(this, nativeAd, nativeAdLayout);
        // Emptied first, so the container holds a single ad-options view even if the ad is
        // populated again.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);
        AdIconView nativeAdIcon = nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle =  nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia =  nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext =  nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody =  nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel =  nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction =  nativeAdView.findViewById(R.id.native_ad_call_to_action);
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Only the title and the call-to-action button respond to clicks. The media and icon views
        // are passed separately so the SDK can render into them.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // A back press first closes an open drawer. It leaves the screen only when the drawer is
        // already closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.rate:
                try {
                    // The market scheme opens the store app. When no app handles it, the
                    // ActivityNotFoundException branch opens the same listing as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/details?id=" + getPackageName())));
                }
                break;
            case R.id.recm:
                try {
                    // Same store-app-then-web fallback as above, here for another app's listing.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.callrecorder")));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/details?id=com.example.callrecorder")));
                }
                break;
            case R.id.privacyP:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/document/d/PRIVACY_POLICY_DOCUMENT_ID/edit?usp=sharing")));
                break;
            case R.id.moreApps:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Placeholder+Studio")));
                break;
            default:
                break;
        }
        // Runs for every item, including ids that match no case, so the drawer always closes after
        // a selection.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true tells the navigation view to show the item as selected.
        return true;
    }

    @Override
    protected void onDestroy() {
            // Releases the native ad, then the shared interstitial, before the activity goes away.
            if (nativeAd != null) {
                nativeAd.destroy();
            }
        InterstitialAds.destroy();
        super.onDestroy();
    }
}
