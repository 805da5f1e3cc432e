/*
 * Shows one titled section of app icons in a grid, driven by a JSONArray whose objects carry
 * "name", "icon" and "url". The constructors only build an empty layout. createSection stores the
 * data and the server settings from the "setService" preferences, then inflates the title and the
 * grid. GridAdapter and the item click listener both build URLs from those settings: icon URLs to
 * load images, and page URLs with the access token to open in HcmWebViewForX5.
 */
package com.talvano.hcm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.talvano.hcm.R;
import com.talvano.hcm.activity.HcmWebViewForX5;
import com.talvano.hcm.net.ImageCacheManager;
import com.talvano.hcm.net.NeuStringPostRequest;
import com.talvano.hcm.utils.SharedPreferencesUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionView extends RelativeLayout {
	private View mParentView;
	private String mTitleName = "";//图标簇标题
	private JSONArray mDataArray;   //图标簇数据
	private String strServiceAddress;
	private String strServicePath;
	private String strServicePort;
	private String strServiceSafe;
	/**
	 * The server fields are captured once in createSection. Later preference changes are not seen
	 * until it is called again.
	 */
	private boolean safeBtnIsChecked = false;
	public SectionView(Context context) {
		super(context);
	}

	public SectionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 public void createSection(Context context,JSONArray sectionData,View parentView,String titleName){
		 this.mParentView = parentView;
		 this.mTitleName = titleName;
		 this.mDataArray = sectionData;
		 // Preferences are read through the parent view's context. The defaults match the ones
		 // MineFragment uses.
		 SharedPreferences setService = SharedPreferencesUtils.getInstance(parentView.getContext(), "setService", 13);
		 strServiceAddress = setService.getString("address", NeuStringPostRequest.HTTPUTL);
		 strServicePort = setService.getString("port", NeuStringPostRequest.PORT);
		 strServicePath = setService.getString("path", NeuStringPostRequest.PATH);
		 strServiceSafe = setService.getString("safe", NeuStringPostRequest.PORT);
		 safeBtnIsChecked = setService.getBoolean("ischecked", false);
	     initView();
	 }
	 
	 private void initView(){	
		GridAdapter adapter = new GridAdapter(mParentView.getContext()); 
        
        LayoutInflater inflater = 
            (LayoutInflater)mParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root adds section_item's children to this layout, so the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.section_item, this);
        
        TextView mSectionText = (TextView)this.findViewById(R.id.sectionTitle);
        mSectionText.setText(mTitleName);
        
        CustormGridView sectionView = (CustormGridView)this.findViewById(R.id.sectionContent);
        sectionView.setAdapter(adapter);       
        sectionView.setOnItemClickListener(mGridViewListener);
	 }

	 AdapterView.OnItemClickListener mGridViewListener = new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,
	                long id) {			
				try {
					JSONObject objApp = (JSONObject)mDataArray.get(position);
					String appUrl = objApp.getString("url");
					// 去掉 "{" 之后的占位部分（没有时保留整个 url），再拼接访问令牌
					String urlPrefix = appUrl.indexOf("{") < 0 ? appUrl : appUrl.substring(0, appUrl.indexOf("{"));
				  
				    String url = "";
				    if(safeBtnIsChecked){
				    	url = "https://" + strServiceAddress + ":" + strServiceSafe;
						if (!"".equals(strServicePath)) {
							url += "/" + strServicePath;
						}
						url = url + urlPrefix + NeuStringPostRequest.getAccessToken();
				    }else {
						url = "http://" + strServiceAddress;
						if (!"".equals(strServicePort)) {
							url += ":" + strServicePort;
						}
						if (!"".equals(strServicePath)) {
							url += "/" + strServicePath;
						}
						url = url + urlPrefix + NeuStringPostRequest.getAccessToken();
					}
				    Intent intent = new Intent();
		 			intent.setClass(mParentView.getContext(), HcmWebViewForX5.class);
		 			intent.putExtra("url", url);
		 			intent.putExtra("name", objApp.getString("name"));
		 			// After starting the web view, the hosting context is cast to Activity and
		 			// finished, so the parent view's context must be an Activity.
		 			mParentView.getContext().startActivity(intent);
		 			((Activity) mParentView.getContext()).finish();

				} catch (JSONException e) {
					// If "url" or "name" is missing, the exception is thrown before startActivity,
					// and the tap does nothing.
					e.printStackTrace();
				}
	        }
	    };
	
	/**
	 * Caches the two child views of a grid cell, so recycled cells skip findViewById.
	 */
	public static class ViewHolder{
		public NetworkImageView mImageView;  //显示图标
		public TextView mImageText; //显示应用名称
	}

    class OnImageClickListener implements OnClickListener{
    	private int position;
    	public OnImageClickListener(int position, String strName){
    		this.position = position;    		
    	}
    	@Override
		public void onClick(View arg0) {
		}    	
    }
	class GridAdapter extends BaseAdapter{
		private LayoutInflater inflater = null;
		private Context mContext;
		public  GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }		
		@Override
		public int getCount() {
			// The count comes straight from the JSON array. getItem and getItemId return
			// placeholders, so the click listener indexes mDataArray by position instead.
			return mDataArray.length();
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			try {
	            // A new cell is inflated only when no recycled view is given. Otherwise the holder
	            // stored in the tag is reused.
	            if (convertView == null) {
	                holder = new ViewHolder();
	                convertView = inflater.inflate(R.layout.grid_item, null);     
	                holder.mImageView = (NetworkImageView)convertView.findViewById(R.id.btn);
	                holder.mImageText = (TextView)convertView.findViewById(R.id.btnText);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder)convertView.getTag();
	            }
	            JSONObject imgData = (JSONObject)mDataArray.get(position);
	            //显示图标名称
	            holder.mImageText.setText(imgData.getString("name"));	            
	            // The same loading drawable serves as both the placeholder and the error image.
	            holder.mImageView.setDefaultImageResId(R.drawable.loading1);
	            holder.mImageView.setErrorImageResId(R.drawable.loading1);
				String url = "";
				if(safeBtnIsChecked){
					url = "https://" + strServiceAddress + ":" + strServiceSafe;
					if (!"".equals(strServicePath)) {
						url += "/" + strServicePath;
					}
					// The icon value is appended as-is after the path. For example, "/img/a.png"
					// with path "hcm" gives ".../hcm/img/a.png".
					url += imgData.getString("icon");
				}else {
					url = "http://" + strServiceAddress;
					if (!"".equals(strServicePort)) {
						url += ":" + strServicePort;
					}
					if (!"".equals(strServicePath)) {
						url += "/" + strServicePath;
					}
					url += imgData.getString("icon");
				}
	            //显示图标
	            holder.mImageView.setImageUrl(url, ImageCacheManager.getInstance().getImageLoader());
	         }catch(JSONException ex){
	        	 ex.printStackTrace();
	         }
            // On a JSON error, the cell is still returned with whatever its views already showed.
            return convertView;
         }
			    	
   }	
}
