/*
 * Shows the home screen's two-column grid of sub-application tiles and routes taps into web
 * screens. onCreateView binds the views, sets up the grid and then fires three server calls. The
 * menu call fills the adapter's list; the heartbeat may replace the stored SSO token and runs
 * again on every resume; the notice call turns a single returned notice into a popup. Each call is
 * tied to the fragment lifecycle, shows a progress bar and delivers on the main thread. An
 * unsuccessful menu, heartbeat or purview answer shows its message and opens the login screen.
 */
package com.talvano.hcm.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.talvano.hcm.R;
import com.talvano.hcm.activity.HcmWebViewForGonghui;
import com.talvano.hcm.activity.HcmWebViewForShuzi;
import com.talvano.hcm.activity.HcmWebViewForX5;
import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.activity.WindowDetailActivity;
import com.talvano.hcm.base.BaseNativeFragment;
import com.talvano.hcm.bean.HeartBeatBean;
import com.talvano.hcm.bean.MenuItemBean;
import com.talvano.hcm.bean.PurviewBean;
import com.talvano.hcm.bean.WindosBean;
import com.talvano.hcm.bean.WindosBeanRequest;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.network.IdeaApiService;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.popup.WindowsPopupView;
import com.talvano.hcm.utils.LogUtils;
import com.talvano.hcm.utils.PermissionUtils;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;
import com.talvano.hcm.view.ResizableImageView;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainHomeFragment extends BaseNativeFragment {
    /**
     * Set and cleared by MainHomeFragment_ViewBinding through the ButterKnife call in
     * onCreateView.
     */
    @BindView(R.id.rcy_list)
    RecyclerView rcyList;

    /**
     * Kept from onCreateView so onDestroyView can release the bound views.
     */
    private Unbinder unbinder;
    private HomeMenuAdapter adapter;
    /**
     * Replaced as a whole by requestData. The adapter reads this field directly, so every new
     * assignment has to be followed by notifyDataSetChanged.
     */
    private List<MenuItemBean> itemBeans = new ArrayList<>();

    /**
     * Both are kept as fields so the popup's click handler can dismiss the dialog; each call to
     * showNoticeDialog overwrites them.
     */
    private WindowsPopupView windowsPopupView;
    private BasePopupView noticePopup;//通知弹窗
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_home, container, false);
        // Binding has to come first because initView uses rcyList. The adapter has to exist before
        // initData, because the menu response calls adapter.notifyDataSetChanged.
        unbinder = ButterKnife.bind(this, view);
        initView(view);
        initData();
        PermissionUtils.checkSelfPermission(getActivity(),getActivity());
        return view;
    }

    @Override
    public void initView(View view) {
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        rcyList.setLayoutManager(manager);
        adapter = new HomeMenuAdapter();
        rcyList.setAdapter(adapter);
    }

    @Override
    public void initData() {
        requestData();
        requestHeartBeat();
        getWindowsList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears rcyList; a second unbind on the same binder throws.
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display the heartbeat is sent twice, once from initData in onCreateView and
        // once here.
        requestHeartBeat();
    }

    /**
     * Loads the menu tiles; a success swaps the whole list in and redraws the grid.
     */
    private void requestData(){
        IdeaApiService apiService = RetrofitHelper.getApiService();
        apiService.authIndex()
                .compose(this.<BasicResponse<List<MenuItemBean>>>bindToLifecycle())
                .compose(ProgressUtils.<BasicResponse<List<MenuItemBean>>>applyProgressBar(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<List<MenuItemBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MenuItemBean>> basicResponse) {
                        if(basicResponse.isSuccess()){
                            // getData may yield null; getItemCount treats a null list as zero
                            // tiles.
                            itemBeans = basicResponse.getData();
                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), basicResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }

                    }
                });
    }
    /**
     * 发送心跳
     */
    private void requestHeartBeat(){
        IdeaApiService apiService = RetrofitHelper.getApiService();
        apiService.heartbeat()
                .compose(this.<BasicResponse<HeartBeatBean>>bindToLifecycle())
                .compose(ProgressUtils.<BasicResponse<HeartBeatBean>>applyProgressBar(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<HeartBeatBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<HeartBeatBean> basicResponse) {
                        if(basicResponse.isSuccess()){
                            // A successful answer without data leaves the stored SSO token as it
                            // is.
                            if(basicResponse.getData()!=null) {
                                String newToken = basicResponse.getData().getNewToken();
                                // Only a non-empty new token replaces the one held by HYManager.
                                // That stored value is what the generic tile URL later sends as
                                // ssoToken.
                                if (!newToken.equals("")) {
                                    HYManager.getInstance().setSsoToken(newToken);
                                }
                            }
                        } else {
                            Toast.makeText(getActivity(), basicResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }

                    }
                });
    }

    /**
     * Reads the outer itemBeans list directly, so whatever requestData last assigned is what the
     * grid shows.
     */
    class HomeMenuAdapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context ctx = parent.getContext();
            View view = LayoutInflater.from(ctx).inflate(R.layout.adapter_home_menu_item, parent, false);
            return new HomeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HomeViewHolder itemHolder = (HomeViewHolder) holder;
            MenuItemBean itemBean = itemBeans.get(position);
            // The tile image is chosen by exact system name. A name that matches no branch leaves
            // ivItem with whatever image it already shows.
            itemHolder.tvTitle.setText(itemBean.getSystemName());
              if(itemBean.getSystemName().equals("航天一院党建云")){
                  // For this system, an empty URL selects btn11 and any other URL selects btn1.
                  if(itemBean.getUrl().equals("")) {
                      itemHolder.ivItem.setImageResource(R.drawable.btn11);
                  }else {
                      itemHolder.ivItem.setImageResource(R.drawable.btn1);
                  }
            }
            else if(itemBean.getSystemName().equals("火箭人力")){
                  itemHolder.ivItem.setImageResource(R.drawable.btn2);
              }
              else if(itemBean.getSystemName().equals("长征云学")){
                  itemHolder.ivItem.setImageResource(R.drawable.btn3);
              }
              else if(itemBean.getSystemName().equals("航天一院工会云")){
                  itemHolder.ivItem.setImageResource(R.drawable.btn4);
              }
              else if(itemBean.getSystemName().equals("数字安保")){
                  itemHolder.ivItem.setImageResource(R.drawable.btn5);
              }

            // The listener captures this position's itemBean. Rebinding a recycled holder replaces
            // the listener, so a tap always acts on the row currently shown.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This one system opens directly. It skips the hasAuth and purview checks, and
                    // its URL goes out without any token appended.
                    if(itemBean.getSystemName().equals("数字安保")) {
                        Intent digitIntent = new Intent();
                        digitIntent.setClass(getActivity(), HcmWebViewForShuzi.class);
                        digitIntent.putExtra("url", itemBean.getUrl());
                        digitIntent.putExtra("canGoBack", true);
                        getActivity().startActivity(digitIntent);
                        return;
                    }
                    // hasAuth "0" only shows the inactive-account toast. Empty or null passes
                    // through, and a non-numeric value makes parseInt throw.
                    if (!TextUtils.isEmpty(itemBean.getHasAuth())&&Integer.parseInt(itemBean.getHasAuth())==0){
                        //"无权限"
                        Toast.makeText(getActivity(),"长征云学账号未激活，请联系本单位人力部门",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The web screen opens only once the server's purview check lets the user in.
                    subApplicationEnterPurview(itemBean.getAppId(), () -> {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), HcmWebViewForX5.class);
                        if(itemBean.getSystemName().equals("航天一院工会云")){
                            Intent gonghuiIntent = new Intent();
                            gonghuiIntent.setClass(getActivity(), HcmWebViewForGonghui.class);
                            // The URL gets a hash route with the ID card number added; a URL U
                            // becomes U + "#/pages/index/index?idNum=" + that number.
                            gonghuiIntent.putExtra("url", itemBean.getUrl() + "#/pages/index/index?idNum=" + NeuStringPostRequest.getIdCard());
                            gonghuiIntent.putExtra("canGoBack", true);
                            getActivity().startActivity(gonghuiIntent);
                        }else if(itemBean.getSystemName().equals("航天一院党建云")){
                            Intent partyIntent = new Intent();
                            partyIntent.setClass(getActivity(), HcmWebViewForGonghui.class);
                            // The party system's URL is passed on unchanged, with no token or ID.
                            partyIntent.putExtra("url",  itemBean.getUrl());
                            partyIntent.putExtra("canGoBack", true);
                            getActivity().startActivity(partyIntent);
                        }else {
                            LogUtils.d( "dizhi" + itemBean.getUrl());
                            // Tokens are appended after "?", so a URL U becomes U +
                            // "?menhu=true&token=" + access token + "&ssoToken=" + SSO token. The
                            // SSO token is the one the last heartbeat stored.
                            intent.putExtra("url", itemBean.getUrl() + "?menhu=true&token=" + NeuStringPostRequest.getAccessToken() + "&ssoToken=" + HYManager.getInstance().getSsoToken());
                            intent.putExtra("canGoBack", true);
                            getActivity().startActivity(intent);
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list, which a successful menu answer without data can leave behind, shows as
            // an empty grid.
            return itemBeans==null?0:itemBeans.size();
        }

        /**
         * Its four view fields are filled by
         * MainHomeFragment$HomeMenuAdapter$HomeViewHolder_ViewBinding when the constructor binds
         * itemView.
         */
        public class HomeViewHolder extends RecyclerView.ViewHolder{
            @BindView(R.id.iv_left_icon)
            ImageView ivLeftIcon;
            @BindView(R.id.tv_title)
            TextView tvTitle;
            @BindView(R.id.fl_item)
            FrameLayout flItem;
            @BindView(R.id.iv_item_home)
            ResizableImageView ivItem;

            public HomeViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, this.itemView);
            }
        }
    }
    /**
     * Asks the server whether the user may enter appId and runs enter when it may. A refusal only
     * shows the message. A transport failure is only logged.
     */
    private void subApplicationEnterPurview(String appId, Runnable enter){
        IdeaApiService apiService = RetrofitHelper.getApiService();
        // The request body carries the single key "appId".
        Map<String, String> map = new HashMap<>();
        map.put("appId",appId);
        apiService.subApplicationEnterPurview(map)
                .compose(this.<BasicResponse<PurviewBean>>bindToLifecycle())
                .compose(ProgressUtils.<BasicResponse<PurviewBean>>applyProgressBar(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<PurviewBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<PurviewBean> basicResponse) {
                        LogUtils.d( "成功",basicResponse.toString());
                        if(basicResponse.isSuccess()){
                            // A successful answer whose data refuses entry shows the message but
                            // does not open the login screen.
                            if(!basicResponse.getData().isEnter()){
                                Toast.makeText(getActivity(),  basicResponse.getMsg(),Toast.LENGTH_SHORT).show();
                                return;
                            }
                            enter.run();
                        } else {
                            Toast.makeText(getActivity(), basicResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onFail(String message) {
                        super.onFail(message);
                        LogUtils.d( "失败",message);
                    }
                });
    }
    /**
     * Asks a separate service, from getWindosApiService, for notices. The request uses a fixed
     * form part and a fixed page part.
     */
    private void getWindowsList() {
        IdeaApiService apiService = RetrofitHelper.getWindosApiService();
        WindosBeanRequest data = new WindosBeanRequest();
        WindosBeanRequest.FormDataBean formDataBean = new WindosBeanRequest.FormDataBean("2");
        data.setFormData(formDataBean);
        WindosBeanRequest.PageDataBean pageDataBean = new WindosBeanRequest.PageDataBean("1", "20","","");
        data.setPageData(pageDataBean);

        apiService.windosList(data)
                .compose(this.<BasicResponse<WindosBean>>bindToLifecycle())
                .compose(ProgressUtils.<BasicResponse<WindosBean>>applyProgressBar(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<WindosBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<WindosBean> basicResponse) {
                            // The popup appears only when exactly one notice comes back. Zero or
                            // several, or an unsuccessful answer without them, show nothing.
                            if(basicResponse.isSuccess()&&basicResponse.getData()!=null&&basicResponse.getData().getList()!=null
                                    &&basicResponse.getData().getList().size()==1){
                                WindosBean.ListBean listBean= basicResponse.getData().getList().get(0);
                                showNoticeDialog(listBean);
                            }
                        }

                    @Override
                    public void onFail(String message) {
                        // Failures go only to the default handling; no popup and no login redirect
                        // follow.
                        super.onFail(message);
                    }

                });
    }
    /**
     * Builds a notice popup that touching outside cannot close, so only the handled buttons
     * dismiss it.
     */
    private void showNoticeDialog(WindosBean.ListBean listBean) {
        windowsPopupView = new WindowsPopupView(getActivity(), listBean);
        noticePopup = new XPopup.Builder(getActivity())
                .dismissOnTouchOutside(false)
                .asCustom(windowsPopupView);
        windowsPopupView.setmClick(new WindowsPopupView.ViewClick() {
            @Override
            public void click(View view) {
                // bt_update always dismisses. Link type 1 then opens linkUrl in a web screen, link
                // type 2 opens the detail screen with the title and create time, and any other
                // type only dismisses.
                if (view.getId()==R.id.bt_update){
                    noticePopup.dismiss();
                    if (listBean.getLinkType()==1){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), HcmWebViewForGonghui.class);
                        intent.putExtra("url", listBean.getLinkUrl());
                        intent.putExtra("canGoBack", true);
                        getActivity().startActivity(intent);
                    }else if (listBean.getLinkType()==2){
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WindowDetailActivity.class);
                        intent.putExtra("title", listBean.getTitle());
                        intent.putExtra("date", listBean.getCreateTime());
                        getActivity().startActivity(intent);
                    }

                }else if (view.getId()==R.id.bt_update){

                    noticePopup.dismiss();

                }else if (view.getId()==R.id.iv_close){
                    noticePopup.dismiss();

                }
            }
        });
        noticePopup.show();
    }
    /**
     * Returns false for an empty or null package name and when the package manager does not know
     * the package. The GET_UNINSTALLED_PACKAGES flag also counts packages that were removed but
     * kept their data.
     */
    public static boolean isApkInstalled(Context context, String appPkg) {
        if (TextUtils.isEmpty(appPkg)) return false;
        try {
            context.getPackageManager().getApplicationInfo(appPkg, PackageManager.GET_UNINSTALLED_PACKAGES);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Opens the store details page for appPkg and, when marketPkg is given, limits the intent to
     * that store app. An empty appPkg does nothing. Any exception, such as no app handling the
     * market URI, is printed and dropped.
     */
    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg))
                return;
            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg))
                intent.setPackage(marketPkg);
            // NEW_TASK lets the store screen start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
