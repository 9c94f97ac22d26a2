/*
 * Search entry screen: it lists the stored search history, shows hot-search terms fetched by a
 * POST request as tappable tags, and opens SearchResultActivity with the chosen term. onCreate
 * reads the screen density, binds views, loads history, starts the hot-term request and attaches
 * listeners, in that order. initView has to come first because the later steps use mLv, mDel and
 * mFlowLayout. A search can start from the button, a history row or a tag; each one stores the
 * term in local history through dao with type "0" and then finishes this screen. The handler shows
 * or hides the clear-all button after an insert or a delete.
 */
package com.elvelin.yhj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.adapter.SearchAdapter;
import com.elvelin.yhj.entity.HistorySearchInfo;
import com.elvelin.yhj.entity.SearchEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.model.MyDao;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.TextUtils;
import com.elvelin.yhj.view.EditTextWithDel;
import com.elvelin.yhj.view.FlowLayout;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private static final String TAG="SearchActivity";
    private FlowLayout mFlowLayout;
    private EditTextWithDel mEtSearch;
    private Button mBtnSearch,mDel;
    private TextView mTvPastRecords,mBack;
    private ListView mLv;
    private MyDao dao;

    /**
     * Static so other classes can read it through getDensity. It stays 0 until an instance's
     * onCreate has run.
     */
    private static float density;
    private Activity activity;
    private String search_name;
    private SearchEntity searchEntity;
    /**
     * History rows as returned by dao. The item click indexes this list by position, so it must be
     * the same list that was handed to the adapter.
     */
    private List<HistorySearchInfo> queryHistoryArr;
    /**
     * Hot-search entities from the latest getSearchInfos call. Each call replaces the list.
     */
    private ArrayList<SearchEntity> arr;
    private SearchAdapter adapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        dao=new MyDao(this);
        activity=this;
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        // density is the display's scale factor from dp to pixels.
        density = mDisplayMetrics.density;

        initView();
        initHistorySearch();
        initData();
        initListener();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads history each time the screen becomes visible again, so rows written while it was
        // hidden appear. On first launch this repeats the load already done in onCreate.
        initHistorySearch();
        Log.i(TAG, "SearchActivity------------onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "SearchActivity-------------onResume");
    }

    /**
     * Builds a new adapter on every call instead of updating the old one, so mLv always shows a
     * fresh query result.
     */
    private  void  initHistorySearch(){
        queryHistoryArr=dao.queryAllHistorySearch();
        adapter=new SearchAdapter(queryHistoryArr,activity);

        mLv.setAdapter(adapter);
        Log.i(TAG, "SearchActivity  -- queryHistoryArr:"+queryHistoryArr.size());
        // The clear-all button is shown only when at least one history row exists.
        if (queryHistoryArr!=null&&queryHistoryArr.size()>0){
            mDel.setVisibility(View.VISIBLE);
        }else {
            mDel.setVisibility(View.GONE);
        }

    }

    private void initView() {
        mFlowLayout=(FlowLayout)findViewById(R.id.search_flowLayout);
        mEtSearch=(EditTextWithDel)findViewById(R.id.search_et);
        //弹出输入法
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)mEtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtSearch, 0);
                timer.cancel();
            }

        }, 500);
        mBtnSearch=(Button)findViewById(R.id.search_btn);
        mTvPastRecords=(TextView)findViewById(R.id.search_past_records);
        mBack=(TextView)findViewById(R.id.search_back);

        mLv=(ListView)findViewById(R.id.search_lv);
        mDel=(Button)findViewById(R.id.search_del_all);

    }
    /**
     * Exceptions thrown while building or queueing the request are logged here, and the screen
     * stays usable without tags. Network failures arrive later in getSearchInfos' error listener
     * instead.
     */
    private void initData(){
        try {
            Log.i(TAG, "---initData---执行getSearchInfos--------" );
            getSearchInfos();
        }catch (Exception e){
            Log.i(TAG, "getSearchInfos方法出错");
            e.printStackTrace();
        }


    }
    private void initListener() {
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed, so leading and trailing spaces are neither checked, sent nor stored.
                search_name=mEtSearch.getText().toString().trim();
                if (TextUtils.isNull(search_name)){
                    Toast.makeText(SearchActivity.this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
                }else {

                    // SearchResultActivity reads the term from the "search_name" extra, so this
                    // key must match on both sides.
                    Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                    intent.putExtra("search_name", search_name);
                    startActivity(intent);

                    //获取当前时间
                    String search_time = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()
                            .getTime()).toString();

                    HistorySearchInfo historyInfo=new HistorySearchInfo();
                    historyInfo.setSearch_name(search_name);
                    historyInfo.setSearch_time(search_time);

                    // All three search paths store the same type "0".
                    historyInfo.setSearch_type("0");
                    dao.insertSearch(historyInfo);

                    // what 0 makes the handler show the clear-all button. finish() follows right
                    // away, so the change only lasts until the activity closes.
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    message.sendToTarget();

                    finish();
                }

            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                // peekDecorView returns null when the window has no decor view yet, so the
                // keyboard is hidden only when there is a window token to pass.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        mDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the delete, initHistorySearch reloads an empty list, which already hides
                // the button. Message 1 then sets the same GONE state through the handler.
                dao.delAllHistorySearch();
                initHistorySearch();
                Message message=handler.obtainMessage();
                message.what=1;
                message.sendToTarget();

            }
        });
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position lines up with queryHistoryArr because the adapter was built from that
                // same list in initHistorySearch.
                search_name=queryHistoryArr.get(position).getSearch_name();

                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("search_name", search_name);
                startActivity(intent);

                //获取当前时间
                String search_time = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()
                        .getTime()).toString();

                HistorySearchInfo historyInfo=new HistorySearchInfo();
                historyInfo.setSearch_name(search_name);
                historyInfo.setSearch_time(search_time);

                historyInfo.setSearch_type("0");
               // insertSearch returns a row identifier, which is only logged here.
               long sss= dao.insertSearch(historyInfo);
                Log.i(TAG, "SearchActivity  -- sss:"+sss);

                finish();

            }
        });
    }
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * handleMessage runs on the UI thread. what 0 shows the clear-all button, what 1 hides it, and
     * any other value is ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    mDel.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mDel.setVisibility(View.GONE);
                    break;
            }

        }
    };

    /**
     * 添加view
     */
    private void addView(final SearchEntity searchEntity) {
        String name = searchEntity.getName();

        TextView tv = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int bg = R.drawable.shape_gray_border;
            lp.setMargins(12, 12, 12, 12);
            tv.setText(name);
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.gray));
            tv.setLayoutParams(lp);
            tv.setBackgroundResource(bg);
        mFlowLayout.addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_name=searchEntity.getName();
                Log.i(TAG, search_name);

                Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                intent.putExtra("search_name", search_name);

                //获取当前时间
                String search_time = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance()
                        .getTime()).toString();

                HistorySearchInfo historyInfo=new HistorySearchInfo();
                historyInfo.setSearch_name(search_name);
                historyInfo.setSearch_time(search_time);

                historyInfo.setSearch_type("0");
                long sss= dao.insertSearch(historyInfo);
                Log.i(TAG, "SearchActivity  -- sss:"+sss);

                // Unlike the button and history paths, this path writes history before it starts
                // the result activity.
                startActivity(intent);
                finish();
            }
        });
    }


    /**
     * Returns the density captured in onCreate, or 0 if no instance has been created yet.
     */
    public static float getDensity(){
        return density;
    }

    /**
     * POSTs the form parameter VALUE=50 to NetWorkConfig.SEARCH_HOT through the shared Volley
     * queue. The reply must be a JSON object whose "Result" array holds plain strings. Each string
     * becomes a SearchEntity whose id is its array index, and it is added to arr and shown as a
     * tag. showLoading runs before queueing, and both listeners call stopLoading.
     */
    private void getSearchInfos(){
        arr=new ArrayList<SearchEntity>();
        StringRequest stringRequest=new StringRequest(Request.Method.POST, NetWorkConfig.SEARCH_HOT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                stopLoading();

                String s="";
                try {
                    // Encodes the reply to UTF-8 bytes and decodes them back with the same
                    // charset.
                    s = new String (response.toString().getBytes("utf-8"),"utf-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                try {
                    JSONObject jsonObject=new JSONObject(s);
                    Log.i(TAG, "jsonObject:"+jsonObject.toString());

                    // getJSONArray throws if "Result" is missing. If getString fails part way
                    // through, the tags added for earlier indices stay on screen.
                    JSONArray jsonArrRes=jsonObject.getJSONArray("Result");

                    for (int i = 0; i < jsonArrRes.length(); i++) {
                        searchEntity=new SearchEntity();
                       String name=jsonArrRes.getString(i);
                        searchEntity.setId(i);
                        searchEntity.setName(name);

                        arr.add(searchEntity);

                        addView(searchEntity);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoading();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("VALUE", "50");
                return params;
            }
        };

        // The loading indicator is shown before the request is queued, so either callback can
        // close it.
        showLoading();
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);



    }
}
