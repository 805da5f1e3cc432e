/*
 * Lets the user edit the server address, port, secure-port switch and path, kept in the
 * "setService" preferences. init loads the stored values into the form and wires the switch to
 * show or hide the secure-port row. onClick checks the input, saves it, resets "mobileversion" in
 * the "yunPush" preferences to "0", starts FeedGetVersionTask and closes the screen. The task
 * reads the saved values back, builds a base URL from them and posts to the version endpoint. It
 * then stores the returned version, or an empty string when no body comes back.
 */
package com.talvano.hcm.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.talvano.hcm.R;

import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.utils.SharedPreferencesUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 服务器参数设置界面
 * 
 */
public class ConfigureSetActivity extends Activity implements View.OnClickListener{
	
	private Button btn_back;	//返回按钮
	private Button btn_save;	//保存按钮
	private EditText servicePortEdit;	//端口号编辑
    private EditText serviceAddressEdit;	//服务器地址编辑
    private EditText serviceSafeEdit;	//安全端口编辑
    private EditText servicePathEdit;	//访问地址编辑
	/**
	 * Holds the switch state. init loads it, the switch listener updates it, and onClick saves it.
	 * The background task reloads it from preferences before it chooses https or http.
	 */
	private boolean safeBtnIsChecked = false;	//安全开关按钮选择
	private LinearLayout safeLayout;//是否显示安全端口布局
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		init();
		onClickListen();
	}
	
	/**
	 * 初始化布局
	 */
	private void init(){
		btn_back = findViewById(R.id.btn_back);
		btn_save = findViewById(R.id.btn_save);
		// Each key falls back to a NeuStringPostRequest constant when it is absent. "safe" falls
		// back to the same PORT constant as "port".
		SharedPreferences serviceXml = SharedPreferencesUtils.getInstance(ConfigureSetActivity.this, "setService", 13);
		String serviceAddress = serviceXml.getString("address", NeuStringPostRequest.HTTPUTL);
		String servicePort = serviceXml.getString("port", NeuStringPostRequest.PORT);
		String serviceSafe  = serviceXml.getString("safe", NeuStringPostRequest.PORT);
		String servicePath  = serviceXml.getString("path", NeuStringPostRequest.PATH);
		safeBtnIsChecked = serviceXml.getBoolean("ischecked", false);
		serviceAddressEdit = findViewById(R.id.editAddress);
		servicePortEdit = findViewById(R.id.editPort);
		servicePathEdit = findViewById(R.id.editPath);
		serviceSafeEdit = findViewById(R.id.editSafe);
        safeLayout = findViewById(R.id.safeport);
        //安全开关按钮
        Switch safeBtn = findViewById(R.id.safeSwitch);
        safeBtn.setChecked(safeBtnIsChecked);
		// Only the row's visibility changes here; the secure-port text is left as it is, so
		// switching off and on again keeps whatever was typed.
		safeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				safeBtnIsChecked = isChecked;
				if (safeBtnIsChecked) {
					safeLayout.setVisibility(View.VISIBLE);
				}else{
					safeLayout.setVisibility(View.GONE);
				}
			}
		});
		
		serviceAddressEdit.setText(serviceAddress);
		/**
		 * 安全开关已打开，显示安全端口，否则不显示
		 */
		if (safeBtnIsChecked) {
			safeLayout.setVisibility(View.VISIBLE);
		}else {
			safeLayout.setVisibility(View.GONE);
			// With the switch off, the secure-port field starts empty. A stored secure port is
			// then not shown, and the field is saved back as empty unless the switch is turned on
			// and a value is typed.
			serviceSafe = "";
		}
		serviceSafeEdit.setText(serviceSafe);
		servicePortEdit.setText(servicePort);
		servicePathEdit.setText(servicePath);
    }
	
	/**
	 * 设置监听
	 */
	private void onClickListen(){
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:	//返回按钮
			finish();
			break;
		case R.id.btn_save:	//保存按钮
			//获取数据
			String address = serviceAddressEdit.getText().toString();
			String port = servicePortEdit.getText().toString();
			String safe = serviceSafeEdit.getText().toString();
			
			// Checks stop at the first failure with a toast, in this order: empty address, empty
			// port, empty secure port (only when the switch is on), then an address starting with
			// "http". The scheme must not be typed, because the task adds it.
			if ("".equals(address)) {
				Toast.makeText(ConfigureSetActivity.this, "请输入有效服务器地址！" + address, Toast.LENGTH_SHORT).show();
				return;
			}
			if ("".equals(port)) {
				Toast.makeText(ConfigureSetActivity.this, "请输入有效服务器端口号！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (safeBtnIsChecked && "".equals(safe)) {
				Toast.makeText(ConfigureSetActivity.this, "请输入有效服务器安全端口！", Toast.LENGTH_SHORT).show();
				return;
			}
			if (address.startsWith("http")) {
				Toast.makeText(ConfigureSetActivity.this, "请输入有效服务器地址,无需输入“http://” !", Toast.LENGTH_SHORT).show();
				return;
			}
			/**
			 * 保存地址，端口号到sharedPreferences
			 */
			SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
			editor.putString("address", serviceAddressEdit.getText().toString().replaceAll(" ", ""));
			editor.putString("port", servicePortEdit.getText().toString().replaceAll(" ", ""));
			editor.putString("path", servicePathEdit.getText().toString().replaceAll(" ", ""));
			editor.putString("safe", serviceSafeEdit.getText().toString().replaceAll(" ", ""));
			editor.putBoolean("ischecked", safeBtnIsChecked);
			// Resets the stored mobile version to "0" before the new server is queried;
			// FeedGetVersionTask may later replace it.
			SharedPreferencesUtils.getInstance(ConfigureSetActivity.this, "yunPush", 21).edit().putString("mobileversion", "0").commit();
			editor.commit();
			Toast.makeText(ConfigureSetActivity.this, "服务器设置成功！", Toast.LENGTH_SHORT).show();
			// The task starts before finish() and is not cancelled by it. It keeps using
			// ConfigureSetActivity.this as the context for its preference reads and writes.
			new FeedGetVersionTask().execute();	//获取服务器版本信息
			finish();
			
			break;
		}
	}
	
	/**
	 * 获取服务器当前登录版本信息
	 */
	private class FeedGetVersionTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpPost httppost = null;
			
			SharedPreferences serviceXml = SharedPreferencesUtils.getInstance(ConfigureSetActivity.this, "setService", 13);
			String serviceAddress = serviceXml.getString("address", NeuStringPostRequest.HTTPUTL);
			String servicePort = serviceXml.getString("port", NeuStringPostRequest.PORT);
			String serviceSafe  = serviceXml.getString("safe", NeuStringPostRequest.PORT);
			String servicePath  = serviceXml.getString("path", NeuStringPostRequest.PATH);
			safeBtnIsChecked = serviceXml.getBoolean("ischecked", false);
			String baseUrl;
			if (safeBtnIsChecked) {
				baseUrl = "https://" + serviceAddress + ":" + serviceSafe;
				if (!"".equals(servicePath)) {
					baseUrl = baseUrl + "/" + servicePath;
				}
			}else {
				baseUrl = "http://"+serviceAddress;
				if (!"".equals(servicePort)) {
					baseUrl = baseUrl + ":" + servicePort;
				}
				if (!"".equals(servicePath)) {
					baseUrl = baseUrl + "/" + servicePath;
				}
			}
			String actPath = baseUrl+"/mobApp/getVersion.do" ;//版本信息访问路径
			httppost = new HttpPost(actPath);
			// The request carries no form fields. The empty list still yields a url-encoded body,
			// sent with the content type header set below.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			try {
				HttpClient client = null;
				// For https, the client is built on a scheme registry bound to the secure port.
				// Integer.valueOf throws for a non-numeric port, and the last catch turns that
				// into a null result.
				if (safeBtnIsChecked) {
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), Integer.valueOf(serviceSafe)));
					schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), Integer.valueOf(serviceSafe)));
					HttpParams httpParams = new DefaultHttpClient().getParams();

					ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
					client = new DefaultHttpClient(connManager, httpParams);
				}else {
					client = new DefaultHttpClient();
				}
				httppost.setEntity(new UrlEncodedFormEntity(pairs , "utf-8"));
				httppost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				HttpResponse response = client.execute(httppost);
	    		// Only status 200 returns the body. Any other status, like any exception, falls
	    		// through to the null return.
	    		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity());
				}
			} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String version) {
			// A null result stores an empty version. A body that is not JSON, or that lacks
			// "version", throws inside the try, and then nothing is stored.
			if (version != null) {
				try {
					JSONObject jsonObject = new JSONObject(version);
					version = jsonObject.getString("version");
					// The value returned by getInstance is discarded; the call is only made before
					// getSharePreferencesEditor supplies the editor written below.
					SharedPreferencesUtils.getInstance(ConfigureSetActivity.this, "yunPush", 21);
					SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
					editor.putString("mobileversion", version);// 更新版本号
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				SharedPreferencesUtils.getInstance(ConfigureSetActivity.this, "yunPush", 21);
				SharedPreferences.Editor editor = SharedPreferencesUtils.getSharePreferencesEditor();
				editor.putString("mobileversion", "");// 更新版本号
				editor.commit();
			}
		}
	}
}
