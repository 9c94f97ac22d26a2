/*
 * Results screen for the term passed in the "search_name" extra. It shows a two-page ViewPager
 * with the phone fragment at index 0 and the parts fragment at index 1, and two buttons act as its
 * tabs. onCreate runs initData before initView so the title view already has the term when it is
 * set. A button click moves the pager, and onPageSelected restyles both buttons, so the highlight
 * follows clicks and swipes alike. setPhoneNum and setPartNum rewrite a tab label to include a
 * count.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.AllFragmentPagerAdapter;
import com.elvelin.yhj.entity.SearchResPartsEntity2;
import com.elvelin.yhj.entity.SearchResPhoneEntity;
import com.elvelin.yhj.fragment.SearchResPartsFragment;
import com.elvelin.yhj.fragment.SearchResPhoneFragment;

import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private static final String TAG="SearchResultActivity";
    private TextView mBack,mName;
    private ViewPager mViewPager;
    /**
     * Button index i matches pager page i, which onPageSelected relies on.
     */
    private Button[] btnArray;
    public static final int PAGE_SIZE=10;

    public String mSearch_name;
    private ArrayList<SearchResPhoneEntity> arrPhone=new ArrayList<SearchResPhoneEntity>();
    private ArrayList<SearchResPartsEntity2> arrParts=new ArrayList<SearchResPartsEntity2>();

    private ArrayList<Fragment> mFragmentList;
    private AllFragmentPagerAdapter adapter;
    private SearchResPhoneFragment phoneFragment;
    private SearchResPartsFragment partsFragment;

    private Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        activity=this;
        mFragmentList=new ArrayList<Fragment>();
        btnArray=new Button[2];
        // mSearch_name has to be set before initView copies it into mName.
        initData();
        initView();
        setListener();
    }

    public void initData(){
        mSearch_name=getIntent().getStringExtra("search_name");
    }

    @Override
    protected void onDestroy() {
        // Clears both tab labels before the activity is torn down.
        btnArray[0].setText("");
        btnArray[1].setText("");
        super.onDestroy();
    }

    /**
     * what 0 appends the list sizes to the tab labels through setData. Other values are ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:

                    setData();
                    break;

            }

        }
    };
    public void initView(){
        mBack=(TextView)findViewById(R.id.search_result_back);
        mName=(TextView)findViewById(R.id.search_result_name);
        mName.setText(mSearch_name);
        mViewPager=(ViewPager)findViewById(R.id.search_res_viewPager);
        mViewPager.setOnPageChangeListener(this);


        phoneFragment=new SearchResPhoneFragment();
        partsFragment=new SearchResPartsFragment();

        mFragmentList.add(phoneFragment);
        mFragmentList.add(partsFragment);

        // The list order, phone then parts, fixes the page indices used by onClick and
        // onPageSelected.
        adapter=new AllFragmentPagerAdapter(getSupportFragmentManager(),mFragmentList);
        mViewPager.setAdapter(adapter);

        btnArray[0]=(Button)findViewById(R.id.search_result_phone);
        btnArray[0].setOnClickListener(this);
        btnArray[0].setText("手机");
        // Page 0 is current at start, so the phone button begins with the selected color and
        // background.
        btnArray[0].setTextColor(getResources().getColor(R.color.font_color));
        btnArray[0].setBackgroundResource(R.drawable.search_res_checked_true);

        btnArray[1]=(Button)findViewById(R.id.search_result_parts);
        btnArray[1].setOnClickListener(this);
        btnArray[1].setText("配件");
        btnArray[1].setTextColor(getResources().getColor(R.color.gray));

    }

    /**
     * Replaces the whole label, using full-width brackets. For example, "12" gives "手机（12）".
     */
    public void setPhoneNum(String num){
        btnArray[0].setText("手机（" + num + "）");
    }
    public void setPartNum(String num){
        btnArray[1].setText("配件（"+num+"）");
    }

    public void setListener(){
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the term reopens the search screen and closes this one.
                Intent intent=new Intent(SearchResultActivity.this,SearchActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }


    protected void setData() {
        Log.i(TAG, "setData()   ---arrPhone:"+arrPhone.size()+"---   arrParts:"+arrParts.size());
        // Appends to the current label rather than replacing it. Three phones turn "手机" into
        // "手机(3)", and a second call would append again.
        btnArray[0].setText(btnArray[0].getText().toString() + "(" +String.valueOf( arrPhone.size())+ ")");
        btnArray[1].setText(btnArray[1].getText().toString() + "(" +String.valueOf(arrParts.size())+ ")");
    }


    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int selectedIndex) {
        // Exactly one button, the one at selectedIndex, gets the selected style. The other gets
        // the unselected color and background.
        for (int i = 0; i < btnArray.length; i++) {
            if (selectedIndex == i) {
                btnArray[i].setTextColor(getResources().getColor(R.color.font_color));
                btnArray[i].setBackgroundResource(R.drawable.search_res_checked_true);
            } else {
                btnArray[i].setTextColor(getResources().getColor(R.color.gray));
                btnArray[i].setBackgroundResource(R.drawable.search_res_checked_false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two tab buttons register this listener, so in practice the switch always sets 0
        // or 1.
        int pageIndex = -1;
        switch (v.getId()) {
            case R.id.search_result_phone:
                pageIndex = 0;
                break;
            case R.id.search_result_parts:
                pageIndex = 1;
                break;

            default:
                break;
        }
        mViewPager.setCurrentItem(pageIndex);
    }

    /**
     * Asks both fragments to reload their data.
     */
    private void getSearchResData(){
        phoneFragment.updateData();
        partsFragment.updateData();
    }
}
