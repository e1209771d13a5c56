/*
 * Holds one notice row's three TextViews so MyAdapter can reuse rows without repeating the
 * lookups.
 */
package com.lanlavo.momo.Activity;

import android.widget.TextView;

class ViewHolder {
    public TextView tv_title;
    public TextView tv_time;
    public TextView tv_info;
}
