/*
 * Shows a three-page intro in a ViewPager, with one indicator dot per page, and then opens
 * LoginActivity. onPageSelected moves the gray dot to the selected page and turns the previous one
 * dark. onPageScrolled finishes the intro when two consecutive callbacks both report the last
 * page, as happens when the user keeps dragging on page three; it then starts login and finishes
 * this activity.
 */
package com.galtaza.babygo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {
    private ViewPager pager;// ViewPager对象
    private ViewPagerAdapter pagerAdapter;// 适配器
    private List pages;// 界面列表
    private ImageView[] dots;// 小圆点图片的集合
    private int currentDot;// 当前图片的索引号
    /**
     * Position reported by the previous onPageScrolled callback.
     */
    private int lastPage=0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);// 载入布局文件

        LayoutInflater inflater = LayoutInflater.from(this);
        // 获得一个LayoutInflater对象
        pages = new ArrayList();
        // new 一个空的ArrayList
        // 将布局文件转成view对象，并添加到界面列表中
        pages.add(inflater.inflate(R.layout.guide_one, null));
        pages.add(inflater.inflate(R.layout.guide_two, null));
        pages.add(inflater.inflate(R.layout.guide_three, null));
        pagerAdapter = new ViewPagerAdapter(pages);
        pager = (ViewPager) findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
       initDots();
    }

    private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
        dots = new ImageView[pages.size()];
        for (int i = 0; i < pages.size(); i++) {
            // Assumes the ll layout holds at least one ImageView per page, in page order.
            dots[i] = (ImageView) ll.getChildAt(i);
        }
        currentDot=0;
        dots[currentDot].setImageResource(R.drawable.gray_dot);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 当前view的position，当前view的偏移百分比，当前view的偏移像素
        if (lastPage==position&&lastPage==pages.size()-1) {
            lastPage=0;
            startActivity(new Intent(this, LoginActivity.class));
            GuideActivity.this.finish();
        }else lastPage=position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 在滚动状态改变的时调用
    }

    @Override
    public void onPageSelected(int position) {
        // position为当前位置的索引 滚动到position的view
        if (position >= 0 && position <= pages.size() - 1) {
            if(currentDot!=position)
            {
                dots[position].setImageResource(R.drawable.gray_dot);
                dots[currentDot].setImageResource(R.drawable.dark_dot);
                currentDot = position;
            }
        }
    }
}
