/*
 * Screen for tuning the spoken announcement. A data-bound SpeechSettings view model holds the
 * preferences, while this activity adds a language picker, a shortcut to the system text-to-speech
 * settings, a test utterance and ads. A TextToSpeech engine is rebuilt on each resume, and its
 * onInit fills availableLocales. The status-panel check, the language dialog and findLocale all
 * read availableLocales, so until init succeeds they fall back to a "not available" toast or the
 * default locale. Leaving goes through onBackPressed, which shows the interstitial when it is
 * loaded and relies on the interstitial's dismissal listener to finish. onDestroy releases the
 * engine and both ads.
 */
package com.ixmeto.incomingcallername.announcer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.ixmeto.incomingcallername.announcer.databinding.PitchSettingsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LazyCustomization extends android.support.v7.app.AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * View model bound to the layout. It supplies the stored speaking-locale name and the
     * preferences holding pitch, speed and prefixText.
     */
    SpeechSettings settings;
    TextToSpeech tts;
    /**
     * Null until onInit succeeds on Lollipop or later. After that it is replaced only when a
     * rebuilt engine initialises.
     */
    Set<Locale> availableLocales;

    InterstitialAd interstitialAd;
    final String tag = LazyCustomization.class.getSimpleName();

    // Native Ads
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adContainer;
    /**
     * The native ad most recently requested. onAdLoaded compares the loaded ad against it.
     */
    NativeAd nativeAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the layout, sets it as the content view and returns the binding class generated
        // for it, whose fields expose the views used below.
        PitchSettingsBindingImpl binding = android.databinding.DataBindingUtil.setContentView(this, R.layout.lazy_activity_customization);

        settings = new SpeechSettings(this);
        binding.setViewModel(settings);

        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.loadAd();
        // The activity finishes from this listener's onInterstitialDismissed. onBackPressed depends
        // on that to leave the screen when it shows the interstitial instead of calling finish.
        interstitialAd.setAdListener(new com.facebook.ads.AbstractAdListener() {
            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

                super.onInterstitialDismissed(ad);
                finish();
            }
        });

        // Toolbar navigation routes through onBackPressed, so the interstitial logic applies there
        // too.
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Native Ad
        loadNativeAd();

        binding.statusPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a toast instead of the dialog below Lollipop or while availableLocales is
                // null or empty. getAvailableLanguages needs API 21, and the set arrives only from
                // onInit.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || availableLocales == null || availableLocales.size() <= 0) {
                    Toast.makeText(getApplicationContext(), "This option is not available in your device", Toast.LENGTH_SHORT).show();
                } else {
                    showLanguageDialog();
                }
            }
        });

        binding.ttsEnginePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tries the text-to-speech settings action first, then input-method settings, then
                // a toast. Checking resolveActivity before startActivity avoids
                // ActivityNotFoundException when no screen handles an action.
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Intent intent1 = new Intent();
                    intent1.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (intent1.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent1);
                    } else {
                        Toast.makeText(getApplicationContext(), "Plaase setting and change TTS engine", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        binding.testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tts != null) {
                    // Applies the saved locale, pitch and speed to the engine before speaking;
                    // pitch and speed default to 1.0.
                    Locale locale = findLocale(settings.getSpeakingLocale(), tts);
                    int result = tts.setLanguage(locale);
                    tts.setPitch(settings.getPreferences().getFloat("pitch", 1));
                    tts.setSpeechRate(settings.getPreferences().getFloat("speed", 1));

                    // The test is spoken only when setLanguage reports neither missing data nor an
                    // unsupported language; otherwise nothing is said.
                    if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                        // Speech parameters: an utterance id, the ring stream so playback follows
                        // ring volume, and volume 1, which is full volume.
                        HashMap<String, String> params = new HashMap<>();
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "stringId");
                        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_RING));
                        params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(1));

                        String text = settings.getPreferences().getString("prefixText", "");
                        // QUEUE_FLUSH drops any pending utterance. With the prefix "Call from",
                        // the engine says "Call from Love is calling you".
                        tts.speak(text + " Love is calling you", TextToSpeech.QUEUE_FLUSH, params);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A voice whose features include "notInstalled" needs data it does not
                            // have locally, so the toast asks for a connection when no network is
                            // up.
                            if (tts.getVoice().getFeatures().contains("notInstalled") && !isInternetAvailable()) {
                                Toast.makeText(getApplicationContext(), "Please connect to internet", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // A new engine is built on every resume, after the previous one is shut down.
        // availableLocales is refreshed asynchronously in onInit, not here.
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(this, this);
    }

    /**
     * Returns true when any network whose type name is WIFI or MOBILE is connected or connecting,
     * and false when none is.
     */
    private boolean isInternetAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] info = connectivity.getAllNetworkInfo();

        boolean hasWifi = false;
        boolean hasCellularData = false;
        for (NetworkInfo network : info) {
            if (network.getTypeName().equalsIgnoreCase("WIFI"))
                if (network.isConnected() || network.isConnectedOrConnecting())
                    hasWifi = true;
            if (network.getTypeName().equalsIgnoreCase("MOBILE"))
                if (network.isConnected() || network.isConnectedOrConnecting())
                    hasCellularData = true;
        }
        return hasWifi || hasCellularData;
    }

    /**
     * Lists only the locales the engine reports as usable. The entry whose display name matches
     * the stored locale name, ignoring case, is preselected; an index of -1 leaves nothing
     * checked.
     */
    private void showLanguageDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setIcon(R.drawable.lang);
        builder.setTitle("Select One language:-");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

        int index = -1;
        for (Locale locale : availableLocales) {
            int result = tts.isLanguageAvailable(locale);
            if (result != TextToSpeech.LANG_NOT_SUPPORTED && result != TextToSpeech.LANG_MISSING_DATA) {
                arrayAdapter.add(locale.getDisplayName());
                if (locale.getDisplayName().equalsIgnoreCase(settings.getSpeakingLocale()))
                    index = arrayAdapter.getCount() - 1;
            }
        }

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.setSingleChoiceItems(arrayAdapter, index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stores the display name rather than a Locale, and findLocale later maps that
                // name back to a Locale.
                String itemText = arrayAdapter.getItem(i);
                settings.setSpeakingLocale(itemText);
                dialogInterface.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onInit(int status) {
        // Fills availableLocales only when the engine initialised successfully and the API level
        // provides getAvailableLanguages.
        if (status == TextToSpeech.SUCCESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            availableLocales = tts.getAvailableLanguages();
        }
    }

    /**
     * Finds the available locale whose display name matches name, ignoring case; for example
     * "English (United Kingdom)" yields en_GB when the engine offers it. The default locale is
     * returned when the set is null, below Lollipop, or when nothing matches.
     */
    private Locale findLocale(String name, TextToSpeech textToSpeech) {
        if (availableLocales == null) {
            return Locale.getDefault();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Locale locale = Locale.getDefault();
                for (Locale local : availableLocales) {
                    if (local.getDisplayName().equalsIgnoreCase(name)) {
                        locale = local;
                        break;
                    }
                }
                return locale;
            } else {
                return Locale.getDefault();
            }
        }
    }

    // Native Ads
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_NATIVE_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                Log.e(tag, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                Log.e(tag, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                Log.d(tag, "Native ad is loaded and ready to be displayed!");
                // Only show the ad that is currently held
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                populateNativeAd(nativeAd);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                Log.d(tag, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                Log.d(tag, "Native ad impression logged!");
            }
        });

        nativeAd.loadAd();
    }

    // Populate the Ad view by setting the text and visibility of texts and buttons.
    private void populateNativeAd(NativeAd nativeAd) {
        // Clears the ad's earlier view registration before it is bound to the new container.
        nativeAd.unregisterView();

        // Add the Ad view into the set up layout.
        nativeAdLayout = findViewById(R.id.native_ad_container);
        LayoutInflater inflater = LayoutInflater.from(LazyCustomization.this);
        adContainer = (LinearLayout) inflater.inflate(R.layout.native_ad_layout3, nativeAdLayout, false);
        // Each call inflates and adds a fresh container to nativeAdLayout.
        nativeAdLayout.addView(adContainer);

        // Prepare the ad choices associated with the Ad.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        com.facebook.ads.AdOptionsView adChoicesView = new com.facebook.ads.AdOptionsView(LazyCustomization.this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adChoicesView, 0);

        // Look up the views of the ad layout.
        AdIconView nativeAdIcon = adContainer.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adContainer.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adContainer.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adContainer.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adContainer.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adContainer.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adContainer.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE keeps the button's space in the layout when the ad has no call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        // Register the Title and CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        // Only the title and the call-to-action button take clicks; the media and icon views are
        // passed for rendering.
        nativeAd.registerViewForInteraction(adContainer, nativeAdMedia, nativeAdIcon, clickableViews);
    }


    @Override
    protected void onDestroy() {
        // Both ads and the speech engine are released before super.onDestroy.
        if (tts != null) {
            tts.shutdown();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

        // Native Ad
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {
        // Once the interstitial is shown, the activity stays open until the dismissal listener
        // calls finish. When no ad has loaded yet, back finishes at once.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            finish();
        }
    }
}
