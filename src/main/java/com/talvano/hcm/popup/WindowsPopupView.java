/*
 * A centered popup that shows one WindosBean.ListBean entry. The constructor copies the entry's
 * title, cover path, content, link URL and link type into fields. onCreate inflates the layout,
 * loads the cover with Glide, and fills the title view and the scrollable content view. Taps on
 * the close views, the window container, the jump view and the update button all go to one
 * caller-set ViewClick callback. setProgress switches to a progress state by revealing the seek
 * bar and hiding the update button.
 */
package com.talvano.hcm.popup;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.talvano.hcm.R;
import com.talvano.hcm.bean.WindosBean;
import com.talvano.hcm.utils.rxJava.RetrofitManager;
import com.talvano.hcm.view.TextThumbSeekBar;
import com.lxj.xpopup.core.CenterPopupView;

public class WindowsPopupView extends CenterPopupView implements View.OnClickListener {

    private String info;
    private ViewClick mClick;
    private TextThumbSeekBar progressBar;
    private TextView tvInfo;
    private TextView tvName;
    private Button btUpdate;
    private EditText etISBN;
    private ImageView imageView;
    private ImageView ivClose;
    private String imageUrl;
    private String content;
    private String url;
    private int linkType;

    /**
     * listBean is dereferenced at once, so it must not be null; its values are kept until onCreate
     * can place them into views.
     */
    public WindowsPopupView(@NonNull Context context, WindosBean.ListBean listBean) {
        super(context);
        this.info = listBean.getTitle();
        this.imageUrl = listBean.getCover();
        this.content = listBean.getContent();
        this.url = listBean.getLinkUrl();
        this.linkType = listBean.getLinkType();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_input_windows;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        findViewById(R.id.iv_update_close).setOnClickListener(this);
        findViewById(R.id.bt_update).setOnClickListener(this);
        findViewById(R.id.ll_window).setOnClickListener(this);
        findViewById(R.id.view_jump).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        btUpdate = findViewById(R.id.bt_update);
        imageView = findViewById(R.id.iv_update_close);
        // A null or empty cover path skips loading, so the image view keeps whatever the layout
        // gives it.
        if (imageUrl != null && !imageUrl.equals("")) {
            // The relative cover path is appended to the fixed host and then passed through
            // RetrofitManager.serverUrl. Glide.with(this) ties the request to this view.
            Glide.with(this).load(RetrofitManager.serverUrl("https://hcm.example" + imageUrl)).into(imageView);
        }
        progressBar = findViewById(R.id.progress_apk);
        tvInfo = findViewById(R.id.tv_update_title);
        tvName = findViewById(R.id.tv_update_name);
        tvInfo.setText(info);

        tvName.setText(content);
        // ScrollingMovementMethod lets long content scroll inside the text view instead of being
        // cut off at the view's height.
        tvName.setMovementMethod(ScrollingMovementMethod.getInstance());
    }


    public void setInfo(String info) {

    }

    /**
     * Depends on the views found in onCreate, so it must only be called after the popup has been
     * created.
     */
    public void setProgress(int progress) {
        progressBar.setVisibility(VISIBLE);
        progressBar.setProgress(progress);
        tvName.setText("正在升级更新...");
        btUpdate.setVisibility(GONE);
    }


    @Override
    public void onClick(View v) {
        // Every registered view ends up here; with no callback set, nothing happens.
        if (mClick != null)
            mClick.click(v);
    }

    public void setmClick(ViewClick mClick) {
        this.mClick = mClick;
    }

    public interface ViewClick {
        void click(View view);
    }
}
