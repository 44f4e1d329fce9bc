/*
 * Inflates the update-prompt layout into this RelativeLayout and forwards taps on its two buttons
 * to the owning PluginUpdateActivity as empty handler messages. The constructor stores the
 * activity, inflates, finds the buttons, then attaches one shared listener.
 */
package com.jalvetra.pay.version;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalvetra.payp2p.R;

public class PluginUpdateView extends RelativeLayout {

    // 继续
    private Button mButtonContinue = null;
    // 取消
    private Button mButtonCancel = null;

    /**
     * One listener serves both buttons, telling them apart by identity: continue sends 65552,
     * cancel sends 65553, and any other view is ignored.
     */
    private OnClickListener buttonClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // 通知 Activity：继续更新 / 取消更新
            if (v == mButtonContinue) {
                mActivity.mHandler.sendEmptyMessage(65552);
            } else if (v == mButtonCancel) {
                mActivity.mHandler.sendEmptyMessage(65553);
            }
        }
    };

    private PluginUpdateActivity mActivity;

    private Context mContext;

    PluginUpdateView(Context context, PluginUpdateActivity activity) {
        super(context);

        this.mActivity = activity;

        // Attaching to this view (true) places the layout's children under it, so findViews can
        // resolve the button ids.
        LayoutInflater.from(context).inflate(R.layout.version_update, this,
                true);

        mContext = context;

        // Must follow inflation and precede setListensers, which dereferences both buttons.
        findViews();

        setListensers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }

    /**
     * 初始化界面组件
     */
    private void findViews() {
        mButtonContinue = (Button) this.findViewById(R.id.cont_btn);
        mButtonCancel = (Button) this.findViewById(R.id.cancel_btn);
    }

    /**
     * 设置界面组件监听
     */
    private void setListensers() {
        mButtonContinue.setOnClickListener(buttonClick);
        mButtonCancel.setOnClickListener(buttonClick);
    }
}
