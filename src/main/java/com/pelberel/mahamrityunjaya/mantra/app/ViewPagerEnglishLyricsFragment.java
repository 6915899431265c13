/*
 * Builds the English lyrics page: it loads the full English mantra text, splits it into rows with
 * ViewPagerHindiLyricsFragment.toRows, and shows the first row. It then hands the text, the rows
 * and both of its text views to fields of MainActivity, which the home page's playback reads.
 * parentActivity has to be set before prepareArray, since prepareArray writes into it. Errors are
 * logged, so the returned view may be null or show no lyrics.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Page showing the English mantra lyrics in rows, handed to MainActivity as the Hindi page does.
 */
public class ViewPagerEnglishLyricsFragment extends Fragment {

    private final String TAG = "ViewPagerEnglishLyricsFragment";

    TextView homeScreenEnglishLyrics;
    TextView homeScreenEnglishLyricsCounter;
    String fullText;
    MainActivity parentActivity;
    /**
     * When toRows fails, the list stays empty, get(0) below throws, and onCreateView's catch logs
     * it.
     */
    ArrayList<String> lyricsArr = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View englishLyricsView = null;
        try {

            englishLyricsView = inflater.inflate(R.layout.view_pager_english_lyrics_fragment, container, false);

            // The cast holds only while this page is hosted by MainActivity; any other host throws
            // here.
            parentActivity = (MainActivity) getActivity();

            homeScreenEnglishLyrics = (TextView) englishLyricsView.findViewById(R.id.homeScreenEnglishLyrics);
            homeScreenEnglishLyricsCounter = (TextView) englishLyricsView.findViewById(R.id.homeScreenEnglishLyricsCounter);

            prepareArray();

            // One row can hold several lines: the tests expect "Om Tryambakam Yajamahe\nSugandhim
            // Pushtivardhanam" here.
            homeScreenEnglishLyrics.setText(lyricsArr.get(0));
        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): " + e, e);
        }
        return englishLyricsView;
    }

    private void prepareArray() {

        try {
            // toString drops any styling that getText keeps.
            fullText = getText(R.string.full_mantra_english).toString();
            lyricsArr = ViewPagerHindiLyricsFragment.toRows(fullText);

            parentActivity.englishFullText = fullText;
            parentActivity.englishLyricsArr = lyricsArr;
            parentActivity.homeScreenEnglishLyrics = homeScreenEnglishLyrics;
            parentActivity.homeScreenEnglishLyricsCounter = homeScreenEnglishLyricsCounter;

        } catch (Exception e) {
            Log.e(TAG, "prepareArray(): " + e, e);
        }
    }
}
