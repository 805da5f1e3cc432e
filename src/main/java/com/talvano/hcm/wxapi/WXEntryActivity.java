/*
 * Receives WeChat SDK callbacks: each launching or new intent is handed to the application's api,
 * which dispatches to onReq or onResp here. Incoming requests only show a toast. Each response is
 * logged as JSON, shown as a toast for known error codes, and then closes the activity. A
 * successful login response goes to a single static OnRespListener, which callers register
 * beforehand through setOnRespListener.
 */
package com.talvano.hcm.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talvano.hcm.HCMMainApplication;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	public static  final String TAG = "WXEntry";
	public static int startCode = 0;
	private static final int RETURN_MSG_TYPE_LOGIN = 1; //登录
	private static final int RETURN_MSG_TYPE_SHARE = 2; //分享
	public Context mContext;

    
    
    public static interface OnRespListener {
        void onResp(SendAuth.Resp resp);
    }

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mContext = this;
		HCMMainApplication.getInstance().api.handleIntent(this.getIntent(), this);
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// setIntent makes getIntent return this newer intent, because the activity may be reused
    	// rather than recreated.
    	setIntent(intent);
    	HCMMainApplication.getInstance().api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    	String result = "";

		Logger.e(JSON.toJSONString(req));
    	// Unlisted request types do nothing, and no branch calls finish, so the activity stays
    	// open after a request.
    	switch (req.getType()) {
    	case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
    		result = "WXAppExtendObjectGET";
    		show(result);
    		break;
    	case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
    		result = "WXAppExtendObjectSHOW";
    		show(result);
    	
    		break;
    	default:
    		break;
    	
		}
    	 
	}

    /**
     * Only a successful login reaches the listener. Other known codes show a message, and every
     * response closes the activity.
     */
    @Override
	public void onResp(BaseResp resp) {
		String result = "";
		if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
			String extraData =((WXLaunchMiniProgram.Resp) resp).extMsg;
		}
		Logger.e(JSON.toJSONString(resp));
		 
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK://成功
			switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH:
				result = "ERRO_OK_WXEntry";
				// The cast holds because the type here is COMMAND_SENDAUTH; with no listener
				// registered, the login result is dropped.
				if (null != onRespListener) {
		            onRespListener.onResp((SendAuth.Resp) resp);
		        }				
				finish();

				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
				result = "分享成功";
				show(result);
				finish();
				break;
			default:
				finish();
				break;
			}	
			
			
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED://拒绝授权
			result = "拒绝授权";
			show(result);
			finish();

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL: //取消
			
			// The response type is compared with the share constant 2, and any other type shows
			// the login-cancel message.
			if(RETURN_MSG_TYPE_SHARE == resp.getType()){
				result = "取消分享";
				show(result);
				finish();
	
			}else{
				result = "取消登录";
				show(result);
				finish();
			}
			
			break;
		default:
			finish();
			break;
		}
	}
      
    
    void show(String msg){
    	Toast.makeText(WXEntryActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Because it is static, the listener outlives each activity instance and stays set until it is
     * replaced.
     */
    private static OnRespListener onRespListener;
    public static void setOnRespListener(OnRespListener onRespListener) {
    	WXEntryActivity.onRespListener = onRespListener;
    }
    

}
