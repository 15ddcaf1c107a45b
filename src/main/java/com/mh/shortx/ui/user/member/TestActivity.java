/*
 * Builds the same score task layout as ScoreTaskActivity directly in onCreate on a plain
 * AppCompatActivity, with two ScoreDataViewFragment pages. Its adapter logs each fragment it hands
 * out. Its click and page listeners have empty bodies, and no navigator is given to the indicator,
 * so neither the tabs nor the score text get filled.
 */
package com.mh.shortx.ui.user.member;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.dataview.adapter.DataViewFragmentStatePagerAdapter;

import com.mh.shortx.R;
import com.mh.shortx.ui.user.member.fragment.ScoreDataViewFragment;

import log.Logger;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class TestActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public MagicIndicator indicator;
    public ViewPager pager;
    public TextView scoreText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_score_task);

        indicator = findViewById(R.id.tabLayout);
        pager = findViewById(R.id.viewPager);
        // Removing before adding keeps this listener registered only once.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        scoreText = findViewById(R.id.id_txt_score);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.detail).setOnClickListener(this);
        Logger.log("onInitData");
        List<DataViewBean> list = new ArrayList<>();
        list.add(new DataViewBean("score_task", "日常任务", "pay/score/tasks", new int[]{620}, false, false, false, 1, false, "暂无任务", "更多任务 敬请期待", 1));
        list.add(new DataViewBean("score_convert", "积分兑换", "pay/score/goods", new int[]{630}, false, false, false, 1, false, "暂无商品", "", 1));
        // The getItem override only logs the position and the fragment the base adapter returned,
        // then returns that fragment unchanged.
        pager.setAdapter(new DataViewFragmentStatePagerAdapter(getSupportFragmentManager(), list) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = super.getItem(position);
                Logger.log("getItem", position, fragment);
                return fragment;
            }

            @Override
            public DataViewFragment createFragment(Bundle arguments) {
                return new ScoreDataViewFragment();
            }
        });
        // Shows the task page first.
        pager.setCurrentItem(0);
    }

    /**
     * Click and page callbacks are registered above but do nothing.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
