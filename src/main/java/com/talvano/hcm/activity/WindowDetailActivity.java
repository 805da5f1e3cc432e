/*
 * Shows the detail of one notice. The title and date arrive as intent extras and are shown at
 * once, while the body is fetched from the list service and rendered as rich HTML with images into
 * tvContent. The request is issued at the end of onCreate, after the views are bound.
 */
package com.talvano.hcm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvano.hcm.R;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.bean.WindosBean;
import com.talvano.hcm.bean.WindosBeanRequest;
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.utils.RichTextUtils;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import wendu.dsbridge.DWebView;

public class WindowDetailActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.dwebview)
    DWebView dWebView;
    @BindView(R.id.leftButton)
    Button leftButton;
    @BindView(R.id.titleText)
    TextView titleText;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_date)
    TextView tvDate;
    @BindView(R.id.tv_content)
    TextView tvContent;

    String title;
    String date;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_windowdetail);
        // Extras are read before binding; a missing extra yields null, which setText shows as
        // empty text.
        title=getIntent().getStringExtra("title");
        date = getIntent().getStringExtra("date");
        ButterKnife.bind(this);
        titleText.setText("详情");
        leftButton.setOnClickListener(this);
        tvTitle.setText(title);
        tvDate.setText(date);
        getWindowsList();
    }

    @Override
    public void onClick(View view) {
        // Only the title-bar back button is handled; any other id is ignored.
        switch (view.getId()){
            case R.id.leftButton:
                this.onBackPressed();
                break;
        }
    }

    /**
     * The request always asks for page "1" with "20" rows and form data "2", and the last two page
     * fields are passed as empty strings.
     */
    private void getWindowsList(){
        IdeaApiService windosService = RetrofitHelper.getWindosApiService();
        WindosBeanRequest windosRequest = new WindosBeanRequest();
        windosRequest.setFormData(new WindosBeanRequest.FormDataBean("2"));
        windosRequest.setPageData(new WindosBeanRequest.PageDataBean("1","20","",""));
        windosService.windosList(windosRequest)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<WindosBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<WindosBean> response) {
                        // The body is rendered only when the list holds exactly one item; zero or
                        // several items leave tvContent as the layout set it.
                        if (response.getData().getList().size()==1) {
                            WindosBean.ListBean bean=response.getData().getList().get(0);
                            // The item's image-text HTML is rendered into the TextView together
                            // with its images.
                            RichTextUtils.showRichHtmlWithImageContent(tvContent,bean.getImgText());
                        }
                    }
                    // Failures go only to the default observer handling; the screen keeps the
                    // title and date it already shows.
                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);

                    }
                });
    }

    /**
     * Empty override, so pointer capture changes are ignored.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
