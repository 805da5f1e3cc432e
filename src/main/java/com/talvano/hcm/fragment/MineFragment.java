/*
 * Builds the "mine" settings screen: it shows the user name, app version and cache size, and
 * handles change password, change gesture password, clear cache, version check and logout.
 * onCreateView binds the views with ButterKnife, fills them through initView and initData, then
 * posts a version check that reports nothing when no update is found. onClick sends each tap to
 * its own flow. The logout flow is the longest: it clears the stored token and login flag, then
 * doChangeUser sends a token request, resets the gesture flag, wipes WebView cache files and
 * cookies, opens LoginActivity and finishes the activities behind it.
 */
package com.talvano.hcm.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talvano.hcm.HCMMainApplication;
import com.talvano.hcm.R;
import com.talvano.hcm.activity.ChangePasswordActivity;
import com.talvano.hcm.activity.HcmWebViewForX5;
import com.talvano.hcm.activity.LoginActivity;
import com.talvano.hcm.base.BaseNativeFragment;
import com.talvano.hcm.bean.VersionResult;
import com.talvano.hcm.manager.HYManager;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.network.RetrofitHelper;
import com.talvano.hcm.pattern.CreateGesturePasswordActivity;
import com.talvano.hcm.pattern.UnlockGesturePasswordActivity;
import com.talvano.hcm.popup.LogOutPopupView;
import com.talvano.hcm.popup.UpDatePopupView;
import com.talvano.hcm.utils.DataCleanManager;
import com.talvano.hcm.utils.PermissionUtils;
import com.talvano.hcm.utils.SharedPreferencesUtils;
import com.talvano.hcm.utils.UpdateManager;
import com.talvano.hcm.utils.rxJava.DefaultObserver;
import com.talvano.hcm.utils.rxJava.ProgressUtils;
import com.talvano.hcm.utils.rxJava.entity.BasicResponse;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The ButterKnife-bound views below are valid only between bind in onCreateView and unbind in
 * onDestroyView.
 */
