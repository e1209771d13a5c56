/*
 * Builds preconfigured Android view animations for callers to start on their own views; no method
 * starts an animation itself. The first shake overload only builds an animation, while the second
 * also vibrates the device for the same duration. getInstance makes a new AnimationUtil on every
 * call, and the instance holds no state.
 */
package com.lanlavo.momo.utils;

import android.content.Context;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	private static AnimationUtil animationUtil;

	public static AnimationUtil getInstance() {
		animationUtil = new AnimationUtil();
		return animationUtil;
	}

	/**
	 * Moves the view vertically from y 0 to y -35 pixels, which is upward, and plays it backwards
	 * on each repeat. With counts 2 and anitime 300 it plays three passes, about 900 ms in all.
	 */
	public Animation shakeLeftRightAnimation(int counts, int anitime) {
		Animation translateAnimation = new TranslateAnimation(0, 0f, 0, -35f);
		translateAnimation.setInterpolator(new DecelerateInterpolator());
		translateAnimation.setDuration(anitime);
		translateAnimation.setRepeatCount(counts);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		return translateAnimation;
	}
	
	/**
	 * Vibrates for anitime milliseconds while the view moves 0 to 15 pixels on x.
	 * CycleInterpolator(counts) makes that move a sine wave, so counts 3 gives three
	 * back-and-forth swings inside one anitime.
	 */
	public Animation shakeLeftRightAnimation(int counts, int anitime,Context context) {
		Vibrator vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(anitime);
		Animation translateAnimation = new TranslateAnimation(0, 15f, 0, 0);
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(anitime);
		return translateAnimation;
	}

	/**
	 * Starts one full view width to the right of the view (RELATIVE_TO_SELF 1) and slides left
	 * into place.
	 */
	public Animation l2rTranslateAnimation(int anitime) {
		Animation L2rtranslateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.ABSOLUTE, 0f);
		L2rtranslateAnimation.setDuration(anitime);
		return L2rtranslateAnimation;
	}

	/**
	 * Starts one full view height below the view and slides up into place.
	 */
	public Animation b2tTranslateAnimation(int anitime) {
		Animation B2ttranslateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.ABSOLUTE, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.ABSOLUTE, 0f);
		B2ttranslateAnimation.setDuration(anitime);
		return B2ttranslateAnimation;
	}

	/**
	 * Keeps the width and grows the height from 0 to full, with the pivot on the top edge, so the
	 * view opens downward.
	 */
	public Animation t2bScaleAnimation(int anitime) {
		Animation animation = new ScaleAnimation(1, 1, 0, 1,
				ScaleAnimation.RELATIVE_TO_SELF, 1f,
				ScaleAnimation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(anitime);
		return animation;
	}
}
