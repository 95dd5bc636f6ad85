/*
 * Holds the app behind acceptance of a privacy text. It initializes the ad SDK, then goes straight
 * to the splash screen if the "firstTime" flag is already false. Otherwise it reads privacy.txt
 * from assets on a background thread, renders it as HTML on the main thread, and ticks the
 * checkbox once the user scrolls to the end. Pressing start works only while the box is ticked,
 * and it saves the flag so later launches skip this screen.
 */
package com.ixmeto.incomingcallername.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AudienceNetworkAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PrivacyAct extends Activity {

    /**
     * Mirrors the checkbox and is set only by its change listener. Unticking after the automatic
     * tick blocks the start button again.
     */
    boolean accepted = false;
    StringBuilder privacyText = new StringBuilder();
    BufferedReader privacyReader = null;
    TextView infoText, startButton;
    ScrollView scrollView;
    CheckBox checkBox;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("callerName", Context.MODE_PRIVATE);
        AudienceNetworkAds.initialize(this);
        com.facebook.ads.AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // The default of true means a fresh install shows the privacy screen.
        if (!prefs.getBoolean("firstTime", true)) {
            startActivity(new Intent(PrivacyAct.this, LazyFirstSplash.class));
            finish();
        } else {
            setContentView(R.layout.privacy_activity);
            scrollView = findViewById(R.id.scrollEnd);
            startButton = findViewById(R.id.btn_start);
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getStartedClicked(view);
                }
            });
            infoText = findViewById(R.id.tv_info);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        privacyReader = new BufferedReader(
                                new InputStreamReader(getAssets().open("privacy.txt")));
                        String mLine;
                        // Lines are appended with no separator, so line breaks in the displayed
                        // text come only from HTML markup in the file.
                        while ((mLine = privacyReader.readLine()) != null) {
                            privacyText.append(mLine);
                        }
                        privacyReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Posted whether or not reading succeeded. After an IOException the view shows
                    // whatever was read before the failure, possibly nothing.
                    new Handler(getMainLooper()).post(new Runnable() {
                        public void run() {
                            infoText.setText(Html.fromHtml(privacyText.toString().trim()));
                        }
                    });

                }
            }).start();
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {
                    // The end is reached when the content's bottom edge lies within the visible
                    // window. For example, content bottom 2000, view height 800 and scrollY 1200
                    // give 2000 <= 2000, which ticks the box.
                    if (scrollView.getChildAt(0).getBottom()
                            <= (scrollView.getHeight() + scrollView.getScrollY())) {
                        //scroll View is at bottom
                        checkBox.setChecked(true);
                    }
                }
            });
            // Looking this up after the scroll listener is registered works, because the listener
            // runs only on later scroll events.
            checkBox = findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean accept) {
                    accepted = accept;
                }
            });
        }
    }

    public void getStartedClicked(View view) {
        if (accepted) {
            // Saved before leaving, so the next launch takes the early branch in onCreate.
            prefs.edit().putBoolean("firstTime", false).apply();
            startActivity(new Intent(PrivacyAct.this, LazyFirstSplash.class));
            finish();
        } else {
            Toast.makeText(PrivacyAct.this, "Please tick check box first", Toast.LENGTH_SHORT).show();
        }
    }

}
