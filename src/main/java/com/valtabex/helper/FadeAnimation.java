/*
 * Shows a list of image files from one directory in one of three ways: a single ImageView cycled
 * by a self-restarting fade, a ViewFlipper filled with Glide-loaded views, or a daimajia slider.
 * Each entry point builds a file path by appending each list name to the given directory path, so
 * that path must end with a separator. The animation field is the only state the ImageView chain
 * keeps across calls. Both stopAnimation and each new animate call detach its listener, so an
 * older chain stops advancing.
 */
package com.valtabex.helper;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.valtabex.queq.R;

import java.io.File;
import java.util.ArrayList;

public class FadeAnimation {
    private Context context;
    /**
     * The latest set built by animate; its listener moves the view to the next image.
     */
    private AnimationSet animation;
    /**
     * Full-size layout params shared by every view added to a ViewFlipper.
     */
    private LinearLayout.LayoutParams params;
    public FadeAnimation(Context context){
        this.context = context;
        this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }
    /**
     * Removes only the listener, so the running fade still finishes but no next image follows.
     */
    public void stopAnimation() {
        if(animation != null)
            animation.setAnimationListener(null);
    }

    public void animate(final ImageView v, final String path_ads, final ArrayList<String> images, final int imageIndex, final boolean forever) {
        // Detaching the previous listener stops an earlier chain from also calling animate when
        // its set ends.
        if(animation != null)
            animation.setAnimationListener(null);

        if(images != null){
            // A single image is shown without animation, so no chain starts; imageIndex must still
            // be a valid index.
            if(images.size() == 1){
                v.setImageURI(Uri.parse(path_ads + images.get(imageIndex)));
                v.setScaleType(ImageView.ScaleType.FIT_XY);
            }else if(images.size() > 0) {
                v.setImageURI(Uri.parse(path_ads + images.get(imageIndex)));
                v.setScaleType(ImageView.ScaleType.FIT_XY);

                // The image fades in over 1000 ms, holds, then fades out from 4000 ms for 1000 ms,
                // so each image takes about 5000 ms.
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(1000);
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setStartOffset(4000);
                fadeOut.setDuration(1000);
                // Passing false lets each fade keep its own interpolator instead of sharing one.
                animation = new AnimationSet(false);
                animation.addAnimation(fadeIn);
                animation.addAnimation(fadeOut);
                animation.setRepeatCount(1);
                v.setAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Moves on while a later image exists. With three images and forever
                        // false, the indices go 0, 1, 2 and stop on the last image; with forever
                        // true, 2 wraps back to 0.
                        if(images.size() - 1 > imageIndex){
                            animate(v, path_ads, images, imageIndex + 1, forever);
                        }else{
                            if(forever){
                                animate(v, path_ads, images, 0, forever);
                            }
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    /**
     * Children are only ever added, never removed, so calling this twice on the same flipper shows
     * each image twice.
     */
    public void animateFade(ViewFlipper v, String path, ArrayList<String> images) {
        if(images != null){
            if(images.size() == 1){
                v.addView(getImageView(path + images.get(0)), params);
            }else if(images.size() > 0) {
                for(int i = 0; i < images.size(); i++){
                    v.addView(getImageView(path + images.get(i)), params);
                }
                // The flipper changes view every 5000 ms. The fade-in lasts 5000 ms and the
                // fade-out starts 1000 ms late, so the transitions fill the whole interval.
                v.setFlipInterval(5000);
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(5000);
                Animation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setInterpolator(new AccelerateInterpolator());
                fadeOut.setStartOffset(1000);
                fadeOut.setDuration(5000);
                v.setInAnimation(fadeIn);
                v.setOutAnimation(fadeOut);
                v.startFlipping();
                v.setAutoStart(true);
            }
        }
    }
    /**
     * With no images nothing is added, but the slider settings below are still applied.
     */
    public void animationSlide(SliderLayout mDemoSlider, String path, ArrayList<String> images){
        if(images != null){
            if(images.size() == 1){
                TextSliderView textSliderView = new TextSliderView(context);
                textSliderView.image(new File(path + images.get(0))).setScaleType(BaseSliderView.ScaleType.Fit);
                mDemoSlider.addSlider(textSliderView);
                // A single slide needs no cycling, so auto-cycle is stopped.
                mDemoSlider.stopAutoCycle();
            }else if(images.size() > 1) {
                for(int i = 0; i < images.size(); i++){
                    TextSliderView textSliderView = new TextSliderView(context);
                    textSliderView.image(new File(path + images.get(i))).setScaleType(BaseSliderView.ScaleType.Fit);
                    mDemoSlider.addSlider(textSliderView);
                }
                mDemoSlider.startAutoCycle();
            }
            mDemoSlider.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            mDemoSlider.setCustomAnimation(new DescriptionAnimation());
            mDemoSlider.setDuration(3000);
            // This string-named Stack request runs after the Accordion call above.
            mDemoSlider.setPresetTransformer("Stack");
        }
    }
    /**
     * Returns at once while Glide fills the view from the file in the background. It shows
     * R.color.bg if loading fails, caches on disk and bypasses the memory cache.
     */
    private ImageView getImageView(String path){
        ImageView v = new ImageView(context);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(context)
            .load(new File(path))
            .error(R.color.bg)
            .crossFade()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(v);
        return v;
    }
}
