/*
 * Shows a screen with two taps: the back icon closes it and the rl_denglu row opens
 * XiugaiDenglupwd.
 */
package com.lanlavo.momo.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanlavo.momo.R;

public class MimaGuanliActivity extends BaseActivity implements View.OnClickListener {
    private ImageView im_fanhui;
    private Activity act;
    private RelativeLayout rl_denglu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mimaguanli);
        init();
    }

    /**
     * Sets act before the listeners are attached, since onClick builds its intent from it.
     */
    private void init() {
        act=this;
        im_fanhui= (ImageView) findViewById(R.id.im_mimaguanli_fanhui);
        rl_denglu= (RelativeLayout) findViewById(R.id.rl_denglu);
        im_fanhui.setOnClickListener(this);
        rl_denglu.setOnClickListener(this);
    }

    /**
     * Dispatches by view ID; only the two views registered in init send clicks here.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.im_mimaguanli_fanhui:
                finish();
                break;
            case R.id.rl_denglu:
                Intent intent=new Intent(act, XiugaiDenglupwd.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
