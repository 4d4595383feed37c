/*
 * Base for the app's screens: it performs the shared per-screen setup and then calls overridable
 * hooks in a fixed order. onCreate registers crash, app, analytics, toast and progress-dialog
 * helpers. It then calls initParam before setContentView, and initView, initWidget and initData
 * after it, so initParam cannot touch views. Views passed to setClickListener route taps to
 * widgetClick, and onDestroy releases the screen's network-restore hook.
 */
package com.example.wordhi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import com.example.wordhi.broadcast.NetworkReceiver;
import com.example.wordhi.dialog.CustomProDialog;
import com.example.wordhi.tools.CrashHandler;
import com.example.wordhi.tools.ResUtil;
import com.example.wordhi.tools.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

public abstract class MyActivity extends Activity implements View.OnClickListener {

    protected Typeface mIconfont;
    protected Context mThis;
    private int rootView;
    protected CustomProDialog mProgressDialog;
    /** 本界面设置的网络恢复钩子，界面销毁时释放 */
    protected NetworkReceiver.IConnection connection;
    /**
     * Subclasses pass their layout resource id, which onCreate hands to setContentView.
     */
    public MyActivity(int rootView) {
        this.rootView = rootView;
    }

    protected void initParam() {

    }

    protected void initView() {

    }

    protected void initWidget() {

    }

    protected void widgetClick(View v) {

    }

    protected void initData() {

    }

    protected void resume() {

    }

    protected void pause() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashHandler.getInstance().setContext(this);
        mThis=this;
        App.getApp().addActivity(this);
        UMGameAgent.setDebugMode(true);
        UMGameAgent.init(this);
        ToastUtil.init(this);
        CustomProDialog.setInstance(this);
        mProgressDialog=CustomProDialog.getInstance();
        mIconfont = ResUtil.getIconfont(mThis);
        initParam();
        setContentView(rootView);
        initView();
        initWidget();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static hook only if it is still this screen's own, so a hook set later by
        // another screen is left in place.
        if (NetworkReceiver.connection == connection) {
            NetworkReceiver.connection = null;
        }
    }

    protected void setClickListener(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }
}
