/*
 * A DialogFragment that lets the user pick one KeyAndValue from a titled list, with a cancel
 * button. The title and items come from the arguments under TITLE_TAG and DATA_TAG, read in
 * onCreate. onCreateView inflates dialog_select and fills it. onActivityCreated sizes the window
 * to 80% of the screen width, with a height that grows with the item count up to maxNumber rows. A
 * tapped row dismisses the dialog and then passes its item to the registered listener.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.interfaces.KeyAndValue;

import java.util.List;

/**
 * 选择值的Dialog
 */
public class SelectValueDialog extends DialogFragment {
    //标题
    private String title;
    //数据
    private List<KeyAndValue> list;

    //标题对应的key
    public static String TITLE_TAG="title";

    //数据对应的key
    public static String DATA_TAG="data";

    private TextView tv_title;
    private ListView lv;
    private Button btn_cancle;

    private View view;

    private int maxNumber=5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments Bundle must be set before creation, since it is used without a null check.
        // The list cast is unchecked, so DATA_TAG must hold a Serializable List of KeyAndValue.
        title=getArguments().getString(TITLE_TAG);
        list =(List<KeyAndValue>) getArguments().getSerializable(DATA_TAG);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SampleTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
             // Inflating with a null parent ignores the layout root's params; the window size
             // comes from onActivityCreated instead.
             view=getActivity().getLayoutInflater().inflate(R.layout.dialog_select,null);
             initView();
             initData();
        return view;
    }

    public void initView(){
        tv_title= (TextView) view.findViewById(R.id.tv_title);
        lv= (ListView) view.findViewById(R.id.lv);
        btn_cancle= (Button) view.findViewById(R.id.btn_cancle);
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void initData(){
        // A null title keeps the layout's text, and a null list leaves the ListView empty with no
        // adapter.
        if(title!=null){
            tv_title.setText(title);
        }
        if(list!=null){
            lv.setAdapter(new MyBaseAdatper(list,getActivity()));
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dialog_select_height = getResources().getDimension(R.dimen.dialog_list_item_height);
        // 底部点取消的View高度等于两个正常高度的item的高度
        int height = (int) (dialog_select_height * 2);
        int width = dm.widthPixels;
        float density = dm.density;
        //计算出item高度
        if (list != null&&list.size()!=0) {
            if (list.size() <= maxNumber&&list.size()>=1) {// 高度设置从自定义个数开始
                height += dialog_select_height*list.size();
            }else if(list.size()>maxNumber){
                height+=dialog_select_height*maxNumber;
            }
        }else{
            height += dialog_select_height;
        }
        p.height = height;
        // The window width is 80% of the screen in pixels, e.g. 720 gives 576.
        p.width = (int) (width * 0.8);
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
    }

    /**
     * The listener is looked up only when a row is clicked, so it can be set at any time before
     * that.
     */
    public void setOnItemOnClickListener(onItemOnClickListener onItemOnClickListener){
        this.onItemOnClickListener=onItemOnClickListener;
    }

    private onItemOnClickListener onItemOnClickListener;

    class MyBaseAdatper extends BaseAdapter {
        private List<KeyAndValue> mLists;
        private Context mContext;
        private LayoutInflater inflater;

        public MyBaseAdatper(List<KeyAndValue> lists, Context context) {
            this.mLists = lists;
            mContext=context;
            inflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // An adapter exists only for a non-null list, so this never sees null.
            return mLists.size();
        }

        @Override
        public KeyAndValue getItem(int position) {
            return mLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final KeyAndValue keyAndValue=getItem(position);
            // Recycled rows are reused, and the click listener is rebound on each call so it
            // carries the row's current item.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.select_dialog_item,null);
            }
            TextView tv= (TextView) convertView.findViewById(R.id.tv);
            tv.setText(keyAndValue.getKey());
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, and then the listener receives the chosen
                    // item.
                    dismiss();
                    if(onItemOnClickListener!=null){
                        onItemOnClickListener.onItemOnClickListener(keyAndValue);
                    }
                }
            });
            return convertView;
        }
    }

    public interface onItemOnClickListener{
        public void onItemOnClickListener(KeyAndValue keyAndValue);
    }
}
