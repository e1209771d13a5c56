/*
 * Holds a title, icon and Intent as public fields with no checks.
 */
package com.lanlavo.momo.crop;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {

	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
