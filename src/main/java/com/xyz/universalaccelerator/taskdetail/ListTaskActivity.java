/*
 * Shows the task list and the original-package backup list as two tabs, and manages a red dot on
 * the backup tab. The dot appears when an "auto_install" event arrives and is remembered in the
 * "isNewPack" preference, so onResume can show it again. Selecting the backup tab hides the dot
 * and clears the preference. Tabs use a custom layout whose title colour switches between the
 * theme colour and gray as the selection changes. The activity receives EventBus messages from
 * onCreate until onDestroy.
 */
package com.xyz.universalaccelerator.taskdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.xyz.common.util.SPUtils;
import com.gh.universalaccelerator.R;
import com.xyz.universalaccelerator.abs.BaseActivity;
import com.xyz.universalaccelerator.data.EventBusMsg;
import com.xyz.universalaccelerator.taskdetail.backuplist.ListBackupFragment;
import com.xyz.universalaccelerator.taskdetail.tasklist.ListTaskFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ListTaskActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in onCreate through ListTaskActivity_ViewBinding; the fields are
     * package-private so that binder can set them.
     */
    @BindView(R.id.rl_actionbar_back)
    RelativeLayout rl_actionbar_back;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    private TaskPaperAdapter pagerAdapter;

    /**
     * Page order fixes tab order: index 0 is the task list and index 1 is the backup list, which
     * the red-dot code reaches as tab 1.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Indexed in step with fragments; the titles are set on the custom tab views, not supplied by
     * the adapter.
     */
    private final String[] tabTitles = {"所有任务", "原包备份"};

    public static void start(Context context) {
        Intent intent = new Intent(context, ListTaskActivity.class);
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    private void configureActionBar() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Receives every EventBusMsg on the main thread and acts only on "no_backup". Unlike selecting
     * the tab, it leaves the isNewPack preference unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hideRedPoint(EventBusMsg eventBusMsg) {
        if (eventBusMsg.getMType().equals("no_backup")) {
            mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.iv_tab_red).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repackage);
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        configureActionBar();

        // Cleared first so the list holds exactly these two pages.
        fragments.clear();
        fragments.add(ListTaskFragment.newInstance());
        fragments.add(ListBackupFragment.newInstance());
        // The adapter copies this list, so later changes to fragments do not reach it.
        if (pagerAdapter == null) {
            pagerAdapter = new TaskPaperAdapter(getSupportFragmentManager(), fragments, tabTitles);
        }

        mViewPager.setAdapter(pagerAdapter);
        // 保存app内所有的fragment对象
        mViewPager.setOffscreenPageLimit(1);
        // setupWithViewPager creates one tab per adapter page, so getTabCount() is 2 in the loop
        // below and tabTitles[i] stays in range.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            // The tab layout must contain tv_tab_title and iv_tab_red, because the listeners and
            // red-dot handlers look both up by id.
            View view = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            TextView textView = view.findViewById(R.id.tv_tab_title);
            textView.setText(tabTitles[i]);
            // Tab 0 is selected at start, so only its title begins in the theme colour.
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.themeDark));
            }
            mTabLayout.getTabAt(i).setCustomView(view);
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tab_text = tab.getCustomView().findViewById(R.id.tv_tab_title);
                tab_text.setTextColor(getResources().getColor(R.color.themeDark));
                // Opening the backup tab counts as seeing the new package: the dot is hidden and
                // the preference is cleared.
                if (tab.getPosition() == 1) {
                    tab.getCustomView().findViewById(R.id.iv_tab_red).setVisibility(View.INVISIBLE);
                    SPUtils.putBoolean("isNewPack", false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tab_text = tab.getCustomView().findViewById(R.id.tv_tab_title);
                tab_text.setTextColor(getResources().getColor(R.color.color_gray_dark));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        rl_actionbar_back.setOnClickListener((v) -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the dot from the preference, which may have been set while this activity did
        // not exist.
        if (SPUtils.getBoolean("isNewPack", false)) {
            mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.iv_tab_red).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Priority 11 delivers this handler before lower-priority main-thread subscribers of the same
     * event. It also sets the preference so the dot survives a restart.
     */
    @Subscribe(priority = 11, threadMode = ThreadMode.MAIN)
    public void showRedPoint(EventBusMsg eventBusMsg) {
        if (eventBusMsg.getMType().equals("auto_install")) {
            mTabLayout.getTabAt(1).getCustomView().findViewById(R.id.iv_tab_red).setVisibility(View.VISIBLE);
            SPUtils.putBoolean("isNewPack", true);
        }
    }

    /**
     * Serves the fragments given at construction as pages; getItemPosition and getPageWidth only
     * defer to the base class.
     */
    static class TaskPaperAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private String[] titles;

        /**
         * Copies the list, so the adapter keeps its own page list.
         */
        TaskPaperAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
            super(fm);
            fragments.clear();
            fragments.addAll(list);
            this.titles = titles;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public float getPageWidth(int position) {
            return super.getPageWidth(position);
        }
    }
}
