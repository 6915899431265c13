/*
 * Lets the user choose an image switch count of 1, 3, 5 or 10 by tapping one of four text views,
 * stores the choice through AppPreferences, and marks it as selected. onCreateView wires the four
 * views to onClick, marks the saved value with invalidateCountSelection, and loads one rotate
 * animation that every tap reuses. onClick saves the tapped value, selects that view alone and
 * spins it.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

public class ViewPagerImageSwitchCountFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "ViewPagerImageSwitchCountFragment";

    /**
     * Each view stands for the count in its name; onClick saves exactly that number.
     */
    TextView imageSwitchCount1;
    TextView imageSwitchCount3;
    TextView imageSwitchCount5;
    TextView imageSwitchCount10;
    AppPreferences appPreferences;
    Animation animation;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View imageSwitchCountView = null;
        try {

            imageSwitchCountView = inflater.inflate(R.layout.view_pager_image_switch_counter_fragment, container, false);

            appPreferences = new AppPreferences(getContext());

            imageSwitchCount1 = (TextView) imageSwitchCountView.findViewById(R.id.imageSwitchCount1);
            imageSwitchCount3 = (TextView) imageSwitchCountView.findViewById(R.id.imageSwitchCount3);
            imageSwitchCount5 = (TextView) imageSwitchCountView.findViewById(R.id.imageSwitchCount5);
            imageSwitchCount10 = (TextView) imageSwitchCountView.findViewById(R.id.imageSwitchCount10);


            imageSwitchCount1.setOnClickListener(this);
            imageSwitchCount3.setOnClickListener(this);
            imageSwitchCount5.setOnClickListener(this);
            imageSwitchCount10.setOnClickListener(this);

            // Runs before the animation is loaded; it only reads preferences and sets selection
            // state.
            invalidateCountSelection();

            // Loaded once per view creation and shared by all four views, so a tap reuses it
            // instead of reloading the resource.
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): " + e, e);
        }
        return imageSwitchCountView;
    }

    /**
     * Selects the view matching the saved count; a saved value other than 1, 3, 5 or 10 leaves all
     * four unselected. Nothing is deselected here, which is enough on a freshly inflated view.
     */
    private void invalidateCountSelection() {

        try {

            int currentImageSelection = appPreferences.getImageSwitchCount();

            if (currentImageSelection == 1) {
                imageSwitchCount1.setSelected(true);
            } else if (currentImageSelection == 3) {
                imageSwitchCount3.setSelected(true);
            } else if (currentImageSelection == 5) {
                imageSwitchCount5.setSelected(true);
            } else if (currentImageSelection == 10) {
                imageSwitchCount10.setSelected(true);
            }
        } catch (Exception e) {
            Log.e(TAG, "invalidateCountSelection(): " + e, e);
        }
    }

    @Override
    public void onClick(View v) {

        try {

            int viewID = v.getId();

            // Every branch saves first, then sets all four selection states so exactly one view
            // stays selected, then spins the tapped view.
            if (viewID == R.id.imageSwitchCount1) {

                appPreferences.saveImageSwitchCount(1);
                imageSwitchCount1.setSelected(true);
                imageSwitchCount3.setSelected(false);
                imageSwitchCount5.setSelected(false);
                imageSwitchCount10.setSelected(false);
                spinView(imageSwitchCount1);

            } else if (viewID == R.id.imageSwitchCount3) {

                appPreferences.saveImageSwitchCount(3);
                imageSwitchCount1.setSelected(false);
                imageSwitchCount3.setSelected(true);
                imageSwitchCount5.setSelected(false);
                imageSwitchCount10.setSelected(false);
                spinView(imageSwitchCount3);

            } else if (viewID == R.id.imageSwitchCount5) {

                appPreferences.saveImageSwitchCount(5);
                imageSwitchCount1.setSelected(false);
                imageSwitchCount3.setSelected(false);
                imageSwitchCount5.setSelected(true);
                imageSwitchCount10.setSelected(false);

                spinView(imageSwitchCount5);

            } else if (viewID == R.id.imageSwitchCount10) {

                appPreferences.saveImageSwitchCount(10);
                imageSwitchCount1.setSelected(false);
                imageSwitchCount3.setSelected(false);
                imageSwitchCount5.setSelected(false);
                imageSwitchCount10.setSelected(true);
                spinView(imageSwitchCount10);
            }
        } catch (Exception e) {
            Log.e(TAG, "onClick(): " + e, e);
        }
    }

    /**
     * Starts the rotate animation loaded in onCreateView on the given view; any exception is only
     * logged, and the count already saved stays.
     */
    private void spinView(TextView view) {
        try {
            view.startAnimation(animation);
        } catch (Exception e) {
            Log.e(TAG, "spinView(): " + e, e);
        }
    }
}
