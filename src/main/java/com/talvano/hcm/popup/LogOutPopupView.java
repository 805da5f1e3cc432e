/*
 * A centered popup that inflates the logout dialog layout and forwards taps on its close, cancel
 * and logout views to one caller-supplied ViewClick callback. The callback gets the tapped View
 * and tells the buttons apart by its id. Until setmClick is called, taps do nothing.
 */
package com.talvano.hcm.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvano.hcm.R;
import com.lxj.xpopup.core.CenterPopupView;

public class LogOutPopupView extends CenterPopupView implements View.OnClickListener {

    private String info;
    private TextView tvName;
    private ViewClick mClick;
    private TextView tvCancel;
    private TextView tvLogout;

    public LogOutPopupView(@NonNull Context context) {
        super(context);
        this.info = info;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_logout;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_update_close).setOnClickListener(this);
        findViewById(R.id.bt_update).setOnClickListener(this);
        tvName = findViewById(R.id.tv_update_name);
        tvCancel = findViewById(R.id.bt_update);
        tvLogout = findViewById(R.id.bt_logout);
        tvCancel.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
    }


    public void setInfo(String info) {

    }

    /**
     * Needs onCreate to have run first, because tvName is only looked up there and is null before
     * that.
     */
    public void setProgress(int progress) {

        tvName.setText("正在升级更新...");
    }


    @Override
    public void onClick(View v) {
        // With no callback registered, the click is dropped here.
        if (mClick != null)
            mClick.click(v);
    }

    public void setmClick(ViewClick mClick) {
        this.mClick = mClick;
    }

    /**
     * The View passed in is the tapped one, so the implementer can switch on its id to tell close,
     * cancel and logout apart.
     */
    public interface ViewClick {
        void click(View view);
    }
}
