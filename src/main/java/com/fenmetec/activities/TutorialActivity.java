/*
 * Runs a five-page swipeable tutorial and keeps a row of five dot indicators and a skip/done label
 * in step with the visible page. onCreate binds the views. It then calls initialiseViewPager,
 * which builds the fragment list, hands it to the pager adapter and registers this activity as the
 * page-change listener. On each page change, onPageSelected repaints all the indicators. The label
 * ends the tutorial from any page by opening the login screen and recording in prefs_file that the
 * tutorial has been seen.
 */
package com.fenmetec.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmetec.R;
import com.fenmetec.adapters.PagerAdapter;
import com.fenmetec.fragments.TutorialFive;
import com.fenmetec.fragments.TutorialFour;
import com.fenmetec.fragments.TutorialOne;
import com.fenmetec.fragments.TutorialThree;
import com.fenmetec.fragments.TutorialTwo;

import java.util.List;
import java.util.Vector;

/**
 * Pages through the tutorial screens and highlights the indicator of the current page.
 */
public class TutorialActivity extends ActionBarActivity implements ViewPager.OnPageChangeListener{

    private ViewPager tutorialPager;
    /**
     * Indicator dots, one per page in order. onPageSelected paints the current one round_white and
     * the rest black_round.
     */
    private  ImageView one,two,three,four,five;
    private PagerAdapter mPagerAdapter;
    /**
     * Acts as Skip on the first four pages and as Done on the last, with the same click handler in
     * both cases.
     */
    private TextView tvSkip;
    /** Called when the activity is first created. */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_new);
        tutorialPager = (ViewPager) this.findViewById(R.id.tutorial_pager);
        one = (ImageView)findViewById(R.id.one);
        two = (ImageView)findViewById(R.id.two);
        three = (ImageView)findViewById(R.id.three);
        four = (ImageView)findViewById(R.id.four);
        five = (ImageView)findViewById(R.id.five);
        tvSkip = (TextView)findViewById(R.id.tvSkipTuts);
        // Runs after the indicator and label fields are set, because the page-change callbacks
        // registered here paint them.
        initialiseViewPager();

        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TutorialActivity.this,LoginActivity.class));
                SharedPreferences sharedPreferences = getSharedPreferences("prefs_file", MODE_PRIVATE);
                // Saving isFirstTime as false marks the tutorial as seen. finish then removes this
                // screen, so Back from the login screen does not return here.
                sharedPreferences.edit().putBoolean("isFirstTime",false).apply();
                finish();
            }
        });
    }



    /**
     * Only calls through to the superclass; nothing is refreshed on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void initialiseViewPager() {
        // The order here fixes page positions 0 to 4, which onPageSelected maps to indicators one
        // to five. Adding a page needs a new indicator and a new case.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, TutorialOne.class.getName()));
        fragments.add(Fragment.instantiate(this, TutorialTwo.class.getName()));
        fragments.add(Fragment.instantiate(this, TutorialThree.class.getName()));
        fragments.add(Fragment.instantiate(this, TutorialFour.class.getName()));
        fragments.add(Fragment.instantiate(this, TutorialFive.class.getName()));

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments);

        tutorialPager.setAdapter(mPagerAdapter);

        tutorialPager.setOnPageChangeListener(this);
    }
    /**
     * Required by OnPageChangeListener. Only the final selection matters here, so scroll state and
     * scroll progress are ignored.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        // Every case sets all five dots, so the highlight is right whichever page was shown
        // before. For example, swiping from position 4 back to 3 whitens four, blackens the other
        // four dots including five, and sets the label back to skip.
        switch (position){
            case 0:
                one.setBackground(getResources().getDrawable(R.drawable.round_white));
                two.setBackground(getResources().getDrawable(R.drawable.black_round));
                three.setBackground(getResources().getDrawable(R.drawable.black_round));
                four.setBackground(getResources().getDrawable(R.drawable.black_round));
                five.setBackground(getResources().getDrawable(R.drawable.black_round));
                tvSkip.setText(R.string.skip);
                break;
            case 1:
                two.setBackground(getResources().getDrawable(R.drawable.round_white));
                one.setBackground(getResources().getDrawable(R.drawable.black_round));
                three.setBackground(getResources().getDrawable(R.drawable.black_round));
                four.setBackground(getResources().getDrawable(R.drawable.black_round));
                five.setBackground(getResources().getDrawable(R.drawable.black_round));
                tvSkip.setText(R.string.skip);
                break;
            case 2:
                three.setBackground(getResources().getDrawable(R.drawable.round_white));
                two.setBackground(getResources().getDrawable(R.drawable.black_round));
                one.setBackground(getResources().getDrawable(R.drawable.black_round));
                four.setBackground(getResources().getDrawable(R.drawable.black_round));
                five.setBackground(getResources().getDrawable(R.drawable.black_round));
                tvSkip.setText(R.string.skip);
                break;
            case 3:
                four.setBackground(null);
                four.setBackground(getResources().getDrawable(R.drawable.round_white));
                two.setBackground(getResources().getDrawable(R.drawable.black_round));
                three.setBackground(getResources().getDrawable(R.drawable.black_round));
                one.setBackground(getResources().getDrawable(R.drawable.black_round));
                five.setBackground(getResources().getDrawable(R.drawable.black_round));
                tvSkip.setText(R.string.skip);
                break;
            case 4:
                five.setBackground(getResources().getDrawable(R.drawable.round_white));
                two.setBackground(getResources().getDrawable(R.drawable.black_round));
                three.setBackground(getResources().getDrawable(R.drawable.black_round));
                four.setBackground(getResources().getDrawable(R.drawable.black_round));
                one.setBackground(getResources().getDrawable(R.drawable.black_round));
                // Only the last page shows the done text; swiping back to any earlier page sets
                // skip again.
                tvSkip.setText(R.string.done_tutorial);
                break;
            // Positions beyond the five pages change nothing.
            default:
                break;
        }
    }
}
