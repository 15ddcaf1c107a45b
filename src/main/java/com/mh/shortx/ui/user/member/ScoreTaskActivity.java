/*
 * Shows the user's score above a two-page pager of daily tasks and score exchange, where each page
 * is a ScoreDataViewFragment built from a DataViewBean. initViews finds the views, wires the pager
 * listener and subscribes to UserScoreModel's score LiveData. onStateMissing builds the pager
 * adapter and the tab navigator. Tabs and pager stay in step both ways: tab taps call selectTab,
 * and pager callbacks are forwarded to the indicator. The detail button opens the score history
 * only after a login check.
 */
package com.mh.shortx.ui.user.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import cn.quavatro.core.app.base.BaseActivity;
import cn.quavatro.core.bean.user.UserToken;
import cn.quavatro.core.bean.view.DataViewBean;
import cn.quavatro.dataview.DataViewFragment;
import cn.quavatro.dataview.adapter.DataViewFragmentStatePagerAdapter;
import cn.quavatro.social.SocialManager;

import com.mh.shortx.R;
import com.mh.shortx.ui.common.CommonDataViewActivity;
import com.mh.shortx.ui.user.authorize.UserAuthorizeActivity;
import com.mh.shortx.ui.user.member.fragment.ScoreDataViewFragment;
import com.mh.shortx.ui.user.member.model.UserScoreModel;

import log.Logger;

import app.tab2.PlainTabAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import app.platform.StatusBarUtils;

public class ScoreTaskActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public MagicIndicator indicator;
    public ViewPager pager;
    public TextView scoreText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_score_task;
    }

    @Override
    public boolean collectState(Bundle outState, HashMap<String, Serializable> stateBundle) {
        return false;
    }

    /**
     * Builds the task and exchange pages; their order matches the titles list, so tab index and
     * page index agree.
     */
    @Override
    public void onStateMissing() {
        Logger.log("onInitData");
        List<DataViewBean> list = new ArrayList<>();
        list.add(new DataViewBean("score_task", "日常任务", "pay/score/tasks", new int[]{62}, false, false, false, 1, false, "暂无任务", "更多任务 敬请期待", 1));
        list.add(new DataViewBean("score_convert", "积分兑换", "pay/score/goods", new int[]{63}, false, false, false, 1, false, "暂无商品", "", 1));
        // createFragment returns a ScoreDataViewFragment for every page, whichever bean it belongs
        // to.
        pager.setAdapter(new DataViewFragmentStatePagerAdapter(getSupportFragmentManager(), list) {
            @Override
            public DataViewFragment createFragment(Bundle arguments) {
                return new ScoreDataViewFragment();
            }
        });
        List<String> titles = new ArrayList<>();
        titles.add("日常任务");
        titles.add("积分兑换");
        CommonNavigator commonNavigator = new CommonNavigator(getApplicationContext());
        // Tab taps call selectTab with the tab index, which scrolls the pager to that page.
        commonNavigator.setAdapter(new PlainTabAdapter(titles, ScoreTaskActivity.this::selectTab));
        indicator.setNavigator(commonNavigator);
    }

    @Override
    public boolean restoreState(Bundle savedInstanceState, HashMap<String, Serializable> stateBundle) {
        return false;
    }

    @Override
    public void applyStatusBar(StatusBarUtils statusBar) {
        statusBar.setTranslucent(getWindow());
        statusBar.setLightMode(getWindow(), true);
        statusBar.setBarColor(getWindow(), getResources().getColor(R.color.colorPrimary));
    }

    @Override
    public void initViews() {
        indicator = findViewById(R.id.tabLayout);
        pager = findViewById(R.id.viewPager);
        // Removing first keeps the activity from being registered twice if initViews runs again.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
        scoreText = findViewById(R.id.id_txt_score);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.detail).setOnClickListener(this);
        // The model is created with NewInstanceFactory and scoped to this activity; each score
        // update calls showScore while the activity's lifecycle is active.
        ViewModelProvider provider = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
        UserScoreModel model = provider.get(UserScoreModel.class);
        model.getScore().observe(this, this::showScore);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also passed on to SocialManager.
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.detail:
                UserAuthorizeActivity.checkLogin(this, authorization -> openScoreDetail(authorization));
                break;
        }
    }

    /**
     * The three pager callbacks forward to the indicator so swipes move the tab highlight; the
     * null check covers calls made before initViews sets indicator.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    /**
     * Runs after the login check passes and opens a generic data view listing the score history.
     */
    public final void openScoreDetail(UserToken authorization) {
        CommonDataViewActivity.start(this, "积分明细", new DataViewBean("score_detail", "积分明细", "pay/score/details", new int[]{61}, true, true, false, 1, false, "暂无积分记录", "", 1));
    }

    public final void selectTab(int index) {
        pager.setCurrentItem(index, true);
    }

    /**
     * String concatenation shows a null score as "null".
     */
    public final void showScore(Long score) {
        scoreText.setText("" + score);
        Logger.print("score:" + score);
    }
}
