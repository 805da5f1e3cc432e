/*
 * Builds a scrolling page of sections from a JSON array that is handed in before the view exists.
 * setJson stores the array and caches its length. onCreateView walks that length and adds a gray
 * spacer plus one SectionView per entry, built from the entry's "appList" array and "name" string.
 * setJson has to run before onCreateView: otherwise the cached length stays zero and the content
 * area is left empty.
 */
package com.talvano.hcm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.talvano.hcm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

    private JSONArray strJson = null;
    /**
     * Cached count of strJson's entries; onCreateView loops over this, not over the array itself.
     */
    private int jsonsize = 0;

    // 通过此方法获得页面傎的部件
    public void setJson(JSONArray strJson, int pagenum) {
        this.strJson = strJson;
        // A null array throws here, before anything is stored in jsonsize.
        this.jsonsize = this.strJson.length();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_base, null);
        LinearLayout ll = (LinearLayout)view.findViewById(R.id.scrollview_content);
        LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsll.bottomMargin = (int) getResources().getDimension(R.dimen.dimen20);
        // Each entry adds two children to the container in order: a spacer of height dimen20, then
        // the section.
        for(int i = 0;i<jsonsize;i++){
            // A JSONException skips only the current entry. The spacer was already added before
            // get(i), so a malformed entry leaves a spacer with no section below it.
            try {
                View spacer = new View(view.getContext());
                spacer.setBackgroundColor(getResources().getColor(R.color.app_gray));
                spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dimen20)));
                ll.addView(spacer);
                JSONObject object = (JSONObject) strJson.get(i);
                SectionView sectionView = new SectionView(view.getContext());
                sectionView.createSection(view.getContext(),object.getJSONArray("appList"),view,object.getString("name"));
                ll.addView(sectionView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return view;
    }


}
