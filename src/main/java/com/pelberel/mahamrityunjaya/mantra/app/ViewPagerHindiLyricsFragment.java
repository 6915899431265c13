/*
 * Shows the first two-line row of the Hindi mantra text on a pager page, and opens
 * LyricsHindiActivity when that text is tapped. onCreateView inflates the layout and finds both
 * text views, then calls prepareArray. prepareArray reads the mantra string, splits it with
 * toRows, and hands the text, the rows and both text views to the hosting MainActivity. The
 * fragment must therefore be hosted by MainActivity, and prepareArray must run after the views are
 * found so the activity receives non-null references.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class ViewPagerHindiLyricsFragment extends Fragment {

    private final String TAG = "ViewPagerHindiLyricsFragment";

    TextView homeScreenHindiLyrics;
    TextView homeScreenHindiLyricsCounter;
    String fullText;
    MainActivity parentActivity;
    ArrayList<String> lyricsArr = new ArrayList<>();
    String[] lyricsArrFromSpace;
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View hindiLyricsView = null;
        try {

            hindiLyricsView = inflater.inflate(R.layout.view_pager_hindi_lyrics_fragment, container, false);

            context = getContext();

            parentActivity = (MainActivity) getActivity();

            homeScreenHindiLyrics = (TextView) hindiLyricsView.findViewById(R.id.homeScreenHindiLyrics);
            homeScreenHindiLyricsCounter = (TextView) hindiLyricsView.findViewById(R.id.homeScreenHindiLyricsCounter);

            // If prepareArray fails, lyricsArr stays the empty list from its initializer, so the
            // get(0) below throws and the outer catch logs it; the inflated view is still
            // returned.
            prepareArray();

            homeScreenHindiLyrics.setText(lyricsArr.get(0));

            homeScreenHindiLyrics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        Intent lyricsIntent = new Intent(context, LyricsHindiActivity.class);
                        context.startActivity(lyricsIntent);
                    } catch (Exception e) {
                        Log.e(TAG, "onClick(): " + e, e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): " + e, e);
        }
        return hindiLyricsView;
    }

    // Splits the full mantra text into rows of two lines each
    private void prepareArray() {

        try {
            fullText = getText(R.string.full_mantra_hindi).toString();
            lyricsArr = toRows(fullText);

            parentActivity.hindiFullText = fullText;
            parentActivity.hindiLyricsArr = lyricsArr;
            parentActivity.homeScreenHindiLyrics = homeScreenHindiLyrics;
            parentActivity.homeScreenHindiLyricsCounter = homeScreenHindiLyricsCounter;

        } catch (Exception e) {
            Log.e(TAG, "prepareArray(): " + e, e);
        }
    }

    // Splits a lyrics text into rows of two lines each; the English page uses it too
    static ArrayList<String> toRows(String fullText) {

        ArrayList<String> lyricsArr = new ArrayList<>();
        String[] tempArr = fullText.split("\\n");
        int length = tempArr.length;

        if (length > 2) {

            int count = 0;
            String tempRow = "";

            for (int i = 0; i < length; i++) {

                count++;

                // The newline is inserted only between lines, so a row never starts with one.
                if (tempRow.equals("")) {
                    tempRow += tempArr[i];
                } else {

                    tempRow += "\n" +  tempArr[i];
                }

                if (count == 2) {

                    lyricsArr.add(tempRow);
                    tempRow = "";
                    count = 0;
                }
            }

            if (!tempRow.equals("")) {
                lyricsArr.add(tempRow);
            }

        } else {

            lyricsArr = new ArrayList<>(Arrays.asList(tempArr));
        }
        return lyricsArr;
    }
}
