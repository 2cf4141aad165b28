/*
 * Places a banner in the adHolder frame, runs the consent request, and preloads and shows
 * interstitial and rewarded ads. It also holds the settings links, colours, strings and window
 * flags that the subclasses share. onCreate builds the banner and starts a TimeAnimator whose
 * listener, about every 100 ms, reloads stale ads, restarts interstitial loading and turns adState
 * into the rewarded button's status text. No ad loads until a consent status sets adsAllowed,
 * through requestConsent, the consent form or the 5-second consentRetry. Load listeners,
 * full-screen callbacks and the ticker share adState, retryStartTime, the loading flags and the ad
 * fields, plus SettingsState's rewarded, rewardTime, interBlock and interTime.
 */
package app.ui.layout;

import SettingsPackage.SettingsDoubleLineButton;
import SettingsPackage.SettingsGoogleLink;
import SettingsPackage.SettingsLabel;

import android.animation.TimeAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.StateSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.conversion.YesNoDialog;

import com.google.android.gms.ads.MobileAds;

import settings.SettingsState;
import contour.LanguageHelper;
import contour.ThemeColors;

import h1.f_2;
import h1.g_2;
import h1.h_2;
import h1.k_2;
import h1.l_2;

import app.math.ClickFeedback;
import app.math.TextScale;

import app.rewards.RewardMessage;

import launch.LaunchTasks;

import review.ReviewPrompt;

import zaltara.graphmaker.R;

public abstract class BaseAdActivity extends AppCompatActivity implements YesNoDialog.YesNoListener {

    /**
     * Created and sized in onCreate. Its visibility follows SettingsState.rewarded in onResume and
     * in the ticker's reward-expiry branch.
     */
    public h_2 bannerAd;
    protected abstract int getLayoutResId();
    public SettingsLabel alsoAvailableLabel;
    public SettingsGoogleLink adFreeLink;
    public SettingsGoogleLink sciCalcLink;
    public SettingsDoubleLineButton rewardedButton;
    public TextView consentChangeButton;
    public TextView privacyPolicyLink;
    public View consentChangeSpace;
    /**
     * Set to the current time whenever a rewarded load fails. The ticker measures the 30 s or 5 s
     * retry countdowns from it.
     */
    public long retryStartTime;

    String interstitialAdUnitId;
    String rewardedAdUnitId;

    Handler consentHandler = new Handler();
    ConsentRetryTask consentRetry = new ConsentRetryTask();
    /**
     * Built once in onCreate and reused by every banner, interstitial and rewarded load.
     */
    f_2 adRequest;

    /**
     * Set by onPause. While it is true, the consent failure listeners post no retry, and onResume
     * restarts consent instead.
     */
    boolean paused = false;
    /**
     * Static, so it outlives a single activity: once initialisation has finished in any instance,
     * later consent grants load ads directly instead of initialising again.
     */
    public static boolean adsInitialized = false;
    /**
     * Becomes true only inside consent callbacks. Every load method and the ticker's load paths
     * check it, so nothing loads before consent.
     */
    boolean adsAllowed = false;

    private c3.c_2 consentInfo;
    private c3.b_2 consentForm;
    private s1.a_2 interstitialAd;
    private z1.c_2 rewardedAd;

    Handler bannerHandler = new Handler();
    Handler interstitialHandler = new Handler();
    InterstitialRetryTask interstitialRetry = new InterstitialRetryTask();
    BannerRetryTask bannerRetry = new BannerRetryTask();
    /**
     * Stays true after onPause removes the posted task, so onResume knows it must still reload the
     * banner.
     */
    boolean bannerRetryPending = false;
    boolean interstitialRetryPending = false;
    boolean destroyed = false;
    /**
     * Rewarded-button state read by the ticker. States 1 to 3 are failures with retry countdowns,
     * 4 is the seven-day banner-free period, and 5 to 8 are fixed messages. State 0 has no case,
     * so the text stays unchanged.
     */
    public int adState = 0;

    TimeAnimator ticker = new TimeAnimator();
    /**
     * Last text sent to the rewarded button. The ticker compares against it so the button is only
     * updated when the text actually changes.
     */
    String statusText = "";
    /**
     * Set by the interstitial's callback b. onResume shows the review prompt once and then clears
     * it.
     */
    boolean reviewPending = false;
    public long lastTickTime = 0;

