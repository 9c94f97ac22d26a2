/*
 * Shows one seller's goods on two pages, phones and parts, each a fragment in a ViewPager under a
 * collapsible header. The seller arrives as the "CompanyId" extra. A background thread records or
 * refreshes this visit in the local company-history table. The public mCompanyId,
 * searchContentText and the setters let other classes read the current seller and search keyword,
 * and fill in the header and tab labels. Tab buttons and pages are kept in step: tapping a button
 * moves the pager, and onPageSelected restyles the buttons.
 */
package com.elvelin.yhj.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.AllFragmentPagerAdapter;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.fragment.SellerGoodsPartsFragment;
import com.elvelin.yhj.fragment.SellerGoodsPhoneFragment;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.model.UserCompanyHistory;
import com.elvelin.yhj.model.UserCompanyHistoryDao;
import com.elvelin.yhj.utils.SaveInfoUnit;

import java.util.ArrayList;
import java.util.Date;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

public class SellerGoodsActivity extends BaseActivity implements OnPageChangeListener,OnClickListener{

	public static final int PAGE_SIZE = 10;

	private TextView mSellerName,mBack;
	private ImageView companyImg;

	private ViewPager mViewPager;
	public String mCompanyId;
	/**
	 * 一个包含所有Fragment的列表，用于ViewPageer
	 */
	private ArrayList<Fragment> mFragmentList;
	/**
	 * 手机
	 */
	private Button mPhone;
	/**
	 * 配件
	 */
	private Button mParts;
	/**
	 * 自定义的FragmentPagerAdapter
	 */
	private AllFragmentPagerAdapter adapter;
	/**
	 * Index i here matches pager page i (0 phones, 1 parts); onClick and onPageSelected both rely
	 * on this.
	 */
	private Button[] btnArray = new Button[2];
	private EditText searchContent;
	private View search;
	/**
	 * Starts empty so the first load uses no keyword; it changes only when search is tapped, and
	 * is trimmed then.
	 */
	public String searchContentText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_goods);
		// initView must run before initListener, which attaches to the views it finds; initData
		// touches no views, so it can run first.
		initData();
		initView();
		initListener();
	}

	public void initData(){
		mCompanyId = getIntent().getStringExtra("CompanyId");
		// The database read and write run off the UI thread; nothing waits for them.
		new Thread(new RecordUserCompanyHistory(mCompanyId)).start();
	}

	@Override
	protected void onStart() {
		super.onStart();
		//打开Activity时隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// searchContent is assigned in onCreate, which always runs before onStart, so it is
		// non-null here.
		if(imm.isActive())
			imm.hideSoftInputFromWindow(searchContent.getApplicationWindowToken(), 0);
	}

	private String TAG = "SellerGoodsActivity";

	/**
	 * 手机fragment
	 */
	private SellerGoodsPhoneFragment phoneFragment;
	/**
	 * 配件fragment
	 */
	private SellerGoodsPartsFragment partsFragment;
	private View header,tabs;
	public void initView(){
		header = findViewById(R.id.header);
		tabs = findViewById(R.id.tabs);
		mSellerName = ((TextView)findViewById(R.id.companyName));
		companyImg = (ImageView)findViewById(R.id.companyImg);
		mBack = (TextView)findViewById(R.id.seller_goods_back);

		searchContent = (EditText)findViewById(R.id.searchContent);
		search = findViewById(R.id.search);

		mViewPager = (ViewPager)findViewById(R.id.seller_goods_viewPager);
		mViewPager.setOnPageChangeListener(this);

		//添加一个列表
		phoneFragment = new SellerGoodsPhoneFragment();
		partsFragment = new SellerGoodsPartsFragment();

		mFragmentList = new ArrayList<Fragment>();
		// The order of adding sets the page index: phones 0, parts 1, matching btnArray.
		mFragmentList.add(phoneFragment);
		mFragmentList.add(partsFragment);

		adapter = new AllFragmentPagerAdapter(getSupportFragmentManager(),mFragmentList);
		mViewPager.setAdapter(adapter);
		// 头部能否收起由当前页的fragment决定
		((ScrollableLayout)findViewById(R.id.scrollableLayout)).setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
			public boolean canScrollVertically(int direction) {
				// Whichever page is showing decides whether the header may collapse. Every
				// fragment in mFragmentList must implement CanScrollVerticallyDelegate for this
				// cast to succeed.
				return ((CanScrollVerticallyDelegate) mFragmentList.get(mViewPager.getCurrentItem())).canScrollVertically(direction);
			}
		});

		btnArray[0] = (Button)findViewById(R.id.seller_goods_phone);
		btnArray[0].setOnClickListener(this);
		// Styled by hand as selected, because the pager opens on page 0.
		btnArray[0].setText("手机");
		btnArray[0].setTextColor(getResources().getColor(R.color.font_color));
		btnArray[0].setBackgroundResource(R.drawable.search_res_checked_true);

		btnArray[1] = (Button)findViewById(R.id.seller_goods_parts);
		btnArray[1].setOnClickListener(this);
		btnArray[1].setTextColor(getResources().getColor(R.color.gray));
		btnArray[1].setText("配件");
	}

	public void setCompanyNameAndImg(String name,String imgUrl){
		mSellerName.setText(name);
		YHJApplication.universalImageLoader.displayImage(imgUrl, companyImg, YHJApplication.options);
	}

	public void setPhoneNum(String num){
		// For example, num "12" gives 手机（12）, using full-width parentheses.
		btnArray[0].setText("手机（" + num+"）");
	}

	public void setPartNum(String num){
		btnArray[1].setText("配件（" + num+"）");
	}

	private void initListener(){
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				//获取搜索关键字
				searchContentText = searchContent.getText().toString().trim();
				//搜索时隐藏软键盘
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				if(imm.isActive())
					imm.hideSoftInputFromWindow(searchContent.getApplicationWindowToken(), 0);
				//更新手机配件
				phoneFragment.updateData();
				partsFragment.updateData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int i = -1;
		switch (v.getId()) {
		case R.id.seller_goods_phone:
			i = 0;
			break;
		case R.id.seller_goods_parts:
			i = 1;
			break;
		}
		// When the page changes, ViewPager calls onPageSelected, which updates the button styles.
		mViewPager.setCurrentItem(i);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int currentPosition) {
		// For example, with currentPosition 1 the parts button is highlighted, and the phone
		// button turns gray with the unchecked background.
		for (int i = 0; i < btnArray.length; i++) {
			if(currentPosition == i){
				btnArray[i].setTextColor(getResources().getColor(R.color.font_color));
				btnArray[i].setBackgroundResource(R.drawable.search_res_checked_true);
			}else{
				btnArray[i].setTextColor(getResources().getColor(R.color.gray));
				btnArray[i].setBackgroundResource(R.drawable.search_res_checked_false);
			}
		}
	}

	/**
	 * 记录用户浏览过的商家信息；
	 */
	private class RecordUserCompanyHistory implements Runnable{

		private String buyerId; 
		private String companyId;
		public RecordUserCompanyHistory(String companyId){
			// Runs on the UI thread from initData. A visit made without a login, or whose login
			// has no buyerId, is recorded under buyerId "0".
			LoginInfo loginInfo = SaveInfoUnit.readIsLogin(getApplicationContext());
			if(loginInfo != null && loginInfo.buyerId!=null)
				buyerId = loginInfo.buyerId;
			else buyerId = "0";
			this.companyId = companyId;
		}

		@Override
		public void run() {
			// Looks up the row for this buyer and company pair; unique() expects at most one
			// match.
			UserCompanyHistory temp = YHJApplication.userCompanyHistoryDao.queryBuilder().
					where(UserCompanyHistoryDao.Properties.BuyerId.eq(buyerId),
							UserCompanyHistoryDao.Properties.CompanyId.eq(companyId)).unique();
			// A first visit inserts a row, and a repeat visit only moves its date forward, so each
			// pair keeps a single row holding the latest visit time.
			if(temp == null){
				temp = new UserCompanyHistory();
				temp.setBuyerId(buyerId);
				temp.setCompanyId(companyId);
				temp.setDate(new Date());
				YHJApplication.userCompanyHistoryDao.insert(temp);
			}else{
				temp.setDate(new Date());
				YHJApplication.userCompanyHistoryDao.update(temp);
			}
		}

	}
}
