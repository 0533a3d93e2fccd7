/*
 * Shows the first-run guide pages in a ViewPager, with a start button and a skip link. Their
 * listener classes receive the activity and can call startMain to move on to MainActivity.
 */
package com.lanreza.eletube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.lanreza.eletube.common.BaseFragmentActivity;

public class GuideActivity extends BaseFragmentActivity{
    private TextView skipView;
    /**
     * The order of this array sets the order of the guide pages.
     */
    int[] guideImages = new int[]{R.drawable.guide1, R.drawable.guide2};
    Button startButton;

    // Opens the main screen and closes the guide
    static void startMain(GuideActivity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        // Finishing removes the guide from the back stack, so pressing back in the main screen
        // does not return here.
        activity.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        startButton = (Button)findViewById(R.id.btn_start);
        startButton.setOnClickListener(new GuideNextClickListener(this));
        skipView = (TextView) findViewById(R.id.tv_skip);
        skipView.setOnClickListener(new GuideSkipClickListener(this));

        ViewPager pager = (ViewPager)findViewById(R.id.vp_guide);
        pager.setAdapter(new GuidePagerAdapter(this, this, guideImages));
        pager.addOnPageChangeListener(new GuidePageChangeListener(this));
    }
}