    // Preload tracking
    boolean interstitialLoading = false;
    /**
     * Stamped on each successful load. The ticker discards and reloads an ad once more than 55
     * minutes (3,300,000 ms) have passed since this time.
     */
    long interstitialLoadTime = 0;
    boolean rewardedLoading = false;
    long rewardedLoadTime = 0;


    /**
     * Only mode 1 is handled, which is the yesNoCode given to the dialog opened from the rewarded
     * entry. Only a yes answer starts the rewarded ad.
     */
    @Override
    public void onAnswer(boolean yes, int mode) {
        if (mode == 1) { // rewarded video
            if (yes) {
                showRewardedAd();
            }
        }
    }

    /**
     * Routes taps on the settings entries by view id. The two store entries open a listing; the
     * rewarded entry asks for confirmation first.
     */
    public void onSettingsLinkClick(int id) {
        if (id == R.id.adFreeLink) {
            // Tries the store app's package first. If starting that intent throws, the same
            // listing is opened by any app that handles the link.
            try {
                Intent playStoreBtn = new Intent(Intent.ACTION_VIEW);
                playStoreBtn.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.graphadfree"));
                playStoreBtn.setPackage("com.android.vending");
                startActivity(playStoreBtn);
            } catch (Exception ex) {
                Intent browserBtn = new Intent(Intent.ACTION_VIEW);
                browserBtn.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.graphadfree"));
                startActivity(browserBtn);
            }
        } else if (id == R.id.sciCalcLink) {
            try {
                Intent playStoreBtn = new Intent(Intent.ACTION_VIEW);
                playStoreBtn.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.scicalcpro"));
                playStoreBtn.setPackage("com.android.vending");
                startActivity(playStoreBtn);
            } catch (Exception ex) {
                Intent browserBtn = new Intent(Intent.ACTION_VIEW);
                browserBtn.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.scicalcpro"));
                startActivity(browserBtn);
            }
        } else if (id == R.id.rewardedAd) {
            // No dialog appears until a rewarded ad has loaded, so a confirmation always has an ad
            // to show. A yes comes back through onAnswer with code 1.
            if (rewardedAd != null) {
                YesNoDialog dialog = new YesNoDialog();
                Bundle args = new Bundle();
                args.putInt("textInt", R.string.rewarded_text);
                args.putInt("yesNoCode", 1);
                dialog.setArguments(args);
                dialog.setListener(this);
                dialog.show(getSupportFragmentManager(), "rewvidfrag");
            }
        }
    }


