package com.lanlavo.momo.Fragment;

import android.widget.TextView;

/**
 * Row views of XiaoXiFragment's notification list. The list fragments' nested ViewHolder classes
 * shadow this one inside them.
 */
class ViewHolder {  
    public TextView tv_title;
    public TextView tv_time;
    public TextView tv_info;
}
