/*
 * Drives mantra playback, the lamp toggle and interstitial ads from the home page of the pager.
 * One onClick handles every button: play builds a looping MediaPlayer for the bundled audio on
 * first use and resumes it afterwards, pause pauses it, and stop releases it. The player is shared
 * with App through setCurrentMediaPlayer along with the play count, while playback and lamp state
 * are written into fields of the hosting MainActivity, so the fragment must be hosted by
 * MainActivity. An interstitial ad is requested when a new player starts and shown on a later
 * pause or on stop, with MainActivity.loadIntertitialAd marking whether one may be shown.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ViewPagerHomeFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private final String TAG = "ViewPagerHomeFragment";

    LinearLayout playOption;
    LinearLayout pauseOption;
    LinearLayout stopOption;
    LinearLayout minimizeOption;
    LinearLayout moreOption;
    MainActivity parentActivity;
    /**
     * Null means no player exists; the next play tap then builds a new one instead of resuming.
     */
    MediaPlayer mp;
    Context context;
    AppPreferences appPreferences;
    ImageView lampFlame;
    ImageView lampOnOption;
    ImageView lampOffOption;
    AnimationDrawable lampFlameAnimation;
    InterstitialAd interstitial;
    App app;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View homeView = null;
        try {
            homeView = inflater.inflate(R.layout.view_pager_home_fragment, container, false);

            parentActivity = (MainActivity) getActivity();
            context = getContext();
            appPreferences = new AppPreferences(context);
            app = (App) context.getApplicationContext();

            playOption = (LinearLayout) homeView.findViewById(R.id.playOption);
            pauseOption = (LinearLayout) homeView.findViewById(R.id.pauseOption);
            stopOption = (LinearLayout) homeView.findViewById(R.id.stopOption);
            minimizeOption = (LinearLayout) homeView.findViewById(R.id.minimizeOption);
            moreOption = (LinearLayout) homeView.findViewById(R.id.moreOption);

            lampFlame = (ImageView) homeView.findViewById(R.id.lampFlame);
            lampOnOption = (ImageView) homeView.findViewById(R.id.lampOnOption);
            lampOffOption = (ImageView) homeView.findViewById(R.id.lampOffOption);


            // All seven controls share this fragment's onClick, which tells them apart by view id.
            lampOnOption.setOnClickListener(this);
            lampOffOption.setOnClickListener(this);
            playOption.setOnClickListener(this);
            pauseOption.setOnClickListener(this);
            stopOption.setOnClickListener(this);
            minimizeOption.setOnClickListener(this);
            moreOption.setOnClickListener(this);


            // The flame's background must be an animation drawable; if it is not, the cast throws
            // and the outer catch logs it, with the listeners above already set.
            lampFlameAnimation = (AnimationDrawable) lampFlame.getBackground();
            lampFlameAnimation.start();

        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): " + e, e);
        }
        return homeView;
    }

    @Override
    public void onClick(View v) {

        try {

            int viewID = v.getId();

            if (viewID == R.id.lampOnOption) {

                parentActivity.moveableLampLayout.setVisibility(View.VISIBLE);
                parentActivity.startLampAnimation();
                lampOnOption.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the local flame's space in the layout while the
                // movable lamp from the activity is shown.
                lampFlame.setVisibility(View.INVISIBLE);
                lampOffOption.setVisibility(View.VISIBLE);

            } else if (viewID == R.id.lampOffOption) {

                // The animation is cleared before hiding, so the moving lamp stops instead of
                // running on a hidden view.
                parentActivity.moveableLampLayout.clearAnimation();
                parentActivity.moveableLampLayout.setVisibility(View.GONE);

                lampOnOption.setVisibility(View.VISIBLE);
                lampFlame.setVisibility(View.VISIBLE);
                lampOffOption.setVisibility(View.GONE);

            } else if (viewID == R.id.playOption) {

                // A null player means nothing has been started, or the last one was stopped or
                // finished, so a fresh player and a fresh ad request are made; otherwise the
                // paused player resumes from its position.
                if (mp == null) {

                    playMantra(context);

                    // The flag must be set before loadGoogleInterstitialAds, which builds an ad
                    // only while it is true.
                    parentActivity.loadIntertitialAd = true;
                    loadGoogleInterstitialAds();

                } else {

                    mp.start();
                    showPauseHidePlay();
                }

                parentActivity.isMediaPlayerPaused = false;
                parentActivity.startLyricsAnimation();
            } else if (viewID == R.id.pauseOption) {

                if (mp != null) {
                    mp.pause();
                    showPlayHidePause();

                    // The ad is shown at most once per request: the flag is cleared here and set
                    // again only by a new play or by the ad listener's failed, closed or
                    // left-application callbacks.
                    if (parentActivity.loadIntertitialAd) {
                        interstitial.show();
                        parentActivity.loadIntertitialAd = false;
                    }
                }

                parentActivity.isMediaPlayerPaused = true;

            } else if (viewID == R.id.minimizeOption) {

                parentActivity.moveTaskToBack(true);

            } else if (viewID == R.id.moreOption) {

                Intent moreActivityIntent = new Intent(context, MoreActivity.class);
                startActivity(moreActivityIntent);

            } else if (viewID == R.id.stopOption) {

                // Stopping resets the shared play count to zero, releases the player and clears
                // App's reference before dropping the local one, so the next play starts a new
                // player from the beginning.
                parentActivity.isLyricsAnimationStarted = false;
                app.setMantraPlayCount(0);
                showPlayHidePause();
                mp.release();
                app.setCurrentMediaPlayer(null);
                mp = null;
                // The stop and minimize buttons fade out and become INVISIBLE, undoing
                // showStopAndMinimizeButton.
                startFadeOutAnimation();
                stopOption.setVisibility(View.INVISIBLE);
                minimizeOption.setVisibility(View.INVISIBLE);

                interstitial.show();
                parentActivity.loadIntertitialAd = false;

                parentActivity.setRepeatCounterFinished(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick(): " + e, e);
        }
    }

    /**
     * Builds a player for the raw audio resource through an android.resource URI, prepares it
     * synchronously, starts it and sets it to loop. It then publishes the player to App and sets
     * the play count to 1. The pause button is swapped in first, so the buttons already read as
     * playing even if a later step throws.
     */
    private void playMantra(Context context) {

        int audioResourceID = R.raw.mahamrityunjaya;

        try {

            showPauseHidePlay();

            Uri songUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + audioResourceID);

            mp = new MediaPlayer();
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(context, songUri);
            mp.prepare();
            mp.start();
            mp.setLooping(true);

            app.setCurrentMediaPlayer(mp);

            showStopAndMinimizeButton();
            app.setMantraPlayCount(1);
        } catch (Exception e) {
            Log.e(TAG, "playMantra(): " + e, e);
        }
    }

    private void showPauseHidePlay() {
        try {
            playOption.setVisibility(View.GONE);
            pauseOption.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "showPauseHidePlay(): " + e, e);
        }
    }

    private void showPlayHidePause() {
        try {
            pauseOption.setVisibility(View.GONE);
            playOption.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "showPlayHidePause(): " + e, e);
        }
    }

    private void showStopAndMinimizeButton() {
        try {
            startFadeInAnimation();
            stopOption.setVisibility(View.VISIBLE);
            minimizeOption.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Log.e(TAG, "showStopAndMinimizeButton(): " + e, e);
        }
    }

    /**
     * Restarts playback while App's play count is below the saved repeat count, raising the count
     * each time; otherwise it restores the play button and drops the player. For example, with a
     * repeat count of 3, completions at counts 1 and 2 restart playback and move the count to 2
     * and then 3, and the completion at count 3 ends it.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        try {
            int repeatMantraCount = appPreferences.getMantraRepeatCount();
            int currentPlayCount = app.getMantraPlayCount();

            if (currentPlayCount < repeatMantraCount) {
                mp.start();
                app.setMantraPlayCount(currentPlayCount + 1);
            } else {
                showPlayHidePause();
                mp.reset();
                mp = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "onCompletion(): " + e, e);
        }
    }


    /**
     * The same Animation instance is started on both buttons so they fade together.
     */
    protected void startFadeInAnimation() {

        try {
            Animation fadeIn = AnimationUtils.loadAnimation(context, R.anim.fade_in);
            stopOption.startAnimation(fadeIn);
            minimizeOption.startAnimation(fadeIn);

        } catch (Exception e) {
            Log.e(TAG, "startFadeInAnimation(): " + e, e);
        }
    }

    protected void startFadeOutAnimation() {
        try {
            Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            stopOption.startAnimation(fadeOut);
            minimizeOption.startAnimation(fadeOut);
        } catch (Exception e) {
            Log.e(TAG, "startFadeOutAnimation(): " + e, e);
        }
    }

    private void loadGoogleInterstitialAds() {

        try {

            // The left comparison is between two constant strings that differ, so an ad is built
            // only when the activity's flag is set.
            if ((!"YOUR_INTERSTITIAL_AD_UNIT_ID".equals("0")) && parentActivity.loadIntertitialAd) {

                interstitial = new InterstitialAd(context);

                interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

                AdRequest adRequest = adRequestBuilder.build();

                // Each call creates a new InterstitialAd and starts loading it; show is called
                // later, from pause or stop.
                interstitial.loadAd(adRequest);

                interstitial.setAdListener(new AdListener() {
                                               @Override
                                               public void onAdLoaded() {
                                                   super.onAdLoaded();
                                               }

                                               @Override
                                               public void onAdFailedToLoad(int errorCode) {
                                                   super.onAdFailedToLoad(errorCode);

                                                   Log.d(TAG, "errorCode: " + errorCode);

                                                   // Failure, closing and leaving the app all set the
                                                   // flag back to true, so a later pause may show an ad
                                                   // again.
                                                   parentActivity.loadIntertitialAd = true;
                                               }

                                               @Override
                                               public void onAdClosed() {
                                                   super.onAdClosed();
                                                   parentActivity.loadIntertitialAd = true;
                                               }

                                               @Override
                                               public void onAdLeftApplication() {
                                                   super.onAdLeftApplication();
                                                   parentActivity.loadIntertitialAd = true;
                                               }
                                           }
                );
            }
        } catch (Exception e) {

            Log.e(TAG, "loadGoogleInterstitialAds(): " + e.toString());
        }
    }
}
