/*
 * Runs the first-launch guide: four page layouts are inflated into a ViewPager, and the ImageView
 * dots inside the "ll" container mark and select the current page. Tapping a dot moves the pager,
 * and a page change updates the dots through PageChangeListener. The last page's enter button
 * opens WelcomeActivity. Because onPause also clears "first_open" and finishes, leaving the guide
 * in any way marks it as seen.
 */
package com.evnotro.socketassistant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnotro.socketassistant.adapter.GuideViewPagerAdapter;
import com.evnotro.socketassistant.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class WelcomeGuideActivity extends Activity implements View.OnClickListener {

    // 引导页布局资源
    private static final int[] guideLayouts = { R.layout.guide_view1, R.layout.guide_view2, R.layout.guide_view4, R.layout.guide_view3};
    // 底部小点图片
    private ImageView[] indicators;
    // 记录当前选中位置
    private int currentPage;
    // viewpager
    private ViewPager viewPager;
    private List<View> views;
    // 进入按钮
    private Button enterButton;
    // viewpager适配器
    private GuideViewPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        views = new ArrayList<View>();
        for (int i = 0; i < guideLayouts.length; i++) {
            View view = LayoutInflater.from(this).inflate(guideLayouts[i], null);
            // Only the last page gets the enter button. Its String tag "enter" is what onClick
            // uses to tell it apart from the dots, whose tags are Integer indexes.
            if (i == guideLayouts.length - 1) {
                enterButton = (Button) view.findViewById(R.id.btn_enter);
                enterButton.setTag("enter");
                enterButton.setOnClickListener(this);
            }
            views.add(view);
        }
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        pagerAdapter = new GuideViewPagerAdapter(views);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        initIndicators(); // 添加底部导航小点
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also runs after enterMain starts WelcomeActivity, so that screen already sees
        // "first_open" as false and shows the splash instead of the guide again.
        PreferenceHelper.putBoolean(this,"first_open",false);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // viewpager改变监听
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        public void onPageScrollStateChanged(int arg0) {
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 选中的页面
        public void onPageSelected(int arg0) {
            updateIndicator(arg0);
        }
    }

    private void initIndicators() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll);
        indicators = new ImageView[guideLayouts.length];
        for (int i = 0; i < guideLayouts.length; i++) {
            // The dots are matched to pages by child position, and the tag set here is the page
            // index that onClick reads back.
            indicators[i] = (ImageView) layout.getChildAt(i); // 获取容器中的圆点子控件
            indicators[i].setEnabled(false);
            indicators[i].setOnClickListener(this);
            indicators[i].setTag(i);
        }
        currentPage = 0;
        // The one enabled dot marks the current page; all others start disabled.
        indicators[currentPage].setEnabled(true);
    }

    private void setCurrentPage(int position) {
        if (position < 0 || position > guideLayouts.length - 1) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    private void updateIndicator(int position) {
        if (position < 0 || position > guideLayouts.length || currentPage == position) {
            return;
        }
        // The new dot is enabled before the old one is disabled; the earlier return covers a
        // repeat of the same position, which would otherwise disable the dot just enabled.
        indicators[position].setEnabled(true);
        indicators[currentPage].setEnabled(false);
        currentPage = position;
    }

    @Override
    public void onClick(View v) {
        // An Integer tag never equals "enter", so dot taps fall through to the index cast.
        if (v.getTag().equals("enter")) {
            enterMain();
            return;
        }

        int position = (Integer) v.getTag();
        // setCurrentItem notifies the page listener, which already calls updateIndicator. For
        // example, tapping dot 2 from page 0 moves currentPage to 2 there, so the next call
        // returns early.
        setCurrentPage(position);
        updateIndicator(position);
    }

    // 进入欢迎页面
    private void enterMain() {
        startActivity(new Intent(this, WelcomeActivity.class));
        PreferenceHelper.putBoolean(this,"first_open",false);
        finish();
    }
}