    /**
     * Plays the key tick, then opens the privacy statement string as a link in any viewer.
     */
    public class PrivacyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickFeedback.playKeyTickSound();
            Intent browser = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.privacy_statement)));
            startActivity(browser);
        }
    }

    /**
     * Plays the key tick, then opens the consent form if one has been loaded.
     */
    public class ConsentClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ClickFeedback.playKeyTickSound();
            showConsentForm();
        }
    }


    /**
     * The no-title feature must be requested before setContentView. The banner is added to
     * adHolder before its listener is attached and its visibility is decided.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getLayoutResId());
        applyFullscreenFlags();
        applyImmersiveMode();

        // The visible frame's width, converted by TextScale.toUnits, picks the banner size. For
        // example, 400 gives g_2.i with a 50-unit minimum height, 600 gives g_2.j with 60, and 800
        // gives g_2.l with 90.
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int width = outRect.width();
        float dpWidth = TextScale.toUnits(width);

        String bannerAdUnitId = getBannerAdUnitId();
        interstitialAdUnitId = getString(R.string.banner_ad_unit_id_interactivity);
        rewardedAdUnitId = getString(R.string.banner_ad_unit_id_reward);

        h_2 ad = new h_2(this);
        bannerAd = ad;

        if (dpWidth < 470) {
            ad.setAdSize(g_2.i);
            ad.setAdUnitId(bannerAdUnitId);
            ad.setMinimumHeight((int) TextScale.toPixels(50.0f));
        }
        if (dpWidth >= 470 && dpWidth < 730) {
            ad.setAdSize(g_2.j);
            ad.setAdUnitId(bannerAdUnitId);
            ad.setMinimumHeight((int) TextScale.toPixels(60.0f));
        }
        if (dpWidth >= 730) {
            ad.setAdSize(g_2.l);
            ad.setAdUnitId(bannerAdUnitId);
            ad.setMinimumHeight((int) TextScale.toPixels(90.0f));
        }

        FrameLayout layout = findViewById(R.id.adHolder);
        layout.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // Looked up here because the ticker and the rewarded load callbacks write status text to
        // it.
        rewardedButton = (SettingsDoubleLineButton) findViewById(R.id.rewardedAd);
        adRequest = new f_2.a_2().c();

        // A failed banner load marks a retry as pending and posts bannerRetry: after 30 s for
        // error code 3, or after 1 s for any other code. onPause removes the post, and onResume
        // reloads if the flag is still set.
        ad.setAdListener(new h1.c_2() {
            @Override
            public void e(l_2 adError) {
                bannerRetryPending = true;
                if (adError.a() == 3) {
                    bannerHandler.postDelayed(bannerRetry, 30000);
                } else {
                    bannerHandler.postDelayed(bannerRetry, 1000);
                }
            }
        });

        consentChangeButton = findViewById(R.id.consentChange);
        consentChangeSpace = findViewById(R.id.consentChangeSpace);
        privacyPolicyLink = findViewById(R.id.privacyPolicyShow);

        consentChangeButton.setOnClickListener(new ConsentClickListener());
        privacyPolicyLink.setOnClickListener(new PrivacyClickListener());

        // The consent-change entry stays hidden until the consent callback finds that a form is
        // available.
        consentChangeButton.setVisibility(View.GONE);
        consentChangeSpace.setVisibility(View.GONE);

        alsoAvailableLabel = findViewById(R.id.alsoAvailableLabel);
        adFreeLink = findViewById(R.id.adFreeLink);
        sciCalcLink = findViewById(R.id.sciCalcLink);
        // Stays disabled until a rewarded ad finishes loading.
        rewardedButton.setEnabled(false);

        // A reward still running from an earlier session hides the banner at once and starts the
        // ticker in the banner-free countdown.
        if (SettingsState.getInstance().rewarded) {
            ad.setVisibility(View.GONE);
            adState = 4;
        }

        RewardMessage.init(this);
        LaunchTasks.run(this);

        // TimeAnimator calls this every frame. The check against lastTickTime limits the work to
        // about once per 100 ms of animation time, and it stops while the ticker is paused.
        ticker.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                if (totalTime - lastTickTime > 100) {
                    lastTickTime = totalTime;

                    // Proactive ad refresh - ensure ads stay valid
                    if (interstitialAd != null && !interstitialLoading) {
                        if (System.currentTimeMillis() - interstitialLoadTime > 55 * 60 * 1000) {
                            interstitialAd = null;
                            loadInterstitial();
                        }
                    }
                    if (rewardedAd != null && !rewardedLoading) {
                        if (System.currentTimeMillis() - rewardedLoadTime > 55 * 60 * 1000) {
                            rewardedAd = null;
                            loadRewarded();
                        }
                    }

                    // Interstitial retry logic
                    if (SettingsState.getInstance().interBlock) {
                        if (isDailyCooldownOver()) {
                            if (adsAllowed) {
                                SettingsState.getInstance().interBlock = false;
                                loadInterstitial();
                            }
                        }
                    } else if (interstitialAd == null && !interstitialLoading && !interstitialRetryPending && adsAllowed) {
                        loadInterstitial();
                    }

                    // Rewarded status & 7-day expiry refresh
                    String newStatusText = statusText;
                    // Each failure state counts down from retryStartTime. For example, state 2
                    // entered 12,400 ms ago leaves 17,600 ms, shown as 18. Once below zero, the
                    // state resets to 0 and loadRewarded moves it to 5.
                    switch (adState) {
                        case 1: // NETWORK_ERROR
                            long remaining1 = (30000 - (System.currentTimeMillis() - retryStartTime));
                            String time1 = formatRemaining(remaining1);
                            newStatusText = LanguageHelper.getInstance().getString(R.string.network_error) + " " + time1;
                            if (remaining1 < 0) {
                                adState = 0;
                                loadRewarded();
                            }
                            break;
                        case 2: // NO_FILL
                            long remaining2 = (30000 - (System.currentTimeMillis() - retryStartTime));
                            String time2 = formatRemaining(remaining2);
                            newStatusText = LanguageHelper.getInstance().getString(R.string.no_ad_available) + " " + time2;
                            if (remaining2 < 0) {
                                adState = 0;
                                loadRewarded();
                            }
                            break;
                        case 3: // OTHER_ERROR
                            long remaining3 = (5000 - (System.currentTimeMillis() - retryStartTime));
                            String time3 = formatRemaining(remaining3);
                            newStatusText = LanguageHelper.getInstance().getString(R.string.error) + " " + time3;
                            if (remaining3 < 0) {
                                adState = 0;
                                loadRewarded();
                            }
                            break;
                        case 4: // BANNERS_REMOVED
                            // Counts seven days (604,800,000 ms) from rewardTime. At expiry,
                            // rewarded is cleared and the banner is shown again, but new loads and
                            // the reset to state 0 wait for consent.
                            long countdown = (long) (604800000 - (System.currentTimeMillis() - SettingsState.getInstance().rewardTime));
                            String timeLeft = formatRemaining(countdown);
                            newStatusText = LanguageHelper.getInstance().getString(R.string.banner_removed) + " " + timeLeft;
                            if (countdown < 0) {
                                SettingsState.getInstance().rewarded = false;
                                bannerAd.setVisibility(View.VISIBLE);
                                refreshBanner();
                                if (adsAllowed) {
                                    adState = 0;
                                    loadRewarded();
                                    loadBanner();
                                }
                            }
                            break;
                        case 5: // LOADING
                            newStatusText = LanguageHelper.getInstance().getString(R.string.loading_video_ad);
                            break;
                        case 6: // LOADED
                            newStatusText = LanguageHelper.getInstance().getString(R.string.ad_loaded);
                            break;
                        case 7: // INITIAL_NETWORK_ERROR
                            newStatusText = LanguageHelper.getInstance().getString(R.string.initial_network_error);
                            break;
                        case 8: // INITIALISING
                            newStatusText = LanguageHelper.getInstance().getString(R.string.initialising);
                            break;
                    }
                    // Pushing text only when it differs avoids redrawing the button on every tick.
                    if (!statusText.equals(newStatusText)) {
                        statusText = newStatusText;
                        rewardedButton.setSmallButtonText(newStatusText);
                        rewardedButton.invalidate();
                    }
                }
            }
        });
        ticker.start();
    }

    /**
     * The ticker is cancelled before teardown so its listener stops writing to views of the
     * finished activity.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        ticker.cancel();
        bannerAd.a();
        super.onDestroy();
    }

    /**
     * Removes every posted retry and pauses the ticker so nothing retries in the background. The
     * pending flags stay set so onResume can restart the work.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        consentHandler.removeCallbacks(consentRetry);
        interstitialHandler.removeCallbacks(interstitialRetry);
        bannerHandler.removeCallbacks(bannerRetry);
        ticker.pause();
    }

    /**
     * Restarts what onPause stopped: consent if not yet granted, pending banner and interstitial
     * retries, and the ticker. Banner visibility is reconciled with SettingsState.rewarded, and
     * refreshBanner is called only when the visibility actually changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (!adsAllowed) requestConsent();
        if (bannerRetryPending) loadBanner();
        if (interstitialRetryPending) { interstitialRetryPending = false; loadInterstitial(); }

        if (SettingsState.getInstance().rewarded) {
            if (bannerAd.getVisibility() == View.VISIBLE) {
                bannerAd.setVisibility(View.GONE);
                refreshBanner();
            }
        } else {
            if (bannerAd.getVisibility() == View.GONE) {
                bannerAd.setVisibility(View.VISIBLE);
                refreshBanner();
            }
        }
        if (reviewPending) ReviewPrompt.show(this);
        reviewPending = false;
        ticker.resume();
    }

    /**
     * Shows the initialising state unless a reward is active, then requests the consent status.
     * Status 1 or 3 grants ads, initialising them on first use. Any status other than 1, with
     * consentInfo.a() true, reveals the consent-change entry and preloads the form. A failure
     * while not paused retries after 5 s through consentRetry and shows the initial network error
     * state.
     */
    public void requestConsent() {
        if (!(SettingsState.getInstance().rewarded)) {
            statusText = LanguageHelper.getInstance().getString(R.string.initialising);
            rewardedButton.setSmallButtonText(statusText);
            adState = 8;
        }

        c3.d_2 params = new c3.d_2.a_2().b(false).a();
        consentInfo = c3.f_2.a(this);
        consentInfo.b(this, params,
                new c3.c_2.b_2() {
                    @Override public void a() {
                        if (consentInfo.c() == 1
                                || consentInfo.c() == 3) {
                            adsAllowed = true;
                            if (!adsInitialized) initAds(); else { loadBanner(); loadRewarded(); loadInterstitial(); }
                        }
                        if (consentInfo.c() != 1) {
                            if (consentInfo.a()) {
                                consentChangeButton.setVisibility(View.VISIBLE);
                                consentChangeSpace.setVisibility(View.VISIBLE);
                                loadConsentForm();
                            }
                        }
                    }
                }, new c3.c_2.a_2() {
                    @Override public void a(c3.e_2 e) {
                        if (!paused) {
                            consentHandler.postDelayed(consentRetry, 5000);
                            if (!(SettingsState.getInstance().rewarded)) {
                                adState = 7;
                                statusText = LanguageHelper.getInstance().getString(R.string.initial_network_error);
                                rewardedButton.setSmallButtonText(statusText);
                            }
                        }
                    }});
    }

    /**
     * Sets the static adsInitialized in the completion callback, and only then starts the banner,
     * interstitial and rewarded loads.
     */
    public void initAds() {
        MobileAds.initialize(this, new n1.c_2() {
            @Override public void a(n1.b_2 status) {
                adsInitialized = true;
                loadBanner();
                loadInterstitial();
                loadRewarded();
            }});
    }

    /**
     * Does nothing until loadConsentForm has stored a form. After the form closes, status 3 grants
     * ads, and a fresh form is loaded so the entry can open it again.
     */
    public void showConsentForm() {
        ClickFeedback.playKeyTickSound();
        // The form is loaded asynchronously after the consent button becomes visible
        if (consentForm == null) return;
        consentForm.a(this, new c3.b_2.a_2() {
            @Override public void a(c3.e_2 e) {
                if (consentInfo.c() == 3) {
                    adsAllowed = true;
                    if (!adsInitialized) initAds(); else { loadBanner(); loadRewarded(); loadInterstitial(); }
                }
                loadConsentForm();
            }});
    }

    /**
     * Stores the loaded form for showConsentForm. With status 2 the form is shown right away, and
     * as in showConsentForm, a close with status 3 grants ads and another form is loaded. A load
     * failure while not paused reruns the whole consent request after 5 s.
     */
    public void loadConsentForm() {
        c3.f_2.b(this, new c3.f_2.b_2() {
                    @Override public void a(c3.b_2 b) {
                        consentForm = b;
                        if (consentInfo.c() == 2) {
                            b.a(BaseAdActivity.this, new c3.b_2.a_2() {
                                @Override public void a(c3.e_2 e) {
                                    if (consentInfo.c() == 3) {
                                        adsAllowed = true;
                                        if (!adsInitialized) initAds(); else { loadBanner(); loadRewarded(); loadInterstitial(); }
                                    }
                                    loadConsentForm();
                                }});
                        }
                    }
                }, new c3.f_2.a_2() {
                    @Override public void b(c3.e_2 e) {
                        if (!paused) {
                            consentHandler.postDelayed(consentRetry, 5000);
                            if (!(SettingsState.getInstance().rewarded)) {
                                adState = 7;
                                statusText = LanguageHelper.getInstance().getString(R.string.initial_network_error);
                                rewardedButton.setSmallButtonText(statusText);
                            }
                        }
                    }});
    }

    /**
     * Skipped without consent and during the banner-free reward period.
     */
    public void loadBanner() {
        if (adsAllowed && !(SettingsState.getInstance().rewarded)) {
            bannerAd.b(adRequest);
        }
    }

    /**
     * Called by this class after each change it makes to bannerAd's visibility, except in
     * hideBanner.
     */
    public abstract void refreshBanner();

    /**
     * Used when a reward is recorded; the ticker makes the banner visible again when the seven
     * days end.
     */
    public void hideBanner() {
        bannerAd.setVisibility(View.GONE);
    }

    /**
     * Returns early without consent, when an ad is already held, when a load is running, or while
     * interBlock is set. On success, the load time is stamped and the full-screen callback
     * attached. On failure, a retry is posted after 30 s for error code 3, or after 1 s otherwise.
     */
    public void loadInterstitial() {
        if (!adsAllowed || interstitialAd != null || interstitialLoading) return;
        if (!(SettingsState.getInstance().interBlock)) {
            interstitialLoading = true;
            s1.b_2 adLoadListener = new s1.b_2() {
                @Override
                public void b(Object o) {
                    onLoaded((s1.a_2) o);
                }

                public void onLoaded(s1.a_2 ad) {
                    interstitialLoading = false;
                    interstitialLoadTime = System.currentTimeMillis();
                    interstitialAd = ad;
                    setInterstitialCallback();
                }

                @Override
                public void a(l_2 adError) {
                    interstitialLoading = false;
                    interstitialAd = null;
                    interstitialRetryPending = true;
                    if (adError.a() == 3) {
                        interstitialHandler.postDelayed(interstitialRetry, 30000);
                    } else {
                        interstitialHandler.postDelayed(interstitialRetry, 1000);
                    }
                }
            };
            s1.a_2.b(this, interstitialAdUnitId, adRequest, adLoadListener);
        }
    }

    /**
     * True once more than 24 hours (86,400,000 ms) have passed since interTime. For example, an
     * interTime 23 hours ago gives false.
     */
    public boolean isDailyCooldownOver() {
        long currTime = System.currentTimeMillis();
        long lastTime = SettingsState.getInstance().interTime;
        long milRemaining = (currTime - lastTime);
        return milRemaining > 24 * 60 * 60 * 1000;
    }

    /**
     * Sets the ad volume to the app volume divided by 20, clamped to the range 0.1 to 1. Volume 10
     * gives 0.5, 0 gives 0.1, and 25 gives 1.0.
     */
    public void showInterstitial() {
        if ((interstitialAd != null) && !(SettingsState.getInstance().interBlock)) {
            int effectiveVolumeSetting = SettingsState.volume;
            float vol = (float) effectiveVolumeSetting / 20;
            vol = Math.min(1.0f, vol);
            vol = Math.max(0.1f, vol);
            MobileAds.setAppVolume(vol);
            interstitialAd.e(this);
        }
    }

    /**
     * Skipped without consent, during a reward period, or while a load runs; otherwise state 5 is
     * shown at once. A success enables the button and shows state 6, unless a reward began
     * meanwhile. A failure maps error code 2 to state 1, code 3 to state 2 and anything else to
     * state 3, each starting its countdown from now.
     */
    public void loadRewarded() {
        if (!adsAllowed || (SettingsState.getInstance().rewarded) || rewardedLoading) return;
        adState = 5;
        statusText = LanguageHelper.getInstance().getString(R.string.loading_video_ad);
        rewardedButton.setSmallButtonText(statusText);
        rewardedLoading = true;
        z1.d_2 rewardedAdLoadCallback = new z1.d_2() {
            @Override
            public void b(Object o) {
                onLoaded((z1.c_2) o);
            }

            public void onLoaded(z1.c_2 ad) {
                rewardedLoading = false;
                rewardedLoadTime = System.currentTimeMillis();
                rewardedAd = ad;
                setRewardedCallback();
                if (!(SettingsState.getInstance().rewarded)) {
                    rewardedButton.setEnabled(true);
                    adState = 6;
                    statusText = LanguageHelper.getInstance().getString(R.string.ad_loaded);
                    rewardedButton.setSmallButtonText(statusText);
                }
            }

            @Override
            public void a(l_2 loadAdError) {
                rewardedLoading = false;
                rewardedAd = null;
                if (loadAdError.a() == 2) {
                    retryStartTime = System.currentTimeMillis();
                    adState = 1;
                } else if (loadAdError.a() == 3) {
                    retryStartTime = System.currentTimeMillis();
                    adState = 2;
                } else {
                    retryStartTime = System.currentTimeMillis();
                    adState = 3;
                }
            }
        };
        z1.c_2.b(this, rewardedAdUnitId, adRequest, rewardedAdLoadCallback);
    }

    /**
     * The reward listener only records the reward and its time. Hiding the banner and entering
     * state 4 happen in the callback set by setRewardedCallback.
     */
    public void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.d(this, new h1.o_2() {
                @Override public void a(z1.b_2 reward) {
                    SettingsState.getInstance().rewarded = true;
                    SettingsState.getInstance().rewardTime = System.currentTimeMillis();
                }});
        }
    }

    /**
     * Callback b drops the ad and queues the review prompt for the next onResume; since the ad is
     * then null, the ticker loads another. Callback e drops the ad, stamps interTime and sets
     * interBlock. That blocks interstitial loads until the ticker sees the 24-hour cooldown end.
     */
    public void setInterstitialCallback() {
        interstitialAd.c(new k_2() {
            @Override
            public void b() {
                interstitialAd = null;
                reviewPending = true;
            }

            @Override
            public void e() {
                interstitialAd = null;
                SettingsState.getInstance().interTime = System.currentTimeMillis();
                SettingsState.getInstance().interBlock = true;
            }
        });
    }

    /**
     * Callback b clears the ad and disables the button. It then enters the banner-free state 4 if
     * a reward was recorded, or otherwise resets to 0 and loads the next ad. Callback e only
     * clears the ad.
     */
    public void setRewardedCallback() {
        rewardedAd.c(new k_2() {
            @Override
            public void b() {
                rewardedAd = null;
                rewardedButton.setEnabled(false);
                if (SettingsState.getInstance().rewarded) {
                    hideBanner();
                    adState = 4;
                } else {
                    adState = 0;
                    loadRewarded();
                }
            }

            @Override
            public void e() {
                rewardedAd = null;
            }
        });
    }

    /**
     * Posted after consent failures, and does nothing if consent was granted in the meantime.
     */
    public class ConsentRetryTask implements Runnable {
        @Override public void run() { if (!adsAllowed) requestConsent(); }
    }

    /**
     * Clears the pending flag before loading so that a new failure can set it again.
     */
    public class BannerRetryTask implements Runnable {
        @Override public void run() { bannerRetryPending = false; loadBanner(); }
    }

    /**
     * Clears the pending flag before loading so that a failure can schedule the next retry.
     */
    public class InterstitialRetryTask implements Runnable {
        @Override public void run() { interstitialRetryPending = false; loadInterstitial(); }
    }

    /**
     * Truncates to whole seconds and adds one, then uses the widest unit needed; fields are not
     * zero-padded. For example, 90,000 ms gives 91 s, shown as 1:31, and 3,725,000 ms gives 3726
     * s, shown as 1:2:6. Beyond a day, the day count and the R.string.da text come first; -500 ms
     * still shows 1.
     */
    public String formatRemaining(long millis) {
        LanguageHelper lang = LanguageHelper.getInstance();
        long seconds = millis / 1000 + 1;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (seconds < 60) return String.valueOf(seconds);
        else if (seconds < 3600) return minutes + ":" + (seconds % 60);
        else if (seconds < 24 * 3600) return hours + ":" + (minutes % 60) + ":" + (seconds % 60);
        else return days + lang.getString(R.string.da) + (hours % 24) + ":" + (minutes % 60) + ":" + (seconds % 60);}

    /**
     * Read once in onCreate to configure the banner.
     */
    public abstract String getBannerAdUnitId();

    /**
     * Maps 0 to 3 to the per-screen unit id resources; any other value falls back to the same id
     * as 0.
     */
    public String getBannerAdUnitIdFor(int forWhichActivity) {
        int resourceId;
        switch (forWhichActivity) {
            case 0:
                resourceId = R.string.banner_ad_unit_id_graph;
                break;
            case 1:
                resourceId = R.string.banner_ad_unit_id_graph3D;
                break;
            case 2:
                resourceId = R.string.banner_ad_unit_id_graphComplex;
                break;
            case 3:
                resourceId = R.string.banner_ad_unit_id_eq_edit;
                break;
            default:
                resourceId = R.string.banner_ad_unit_id_graph;
                break;
        }

        return getString(resourceId);
    }

    /**
     * Applies the theme colours to the banner background and the settings entries. The two text
     * links use a state list: the small-text colour while pressed, and the main colour otherwise,
     * with StateSet.NOTHING as the catch-all last entry.
     */
    public void applyColors(int bgColor) {
        ThemeColors tc = ThemeColors.getInstance();
        bannerAd.setBackgroundColor(bgColor);
        alsoAvailableLabel.setTextColor(tc.elementTextColor);
        alsoAvailableLabel.setSmallTextColor(tc.elementSmallTextColor);
        adFreeLink.setTextColor(tc.elementTextColor);
        adFreeLink.setSmallTextColor(tc.elementSmallTextColor);
        sciCalcLink.setTextColor(tc.elementTextColor);
        sciCalcLink.setSmallTextColor(tc.elementSmallTextColor);
        rewardedButton.setTextColor(tc.elementTextColor);
        rewardedButton.setSmallTextColor(tc.elementSmallTextColor);

        ColorStateList colorList = new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_pressed }, // pressed
                        StateSet.NOTHING  // default
                },
                new int[] {
                        tc.elementSmallTextColor, // color when pressed
                        tc.elementTextColor // default color
                }
        );

        consentChangeButton.setTextColor(colorList);
        privacyPolicyLink.setTextColor(colorList);
    }

    /**
     * Sizes both links from the privacy link's current width. For example, 400 px at density 2
     * gives 400 × 0.055 / 2 = 11, and the consent link reuses that size.
     */
    public void applyTypeface(Typeface tf) {
        TextView linkText = findViewById(R.id.privacyPolicyShow);
        linkText.setTypeface(tf);
        float textSize = (float)linkText.getWidth() * (float)0.055/ TextScale.density;
        linkText.setTextSize(textSize);
        linkText = findViewById(R.id.consentChange);
        linkText.setTypeface(tf);
        linkText.setTextSize(textSize);
    }

    /**
     * Sets every label from the given resources, so resources for another locale can be passed in.
     */
    public void applyStrings(Resources resources) {
        alsoAvailableLabel.setTitleText(resources.getString(R.string.also_available));
        alsoAvailableLabel.setSecondLabel(resources.getString(R.string.AlsoavailableExp));
        adFreeLink.setTitleText(resources.getString(R.string.link_1_text));
        adFreeLink.setDeveloperText(resources.getString(R.string.developer));
        sciCalcLink.setTitleText(resources.getString(R.string.link_sci_text));
        sciCalcLink.setDeveloperText(resources.getString(R.string.developer));
        consentChangeButton.setText(resources.getString(R.string.advertising_consent));
        privacyPolicyLink.setText(resources.getString(R.string.privacy_policy));
        rewardedButton.setTitleText(resources.getString(R.string.rewarded_ad));
    }

    /**
     * Each branch clears the opposite flag, so the two fullscreen flags are never both set.
     */
    public void applyFullscreenFlags() {
        if (SettingsState.getInstance().hideStatusBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    public void applyImmersiveMode() {
        if (SettingsState.getInstance().hideNavigationBar) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(0);
        }
    }

    /**
     * Re-applies the navigation-bar setting on every focus change, not only at creation.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        applyImmersiveMode();
    }

    /**
     * Maps 0, 1 and 2 to the three graph activities, then finishes this one so the new screen
     * replaces it rather than stacking on top.
     */
    public void openGraphScreen(int graphType)
    {
        Intent toCall = null;
        switch (graphType) {
            case 0:
                toCall = new Intent(this, zaltara.graphmaker.GraphActivity.class);
                break;
            case 1:
                toCall = new Intent(this, zaltara.graphmaker.Graph3DActivity.class);
                break;
            case 2:
                toCall = new Intent(this, zaltara.graphmaker.FunctionZActivity.class);
                break;
            default:
                break;
        }
        startActivity(toCall);
        finish();
    }
}
