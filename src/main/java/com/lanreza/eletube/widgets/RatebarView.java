/*
 * Shows a five-star rating row. The five buttons come from an inflated layout, and a click on one
 * sets the rating to its position from 1 to 5, plays a short pop animation on it and repaints all
 * stars. getRating and setRating read and set the same value, which starts at 5. When the view
 * leaves the window, the shared animation is cancelled and cleared from every star.
 */
package com.lanreza.eletube.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanreza.eletube.R;

/**
 * 反馈评分view
 */

public class RatebarView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View ratingView;
    /**
     * Index i holds the star for rating i+1.
     */
    private Button[] starButtons = new Button[5];
    /**
     * Starts at 5; setRating does not range-check it.
     */
    private int rating; //评分数
    AnimationSet starAnimation;
    AlphaAnimation alphaAnimation;
    ScaleAnimation scaleAnimation;

    public RatebarView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public RatebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view itself. So ratingView is this layout,
        // and the next line gives it match-parent LinearLayout params.
        ratingView = LayoutInflater.from(context).inflate(R.layout.lay_ratebar_view, this, true);
        ratingView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        starButtons[0] = (Button)ratingView.findViewById(R.id.ratebtn1);
        starButtons[1] = (Button)ratingView.findViewById(R.id.ratebtn2);
        starButtons[2] = (Button)ratingView.findViewById(R.id.ratebtn3);
        starButtons[3] = (Button)ratingView.findViewById(R.id.ratebtn4);
        starButtons[4] = (Button)ratingView.findViewById(R.id.ratebtn5);
        starButtons[1].setOnClickListener(this);
        starButtons[2].setOnClickListener(this);
        starButtons[3].setOnClickListener(this);
        starButtons[4].setOnClickListener(this);
        starButtons[0].setOnClickListener(this);
        rating = 5;

        alphaAnimation = new AlphaAnimation(0.3f, 1f);
        //1.3 times
        scaleAnimation = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // true makes the alpha and scale parts share one interpolator. The set runs for 100 ms
        // without fillAfter, so the star returns to normal size at the end.
        starAnimation = new AnimationSet(true);
        starAnimation.addAnimation(alphaAnimation);
        starAnimation.addAnimation(scaleAnimation);
        starAnimation.setDuration(100);
    }

    /**
     * Stars below the rating are pressed and the rest are normal: rating 3 presses indexes 0 to 2
     * and clears 3 and 4. A rating of 0 or less clears all stars, and 5 or more presses all of
     * them.
     */
    private void updateStars(){
        for(int i=0; i< starButtons.length; i++){
            if(rating <= i){
                starButtons[i].setBackgroundResource(R.drawable.ic_star_normal);
            }else{
                starButtons[i].setBackgroundResource(R.drawable.ic_star_press);
            }
        }
    }

    public final int getRating(){
        return this.rating;
    }

    public final void setRating(int rating){
        this.rating = rating;
        updateStars();
    }

    @Override
    public void onClick(View view) {
        // Each button sets the rating to its own number, so the switch maps ids to 1 through 5.
        // Ids not listed are ignored.
        switch (view.getId()){
            case R.id.ratebtn1:
                view.startAnimation(starAnimation);
                rating = 1;
                updateStars();
                break;
            case R.id.ratebtn2:
                view.startAnimation(starAnimation);
                rating = 2;
                updateStars();
                break;
            case R.id.ratebtn3:
                view.startAnimation(starAnimation);
                rating = 3;
                updateStars();
                break;
            case R.id.ratebtn4:
                view.startAnimation(starAnimation);
                rating = 4;
                updateStars();
                break;
            case R.id.ratebtn5:
                view.startAnimation(starAnimation);
                rating = 5;
                updateStars();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        starAnimation.cancel();
        alphaAnimation.cancel();
        starButtons[0].clearAnimation();
        starButtons[1].clearAnimation();
        starButtons[2].clearAnimation();
        starButtons[3].clearAnimation();
        starButtons[4].clearAnimation();
    }
}
