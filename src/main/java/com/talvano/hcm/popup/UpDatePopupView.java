/*
 * A centered popup for an update prompt. The constructor keeps a title string, and onCreate shows
 * it in the title view once the layout exists. setProgress later switches the dialog into a
 * progress state: it reveals the seek bar, replaces the name text and hides the update button.
 * Taps on the close and update views are passed on to a caller-set ViewClick callback.
 */
package com.talvano.hcm.popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvano.hcm.R;
import com.talvano.hcm.view.TextThumbSeekBar;
import com.lxj.xpopup.core.CenterPopupView;

public class UpDatePopupView extends CenterPopupView implements View.OnClickListener {

    private String info;
    private ViewClick mClick;
    private TextThumbSeekBar progressBar;
    private TextView tvInfo;
    private TextView tvName;
    private Button btUpdate;
    private EditText etISBN;

    public UpDatePopupView(@NonNull Context context, String info) {
        super(context);
        // Only stored here, because the title view does not exist until onCreate inflates the
        // layout.
        this.info = info;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_input_isbn;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_update_close).setOnClickListener(this);
        findViewById(R.id.bt_update).setOnClickListener(this);
        btUpdate = findViewById(R.id.bt_update);
        progressBar = findViewById(R.id.progress_apk);
        tvInfo = findViewById(R.id.tv_update_title);
        tvName = findViewById(R.id.tv_update_name);
        // Views are looked up here, so setProgress must not be called before the popup has been
        // created.
        tvInfo.setText(info);
    }


    public void setInfo(String info) {

    }

    /**
     * Example: setProgress(40) makes the bar visible at 40 and hides bt_update. Because a GONE
     * view takes no taps, the update button cannot reach the callback again while progress is
     * shown.
     */
    public void setProgress(int progress) {
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(progress);
        tvName.setText("正在升级更新...");
        btUpdate.setVisibility(GONE);
    }


    @Override
    public void onClick(View v) {
        // A null callback means the tap is ignored.
        if (mClick != null)
            mClick.click(v);
    }

    public void setmClick(ViewClick mClick) {
        this.mClick = mClick;
    }

    /**
     * Gets the tapped View itself, so callers identify the close or update button by its id.
     */
    public interface ViewClick {
        void click(View view);
    }
}