public class MineFragment extends BaseNativeFragment implements View.OnClickListener {
    @BindView(R.id.fl_change_password)
    FrameLayout flChangePassword;
    @BindView(R.id.fl_clear_cache)
    FrameLayout flClearCache;
    @BindView(R.id.fl_change_gesture_password)
    FrameLayout flChangeGesturePassword;
    @BindView(R.id.fl_current_version)
    FrameLayout flCurrentVersion;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;
    @BindView(R.id.tv_username)
    TextView tvUsername;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_cache_size)
    TextView tvCacheSize;
    //更新的弹窗
    private UpDatePopupView upDatePopupView;
    /**
     * Popup handles are created fresh on each logout tap, so the listener closes over the popup it
     * belongs to.
     */
    private BasePopupView upDatePopup;
    private LogOutPopupView logOutPopupView;
    private BasePopupView logOutPopup;
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        unbinder = ButterKnife.bind(this, view);
        // initData must run before the version check is posted, because checkVersion reads the
        // version name from tvVersion.
        initView(view);
        initData();
        // Posting to a Handler defers the check until after onCreateView returns. The empty
        // consumer keeps startup quiet: "no new version" and server error messages are dropped,
        // and only a real update shows UI.
        Handler handler = new Handler() {
        };
        handler.post(() -> checkVersion(message -> {
        }));
        PermissionUtils.checkSelfPermission(getActivity(), getActivity());
        return view;
    }

    @Override
    public void initView(View view) {
        flChangePassword.setOnClickListener(this);
        flChangeGesturePassword.setOnClickListener(this);
        flClearCache.setOnClickListener(this);
        flCurrentVersion.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        // A login type of 0 shows the gesture password entry. Every other value hides it.
        if (HYManager.getInstance().getLoginType() == 0) {
            flChangeGesturePassword.setVisibility(View.VISIBLE);
        } else {
            flChangeGesturePassword.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The cache size is read again on each resume so it reflects any change made while
            // away. If the size lookup throws, "0KB" is shown.
            tvCacheSize.setText(DataCleanManager.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
            tvCacheSize.setText("0KB");
        }
    }

    @Override
    public void initData() {
        tvUsername.setText(NeuStringPostRequest.getUserName());
        // Reads this app's own package info. Its versionName is shown and later sent to the server
        // as the "version" parameter.
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packageInfo.versionName;
        tvVersion.setText(versionName);
        try {
            tvCacheSize.setText(DataCleanManager.getTotalCacheSize(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
            tvCacheSize.setText("0KB");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound view references, because the fragment can outlive its view.
        unbinder.unbind();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_change_password:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.fl_clear_cache:
                dataClean();
                break;
            case R.id.fl_change_gesture_password:
                changeGesturePassword();
                break;
            case R.id.fl_current_version:
                // A manual check passes a Toast consumer, so "no new version" and server messages
                // reach the user, unlike the silent check at startup.
                checkVersion(message -> Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show());
                break;
            case R.id.tv_submit:
                logOutPopupView = new LogOutPopupView(getActivity());
                logOutPopup = new XPopup.Builder(getActivity())
                        .asCustom(logOutPopupView);
                logOutPopupView.setmClick(new LogOutPopupView.ViewClick() {
                    @Override
                    public void click(View v) {
                        // The cancel button and the close icon only dismiss the popup. Only
                        // bt_logout runs the logout steps.
                        if (v.getId() == R.id.bt_update || v.getId() == R.id.iv_update_close) {
                            logOutPopup.dismiss();
                        } else if (v.getId() == R.id.bt_logout) {
                            //清除登录信息后返回登录界面
                            getContext().getSharedPreferences("secretKey", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("MxAccessToken", "")
                                    .apply();
                            // The token is already blanked and isLogin is set to false before
                            // doChangeUser runs, so the saved login is invalid even if the steps
                            // after it stop early.
                            getContext().getSharedPreferences("secretKey", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("isLogin", false)
                                    .apply();
                            doChangeUser();
                            logOutPopup.dismiss();
                        }
                    }
                });
                logOutPopup.show();
                break;
            default:
                break;
        }
    }

    private void changeGesturePassword() {
        Intent intent = new Intent();
        // When the "isLock" preferences have isSet true, a gesture already exists and must be
        // unlocked first. Otherwise the user goes straight to creating one. Both paths pass
        // fromSet=true.
        SharedPreferences sp = SharedPreferencesUtils.newInstance(getContext(), "isLock", 11);
        if (sp.getBoolean("isSet", false)) {
            //已设置手势验证，进行解锁验证
            intent.setClass(getActivity(), UnlockGesturePasswordActivity.class);
        } else {
            //未设置手势验证，可立即设置
            intent.setClass(getActivity(), CreateGesturePasswordActivity.class);
        }
        intent.putExtra("fromSet", true);
        startActivity(intent);
    }

    private void dataClean() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // If the size lookup throws, msg stays empty and the dialog shows no text.
        String msg = "";
        try {
            msg = "是否清除" + DataCleanManager.getTotalCacheSize(getActivity()) + "缓存？";
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.setMessage(msg);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After clearing, the label is set to "0KB" directly rather than measured again.
                DataCleanManager.clearAllCache(getActivity());
                tvCacheSize.setText("0KB");
                Toast.makeText(getActivity(), "清除完成", Toast.LENGTH_SHORT).show();
            }
        });
        builder.show();
    }

    private void doChangeUser() {
        // Server settings come from the "setService" preferences, with the defaults from
        // NeuStringPostRequest. Note that the "safe" port also falls back to the PORT constant.
        SharedPreferences setService = SharedPreferencesUtils.getInstance(getContext(), "setService", 13);
        String strServiceAddress = setService.getString("address", NeuStringPostRequest.HTTPUTL);
        String strServicePort = setService.getString("port", NeuStringPostRequest.PORT);
        String strServicePath = setService.getString("path", NeuStringPostRequest.PATH);
        String strServiceSafe = setService.getString("safe", NeuStringPostRequest.PORT);
        boolean safeBtnIsChecked = setService.getBoolean("ischecked", false);
        //异步访问更新用户 token
        String refreshToken = HCMMainApplication.getRefreshToken();
        Map<String, String> params = new HashMap<>();
        params.put("token", refreshToken);
        params.put("method", "updateAccessToken");
        String strUrl;
        if (safeBtnIsChecked) {
            strUrl = "https://" + strServiceAddress + ":" + strServiceSafe;
        } else {
            strUrl = "http://" + strServiceAddress;
            if (!"".equals(strServicePort)) {
                strUrl += ":" + strServicePort;
            }
        }
        if (!"".equals(strServicePath)) {
            strUrl += "/" + strServicePath;
        }
        strUrl += "/newMobile.do?method=login";
        // The request carries the refresh token and is fire-and-forget. Both listeners are empty,
        // and the navigation below goes ahead without waiting for a reply.
        NeuStringPostRequest.getInstance(getActivity()).postJsonRequestMessage(1, strUrl, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {//异步访问，暂时无法保证及时获得结果
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, false, false);
        Intent intent = new Intent();
        // The return value is unused. This call is made before the editor is fetched from
        // SharedPreferencesUtils on the next line.
        SharedPreferencesUtils.getInstance(getActivity(), "isLock", 11);
        SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
        // Resetting isSet means the next gesture setup goes to CreateGesturePasswordActivity.
        // commit writes the change synchronously, before LoginActivity starts.
        editor.putBoolean("isSet", false);
        editor.commit();
        //此处清除HTTP缓存
        MineFragment.clearHTTPCache(getActivity());
        //删除登录信息
        clearCookies(getActivity());
        intent.setClass(getActivity(), LoginActivity.class);
        startActivity(intent);
        // The web view activity is closed if an instance exists, and then the host activity
        // finishes, so Back from the login screen cannot return to the logged-in screens.
        if (HcmWebViewForX5.Instance() != null) {
            HcmWebViewForX5.Instance().finish();
        }
        getActivity().finish();
    }

    /**
     * 删除登录信息
     *
     * @param context 使用一个上下文
     */
    public void clearCookies(Context context) {
        // removeAllCookie clears every WebView cookie the app holds, including session cookies.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    /**
     * webview清除缓存
     *
     * @param context 使用一个上下文
     */
    public static void clearHTTPCache(Context context) {
        if (context != null) {

            String path = "";
            // The cache path depends on the API level. Levels 15–18 use
            // cacheDir/webviewCacheChromium, level 19 and above use
            // /data/data/<package>/app_webview/Cache, and anything older uses
            // cacheDir/webviewCache.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                //低版本缓存路径
                path = context.getCacheDir() + "/webviewCacheChromium";
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //高版本缓存路径
                path = "/data/data/" + context.getPackageName() + "/app_webview/Cache";
            } else {
                path = context.getCacheDir() + "/webviewCache";
            }
            try {
                File file = new File(path);
                // If the directory does not exist, listFiles returns null inside dirSize. The
                // resulting exception is caught below, so nothing is deleted.
                long cacheSize = dirSize(file);
                if (cacheSize >= 0) {
                    if (file.exists() && file.isDirectory()) {
                        File[] fileList = file.listFiles();
                        for (File f : fileList) {
                            // File.delete removes files and empty subdirectories only. Non-empty
                            // subdirectories stay in place.
                            f.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 计算文件夹大小
     *
     * @param dir 文件夹
     * @return 文件夹内所有文件的总大小
     */
    private static long dirSize(File dir) {
        // Sums file lengths recursively. For example, a directory holding a 10-byte file and a
        // subdirectory with a 5-byte file gives 15.
        File[] files = dir.listFiles();
        long dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            dirSize += files[i].isDirectory() ? dirSize(files[i]) : files[i].length();// 递归调用继续统计
        }
        return dirSize;
    }

    private void checkVersion(Consumer<String> onMessage) {
        //版本号
        Map<String, String> map = new HashMap<>();
        // The request sends type "2" and the version name currently shown in tvVersion.
        map.put("type", "2");
        map.put("version", tvVersion.getText().toString());
        // The work runs on the IO scheduler and the result is delivered on the main thread. The
        // composed transformers add lifecycle binding and a progress bar around the call.
        RetrofitHelper.getApiService()
                .checkVersion(map)
                .compose(bindToLifecycle())
                .compose(ProgressUtils.applyProgressBar(getActivity()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<BasicResponse<VersionResult>>() {
                    @Override
                    public void onSuccess(BasicResponse<VersionResult> versionResult) {
                        // There are three outcomes. A success whose data has a non-empty title
                        // starts the update flow. A success without a title reports "未发现新版本" to
                        // onMessage. A failure passes the server's message to onMessage.
                        if (versionResult.isSuccess()) {
                            if (versionResult.getData() != null && !TextUtils.isEmpty(versionResult.getData().getTitle())) {
                                String[] mPermissionList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                // Storage write permission is requested with code 200 when it is
                                // missing. The update flow continues without waiting for the
                                // user's answer.
                                if (ContextCompat.checkSelfPermission(MineFragment.this.getContext(), mPermissionList[0]) != PackageManager.PERMISSION_GRANTED) {//没有权限
                                    // 申请权限
                                    ActivityCompat.requestPermissions(MineFragment.this.getActivity(), mPermissionList, 200);
                                }
                                //处理返回的数据逻辑
                                Uri.parse(versionResult.getData().getUrl());
                                //弹出更新窗口
                                UpdateManager updateManager = new UpdateManager(MineFragment.this.getActivity());
                                // UpdateManager gets the APK URL and info first, then the title
                                // and info, which decide whether an update dialog appears.
                                updateManager.setAPKUrl(versionResult.getData().getUrl(), versionResult.getData().getInfo());
                                updateManager.checkUpdateInfoByName(versionResult.getData().getTitle(), versionResult.getData().getInfo());
                            } else {
                                onMessage.accept("未发现新版本");
                            }
                        } else {
                            onMessage.accept(versionResult.getMsg());
                        }
                    }
                });
    }

    /**
     * A minimal callback that lets each caller choose how messages are shown: ignored at startup,
     * as a toast on a manual check.
     */
    public interface Consumer<T> {
        void accept(T t);
    }
}
