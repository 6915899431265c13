/*
 * Robolectric tests of the home page's controls and of the two lyrics pages, each run on a
 * MainActivity started by MainActivityTest.startWithoutPopup after its sounds are registered.
 * Clicks drive the buttons, and waitFor lets the lyric thread run in real time while the main
 * looper is advanced by as much, so the lyrics' highlighting and counters change as in use.
 * highlighted reads the first coloured span, lampOffset samples LampAnimation at a chosen time,
 * and repeatTwiceWithWordsOf shortens playback through the saved repeat count and the static word
 * timings.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import static com.pelberel.mahamrityunjaya.mantra.app.MainActivityTest.idle;
import static com.pelberel.mahamrityunjaya.mantra.app.MainActivityTest.startWithoutPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    MainActivity activity;
    ViewPagerHomeFragment home;

    @Before
    public void startMainScreen() {
        // Done before the activity starts, so players created during start find their sounds.
        MainActivityTest.registerSounds();
        activity = startWithoutPopup();
        // ViewPagerAdapter.instantiateItem fills home during setup.
        home = (ViewPagerHomeFragment) activity.viewPagerAdapter.home;
    }

    /** Waits for the lyric thread, running what it hands to the main thread as frames go by. */
    static void waitFor(long millis) throws InterruptedException {
        // Each round's 20 ms sleep lets the background thread advance, and idle(20) moves the main
        // looper the same 20 ms so that its posts run; waitFor(1900) takes about 95 rounds.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle(20);
        }
    }

    static String highlighted(TextView lyrics) {
        Spanned text = (Spanned) lyrics.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Only the first span counts; null means no word is highlighted.
        return spans.length == 0 ? null : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    /** Where the lamp animation has moved the lamp, this long into a cycle that starts now. */
    float[] lampOffset(long millis) {
        Animation lamp = activity.moveableLampLayout.getAnimation();
        // With the start set to 0, the time passed to getTransformation is the time into the
        // cycle.
        lamp.setStartTime(0);
        Transformation transformation = new Transformation();
        // The test's 0, 2500 and 5000 treat a cycle as 5000 ms: at 2500 the progress is 0.5, the
        // angle is π, and x lies two radii left of the start; at 5000 the angle is 2π and the lamp
        // is back.
        lamp.getTransformation(millis, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // MTRANS_X and MTRANS_Y are the entries that setTranslate writes.
        return new float[]{values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]};
    }

    @Test
    public void lampOnCirclesTheLampAndHidesTheSmallFlameLampOffRestores() {
        home.lampOnOption.performClick();
        assertEquals(View.VISIBLE, activity.moveableLampLayout.getVisibility());
        assertTrue(activity.moveableLampLayout.getAnimation() instanceof LampAnimation);
        float[] start = lampOffset(0), half = lampOffset(2500), full = lampOffset(5000);
        assertTrue("half a cycle later the lamp is across the circle", Math.abs(start[0] - half[0]) > 1);
        assertEquals(start[0], full[0], 0.01);
        assertEquals(View.INVISIBLE, home.lampFlame.getVisibility());
        assertEquals(View.VISIBLE, home.lampOffOption.getVisibility());
        assertEquals(View.GONE, home.lampOnOption.getVisibility());

        home.lampOffOption.performClick();
        assertEquals(View.GONE, activity.moveableLampLayout.getVisibility());
        assertNull(activity.moveableLampLayout.getAnimation());
        assertEquals(View.VISIBLE, home.lampFlame.getVisibility());
        assertEquals(View.VISIBLE, home.lampOnOption.getVisibility());
    }

    @Test
    public void playHighlightsAndCountsPauseFreezesPlayResumesStopResets() throws Exception {
        home.playOption.performClick();
        assertTrue(home.mp.isPlaying());
        assertTrue(home.mp.isLooping());
        assertEquals(View.VISIBLE, home.stopOption.getVisibility());
        assertEquals(View.VISIBLE, home.minimizeOption.getVisibility());
        assertEquals(View.VISIBLE, home.pauseOption.getVisibility());

        waitFor(1900);
        assertEquals("त्र्यम्बकं", highlighted(activity.homeScreenHindiLyrics));
        assertEquals("Tryambakam", highlighted(activity.homeScreenEnglishLyrics));
        // 11 is the default repeat count, as no count was saved.
        assertEquals("1 / 11", activity.homeScreenHindiLyricsCounter.getText().toString());
        assertEquals("1 / 11", activity.homeScreenEnglishLyricsCounter.getText().toString());

        home.pauseOption.performClick();
        assertFalse(home.mp.isPlaying());
        assertFalse("the interstitial is shown once per load", activity.loadIntertitialAd);
        assertEquals(View.VISIBLE, home.playOption.getVisibility());
        // Two seconds pass while paused, and the highlight does not move.
        waitFor(2000);
        assertEquals("त्र्यम्बकं", highlighted(activity.homeScreenHindiLyrics));

        home.playOption.performClick();
        assertTrue(home.mp.isPlaying());
        waitFor(700);
        // 700 ms more of play moves on to the next word, so the paused time was not counted.
        assertEquals("यजामहे", highlighted(activity.homeScreenHindiLyrics));

        // Taken before the stop, because the stop sets home.mp to null.
        ShadowMediaPlayer player = shadowOf(home.mp);
        home.stopOption.performClick();
        assertNull(home.mp);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
        assertEquals(View.INVISIBLE, home.stopOption.getVisibility());
        assertEquals(View.VISIBLE, home.playOption.getVisibility());
        assertEquals(View.INVISIBLE, activity.homeScreenHindiLyricsCounter.getVisibility());
        assertEquals(activity.hindiLyricsArr.get(0), activity.homeScreenHindiLyrics.getText().toString());
        assertEquals(activity.englishLyricsArr.get(0), activity.homeScreenEnglishLyrics.getText().toString());
    }

    /** A saved repeat count of 2, and every word of the mantra this many seconds long. */
    static void repeatTwiceWithWordsOf(double seconds) {
        // commit writes at once to the same file and key that AppPreferences reads, so
        // getMantraRepeatCount returns 2.
        RuntimeEnvironment.getApplication().getSharedPreferences("mahamrityunjaya_mantra_preferences", 0)
                .edit().putInt("mantra_repeat_count", 2).commit();
        for (int i = 0; i < MainActivity.mantraWordTimeDiff.size(); i++) {
            // The list is static, so new timings reach the activity already started.
            MainActivity.mantraWordTimeDiff.set(i, seconds);
        }
    }

    @Test
    public void mantraStopsByItselfAfterTheSavedRepeatCount() throws Exception {
        // At 0.02 s a word, both repeats end well within the 1.5 s waited.
        repeatTwiceWithWordsOf(0.02);
        home.playOption.performClick();
        waitFor(1500);
        assertNull(home.mp);
        assertEquals(View.VISIBLE, home.playOption.getVisibility());
        assertEquals(View.INVISIBLE, activity.homeScreenHindiLyricsCounter.getVisibility());
    }

    @Test
    public void aStopEndsTheLyricThreadSoThatTheNextPlayRepeatsInFull() throws Exception {
        repeatTwiceWithWordsOf(0.15);
        home.playOption.performClick();
        waitFor(300);
        Thread paused = activity.lyricsThread;
        home.pauseOption.performClick();
        waitFor(300);
        home.stopOption.performClick();
        waitFor(400);
        // The thread saved before the pause must be dead 400 ms after the stop.
        assertFalse("a stop while paused ends the lyric thread", paused.isAlive());

        home.playOption.performClick();
        waitFor(2300);
        home.stopOption.performClick();
        home.playOption.performClick();
        // After the earlier play stopped, only the new one runs: "1 / 2" shows that its count
        // started over.
        waitFor(1100);
        assertNotNull("the stopped play does not end the new one", home.mp);
        assertEquals("1 / 2", activity.homeScreenHindiLyricsCounter.getText().toString());
        home.stopOption.performClick();
    }

    @Test
    public void minimizeMovesTheAppBackAndMoreOpensTheMoreScreen() {
        home.minimizeOption.performClick();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        home.moreOption.performClick();
        assertEquals(MoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startedWithAutoPlayTheMantraPlaysByItself() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("IsAutoPlayMantra", true);
        MainActivity auto = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Advances the main looper 1.1 s, so the delayed auto play runs.
        idle(1100);
        ViewPagerHomeFragment autoHome = (ViewPagerHomeFragment) auto.viewPagerAdapter.home;
        assertNotNull(autoHome.mp);
        assertTrue(autoHome.mp.isPlaying());
        // Stopping ends the lyric thread so that it does not outlast the test.
        autoHome.stopOption.performClick();
    }

    @Test
    public void hindiPageShowsItsRowsAndATapOpensTheFullLyrics() {
        TextView hindi = activity.findViewById(R.id.homeScreenHindiLyrics);
        assertEquals("ॐ त्र्यम्बकं यजामहे\nसुगन्धिं पुष्टिवर्धनम्।", hindi.getText().toString());
        assertEquals(2, activity.hindiLyricsArr.size());
        hindi.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(LyricsHindiActivity.class.getName(), opened.getComponent().getClassName());

        LyricsHindiActivity lyrics = Robolectric.buildActivity(LyricsHindiActivity.class, opened).setup().get();
        // Built from the very intent that the click started.
        assertEquals(lyrics.getString(R.string.full_mantra_hindi),
                ((TextView) lyrics.findViewById(R.id.fullHindiLyrics)).getText().toString());
    }

    @Test
    public void englishPageShowsItsRowsAndHandsThemToTheMainScreen() {
        TextView english = activity.findViewById(R.id.homeScreenEnglishLyrics);
        assertEquals("Om Tryambakam Yajamahe\nSugandhim Pushtivardhanam", english.getText().toString());
        assertEquals(english, activity.homeScreenEnglishLyrics);
        assertEquals(activity.findViewById(R.id.homeScreenEnglishLyricsCounter), activity.homeScreenEnglishLyricsCounter);
        assertEquals(2, activity.englishLyricsArr.size());
        assertEquals(activity.getString(R.string.full_mantra_english), activity.englishFullText);
    }
}
