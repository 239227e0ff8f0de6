/*
 * Shows a notice dialog on top of the main activity and then closes at once. actionStart packs a
 * type and a content string into the intent. onCreate shows a dialog only when the type matches
 * JpushConfig.TYPE_TREND and a main activity is available. This activity always finishes, whether
 * or not a dialog was shown.
 */
package com.ixnolix.base.app.framework.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.jpush.config.JpushConfig;

/**
 * com.ixnolix.base.app.framework.activity (base)<br/>
 *
 * 在主界面上显示提示后即关闭的Activity
 */

public class EmptyActivity extends AppCompatActivity {

    public static void actionStart(Context ctx, String type, String content){
        Intent intent = new Intent(ctx, EmptyActivity.class);
        intent.putExtra(EXTRAS_KEY_NAME_TYPE, type);
        intent.putExtra(EXTRAS_KEY_NAME_CONTENT, content);
        // FLAG_ACTIVITY_NEW_TASK lets the launch work from a Context that is not an Activity, such
        // as an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static final String EXTRAS_KEY_NAME_TYPE = "EXTRAS_KEY_NAME_TYPE";
    public static final String EXTRAS_KEY_NAME_CONTENT = "EXTRAS_KEY_NAME_CONTENT";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String type = getIntent().getExtras().getString(EXTRAS_KEY_NAME_TYPE, null);
        // Putting the constant first keeps equals from throwing when the type extra is missing and
        // comes back null.
        if(JpushConfig.TYPE_TREND.equals(type)){
            Activity mainActivity = TAgent.getIntance().getCollector().getMainActivity();
            if(mainActivity != null){
                // The dialog is built on the main activity rather than this one, so it stays open
                // after this activity finishes.
                TipMaker
                        .builder(mainActivity, getIntent().getExtras().getString(EXTRAS_KEY_NAME_CONTENT))
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setRightButtonOnly(true)
                        .setRightLabel(R.string.text_boys_sys_20)
                        .create().show();
            }
        }
        // Runs on every path, so this activity never stays on screen.
        finish();
    }
}
