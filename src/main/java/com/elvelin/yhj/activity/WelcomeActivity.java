/*
 * Shows a full-screen welcome pager before the main screen. onCreate builds the views, then
 * initData checks connectivity and either shows the no-network layout or calls getPics. getPics
 * POSTs to NetWorkConfig.homePics, and its response listener turns each returned picture path into
 * a page and appends a local welcome page that opens MainActivity on tap. initNewsImage then
 * attaches the pages and dot indicators, and viewPagerHandler advances one page every five
 * seconds, leaving for MainActivity once it runs past the last page. The touch and page listeners
 * share isContinue and position with that handler to pause and resync the paging.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.HomeViewPagerAdapter;
import com.elvelin.yhj.entity.WelcomePic;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.litesuits.common.assist.Network;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    private ViewPager viewPager;
    private View noNetLayout;
    private ViewGroup viewGroup;
    private View reload;
    /**
     * Page views handed to HomeViewPagerAdapter; rebuilt on every getPics call, and its size is
     * the page count the handler compares position with.
     */
    private ArrayList<View> pics;
    /**
     * One dot indicator per page, in the same order as pics, recoloured in onPageSelected.
     */
    private ImageView[] imageViews;
    /**
     * False while a finger is down or moving on the pager; the handler skips advancing on such
     * ticks but still reschedules.
     */
    private boolean isContinue=true;
    /**
     * Current page index, written by the handler when it advances and by onPageSelected when the
     * user swipes, so auto-paging continues from wherever the user left off.
     */
    private int position=0;
    /**
     * Parsed entries from the response; the JSON failure path clears it.
     */
    private List<WelcomePic>welcomePics=new ArrayList<>();
    /**
     * Static switch read in onCreate; when false the activity finishes at once without inflating
     * any layout.
     */
    public static boolean open=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(open) {
            setContentView(R.layout.activity_welcome);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initView();
            initData();
            // Order matters: initData and initLisenter use noNetLayout and reload, which initView
            // looks up first.
            initLisenter();
        }else{
            finish();
        }
    }
    private void initLisenter() {
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry reruns the connectivity check, so it either hides the no-network layout
                // and fetches again or leaves the layout shown.
                initData();
            }
        });
    }

    private void initData() {
        boolean isConnected= Network.isConnected(this);
        // Only a connected device triggers the request; otherwise the no-network layout with its
        // reload button stays visible and nothing is fetched.
        if(isConnected){
            noNetLayout.setVisibility(View.GONE);
            getPics();
        }else{
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_news);
        viewGroup = (ViewGroup) findViewById(R.id.viewGroup_news);
        noNetLayout=findViewById(R.id.noNetLayout);
        reload=findViewById(R.id.reload);
    }
    private void getPics(){
        // A fresh list each call, so the response listener fills pages for this request only.
        pics=new ArrayList<>();
        StringRequest request=new StringRequest(Request.Method.POST,NetWorkConfig.homePics,new Response.Listener<String>() {
            private ArrayList<String> urlPics;
            // Belongs to this listener instance, so the first paging message is posted at most
            // once per request.
            private boolean isPaging;

            @Override
            public void onResponse(String response) {
                // Called first in both listeners to end the indicator that showLoading starts
                // after enqueueing, whatever the outcome.
                stopLoading();
                String content ="";
                try {
                    // The response chars are turned back into bytes as ISO-8859-1 and decoded
                    // again as UTF-8, which recovers UTF-8 text that was read one byte per char;
                    // on an encoding exception content keeps its initial value.
                    content = new String(response.toString().getBytes("iso-8859-1"),"utf-8");
                }catch (UnsupportedEncodingException e){
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj=new JSONObject(content);
                    // Expects a "Result" array of objects with indexPicPath and indexPicUrl; a
                    // missing array throws into the catch, while optString gives an empty string
                    // for a missing key, so such entries are stored but skipped below.
                    JSONArray jsonArrRes = jsonObj.getJSONArray("Result");
                    WelcomePic welcomePic;
                    for (int i = 0; i < jsonArrRes.length(); i++) {
                        welcomePic=new WelcomePic();
                        jsonObj = jsonArrRes.getJSONObject(i);
                        welcomePic.picUrl=jsonObj.optString("indexPicPath");
                        welcomePic.url=jsonObj.optString("indexPicUrl");
                        welcomePics.add(welcomePic);
                    }
                    for(int i=0;i<welcomePics.size();i++){
                        welcomePic=welcomePics.get(i);
                        // Only entries with a non-empty picture path become pages; for example
                        // three results, one with an empty indexPicPath, give two remote pages
                        // plus the local one, three pages in all.
                        if(welcomePic.picUrl!=null&&!"".equals(welcomePic.picUrl)){
                            ImageView img=new ImageView(WelcomeActivity.this);
                            // The picture loads asynchronously through the app's image loader with
                            // the welcome options, so the page is added before its image arrives.
                            YHJApplication.universalImageLoader.displayImage(welcomePic.picUrl,img,YHJApplication.optionsWelcome);
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                            pics.add(img);
                        }
                    }
                    // The local welcome page is always last, so there is at least one page even
                    // when Result is empty; its tap removes pending paging messages before opening
                    // MainActivity so the handler cannot start it a second time.
                    ImageView img=new ImageView(WelcomeActivity.this);
                    img.setImageResource(R.drawable.welcome);
                    img.setScaleType(ImageView.ScaleType.FIT_XY);
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewPagerHandler.removeMessages(0);
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            finish();
                        }
                    });
                    pics.add(img);
                    initNewsImage();
                    if (!isPaging) {
                        isPaging = true;
                        // The first tick comes 5 seconds after the pages are built; each tick then
                        // schedules the next.
                        viewPagerHandler.sendEmptyMessageDelayed(0, 5000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    welcomePics.clear();
                    // Malformed JSON is handled like a network failure: the no-network layout
                    // appears so the user can retry through reload.
                    noNetLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                noNetLayout.setVisibility(View.VISIBLE);
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested before NetworkError to get its own message.
                if (error instanceof NoConnectionError) {
                    show(R.string.noConnectionError);
                } else if (error instanceof TimeoutError) {
                    show(R.string.timeoutError);
                } else if (error instanceof NetworkError) {
                    show(R.string.networkError);
                } else if (error instanceof ServerError) {
                    show(R.string.serverError);
                } else {
                    show(R.string.volleyError);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sent as the form-encoded POST body.
                params.put("type", "1");
                return params;
            }
        };
        // Tags the request with this activity so the shared queue can match it by tag.
        request.setTag(this);
        VolleySingleton.getInstance(this).addToRequestQueue(request);
        showLoading();
    }
    private void initNewsImage(){
        // One dot per page, each 20×20 px with 10 px side margins; the first starts orange because
        // the pager opens at page 0.
        imageViews=new ImageView[pics.size()];
        for(int i=0;i<pics.size();i++){
            ImageView imageView=new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20,20);
            layoutParams.setMargins(10, 0, 10, 0);
            imageView.setLayoutParams(layoutParams);
            imageViews[i]=imageView;
            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.banner_dian_orange);
            } else {
                imageViews[i].setImageResource(R.drawable.banner_dian_gray);
            }
            // Dots are added in page order, so imageViews index i matches page i.
            viewGroup.addView(imageViews[i]);
        }
        viewPager.setAdapter(new HomeViewPagerAdapter(pics));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                WelcomeActivity.this.position = position;
                // Leaves only the dot at the selected index orange and every other one gray.
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[WelcomeActivity.this.position].setImageResource(R.drawable.banner_dian_orange);
                    if (i != WelcomeActivity.this.position) {
                        imageViews[i].setImageResource(R.drawable.banner_dian_gray);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN and MOVE pause auto-paging; UP and any other action resume it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isContinue = false;
                        break;
                    case MotionEvent.ACTION_UP:
                        isContinue = true;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isContinue = false;
                        break;
                    default:
                        isContinue = true;
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
    }
    private Handler viewPagerHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the paging tick, which reschedules itself every 5 seconds to form the
            // loop.
            switch (msg.what) {
                case 0:
                    if (isContinue) {
                        // Example: with three pages, ticks move position 0→1→2 at 5 and 10
                        // seconds, and at 15 seconds position becomes 3, equal to pics.size(), so
                        // MainActivity starts.
                        ++position;
                        if (position == pics.size()) {
                            startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                            finish();
                            // past the last page: stop paging
                            break;
                        } else {
                            viewPager.setCurrentItem(position);
                        }
                    }
                    // Also reached on paused ticks, so paging resumes on the next tick after the
                    // finger lifts.
                    viewPagerHandler.sendEmptyMessageDelayed(0, 5 * 1000);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops pending ticks so none fires on a destroyed activity and starts MainActivity.
        viewPagerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
