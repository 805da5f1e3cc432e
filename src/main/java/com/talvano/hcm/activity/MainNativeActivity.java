/*
 * Hosts a two-tab main screen and routes the back key through a double-press exit check. On
 * creation it binds the views, puts the home and mine fragments into a pager adapter, and hands
 * the pager to the tab bar. A first back press shows a toast and opens a two-second window. A
 * second press inside that window sends the user to the launcher and ends the process.
 */
package com.talvano.hcm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvano.hcm.R;
import com.talvano.hcm.adapter.HBFragmentPagerAdapter;
import com.talvano.hcm.base.BaseActivity;
import com.talvano.hcm.fragment.MainHomeFragment;
import com.talvano.hcm.fragment.MineFragment;
import com.talvano.hcm.utils.NoScrollViewPager;
import com.jpeng.jptabbar.JPTabBar;
import com.jpeng.jptabbar.anno.NorIcons;
import com.jpeng.jptabbar.anno.SeleIcons;
import com.jpeng.jptabbar.anno.Titles;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainNativeActivity extends BaseActivity {

    @BindView(R.id.vp)
    NoScrollViewPager vp;
    @BindView(R.id.tabbar)
    JPTabBar tabbar;
    /**
     * List order sets page order and must match the title and icon arrays below, so tab 0 shows
     * the home page and tab 1 the mine page.
     */
    private ArrayList<Fragment> fgList = new ArrayList<>();
    /**
     * The titles, selected icons and normal icons are paired by index, so each array needs one
     * entry per fragment in fgList.
     */
    @Titles private static final String[] mTitles = {"首页", "我的"};
    @SeleIcons private static final int[] mSelectIcons = {R.mipmap.icon_tab_home_pre,
            R.mipmap.icon_tab_mine_pre};
    @NorIcons private static final int[] mNormalIcon = {R.mipmap.icon_tab_home_nor
            , R.mipmap.icon_tab_mine_nor};



    /**
     * Static and shared by every instance. True means a first back press was seen within the last
     * two seconds; the timer task in exitBy2Click puts it back to false.
     */
    private static Boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_native);
        ButterKnife.bind(this);

        MainHomeFragment homeFragment = new MainHomeFragment();
        MineFragment mineFragment = new MineFragment();

        fgList.add(homeFragment);
        fgList.add(mineFragment);

        HBFragmentPagerAdapter adapter = new HBFragmentPagerAdapter(getSupportFragmentManager(), fgList);
        vp.setAdapter(adapter);
        // With the limit equal to the list size (2), both pages stay alive while switching tabs,
        // so neither fragment is rebuilt.
        vp.setOffscreenPageLimit(fgList.size());

        // Links the tab bar to the pager only after the adapter is set, so the bar sees a pager
        // that already holds its pages.
        tabbar.setContainer(vp);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        // super.onKeyDown is skipped, so the default back handling does not start here and the
        // back key only runs exitBy2Click.
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        Timer tExit = null;
        // A press at t=0 sets the flag and schedules the reset for t=2s. A press at t=1.5s reaches
        // the else branch and exits. A press at t=2.5s finds the flag reset and starts the window
        // again.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // Sends the user to the launcher, then ends the whole process with System.exit(0).
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            System.exit(0);
        }
    }
}
