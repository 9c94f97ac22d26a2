/*
 * Shows the finished registration: the login code, a masked password, an optional info message and
 * a countdown hint. A Handler ticks once a second starting from 10; when the count reaches zero it
 * opens MainActivity with whichFragment 3. Either button cancels the pending tick and opens
 * MainActivity right away.
 */
package com.elvelin.yhj.fragment.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.RegisterMainActivity;
import com.elvelin.yhj.fragment.NextStepFragment;

/**
 * 完成信息收集
 */
public class CompleteFragment extends NextStepFragment {

    /**
     * Seconds left. It is shown as 10 first, then 9 down to 1 by the handler, which navigates on
     * the tick that brings it to 0, ten seconds after initData.
     */
    private int timeCount = 10;
    private static final int COUNT_DOWN = 0;
    private String completeHint;

    private TextView tv_account_name;
    private TextView tv_account_psw;
    private TextView tv_hint;
    private TextView info;
    private TextView btn_my;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.register_complete_fragment,container,false);

        // The handler must exist before initData posts the first tick.
        handler = new CompleteFragmentHandler();

        initView();
        setListener();
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removing the queued tick keeps the countdown from calling startActivity after the view
        // is gone.
        handler.removeMessages(COUNT_DOWN);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Cancels the countdown so it cannot launch MainActivity a second time. btn_next_step
        // sends whichFragment 0, and any other view, here btn_my, sends 3. FLAG_ACTIVITY_CLEAR_TOP
        // reuses an existing MainActivity and drops the activities above it.
        handler.removeMessages(COUNT_DOWN);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (v == btn_next_step){
            intent.putExtra("whichFragment", 0);
        } else {
            intent.putExtra("whichFragment", 3);
        }
        startActivity(intent);
    }

    @Override
    public void setListener() {
        // Both buttons share onClick, which tells them apart by object identity.
        btn_next_step.setOnClickListener(this);
        btn_my.setOnClickListener(this);
    }

    @Override
    public void initView() {
        super.initView();
        tv_account_name = ((TextView) view.findViewById(R.id.tv_account_name));
        tv_account_psw = ((TextView) view.findViewById(R.id.tv_account_psw));
        tv_hint = ((TextView) view.findViewById(R.id.tv_hint));
        info = ((TextView) view.findViewById(R.id.info));
        btn_my = ((TextView) view.findViewById(R.id.btn_my));

    }

    public void initData() {
        RegisterMainActivity registerMainActivity = ((RegisterMainActivity) getActivity());
        tv_account_name.setText(registerMainActivity.registerInfo.loginCode);

        // Show only the first and last two characters of the password
        String psw = registerMainActivity.registerInfo.buyerPwd;
        // Every character, whitespace included, becomes *, and dropping four leaves one star per
        // hidden character. For abcdef12 this gives ****, so the text reads ab****12. A password
        // shorter than four characters makes substring throw.
        String s_psw = psw.replaceAll("[\\s\\S]", "\\*").substring(4);
        tv_account_psw.setText(psw.substring(0, 2) + s_psw + psw.substring(psw.length() - 2));

        if (!TextUtils.isEmpty(registerMainActivity.registerInfo.info)){
            info.setText(registerMainActivity.registerInfo.info);
        }else {
            info.setText("");
        }
        completeHint = getResources().getString(R.string.regisiter_complete_hint);
        tv_hint.setText(com.elvelin.yhj.utils.TextUtils.colorStringA(timeCount + "", completeHint, Color.RED));
        // The first tick is due one second after the view is filled.
        handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
    }
    private Handler handler;

    private class CompleteFragmentHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case COUNT_DOWN:
                    // Decrementing first means the tick that brings the count to 0 navigates
                    // instead of showing 0.
                    --timeCount;
                    if (timeCount > 0) {
                        tv_hint.setText(com.elvelin.yhj.utils.TextUtils.colorStringA(timeCount + "", completeHint, Color.RED));
                        handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                    } else {
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("whichFragment", 3);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Always returns true; no condition is checked here.
     */
    @Override
    public boolean completeStep() {
        return true;
    }
}
