/*
 * Minimal screen that shows the moban layout and closes itself when the title back icon is tapped.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanlavo.momo.R;

public class mobanActivity extends BaseActivity implements View.OnClickListener {
    private Activity act;
    private ImageView im_title_fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moban);
        init();
    }

    private void init() {
        act = this;
        // The back icon is the only view given a click listener, and onClick routes its id to
        // finish().
        im_title_fanhui = (ImageView) findViewById(R.id.im_title_fanhui);
        im_title_fanhui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_title_fanhui:
                //返回事件
                finish();
                break;
            default:
                break;
        }
    }
}
