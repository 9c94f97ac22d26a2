/*
 * Collects the login code and password for one registration step, validates them, and posts the
 * whole registration to the server. onCreateView inflates the layout, then runs initView,
 * setListener and initData in that order. nextStep validates the input, writes it into the hosting
 * RegisterMainActivity's RegisterInfo and calls regisiter. onResponse stops the loading indicator
 * that regisiter started and handles the reply. On status 200 the reply becomes the global login
 * info; it is saved and a local ".login" broadcast is sent when it carries a buyer id, and the
 * base class's nextStep is then called.
 */
package com.elvelin.yhj.fragment.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elvelin.yhj.R;
import com.elvelin.yhj.activity.RegisterMainActivity;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.RegisterInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.fragment.NextStepFragment;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.EditTextUnit;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class AccountPwdFragment extends NextStepFragment implements View.OnClickListener {

    private EditText et_login_code;
    private LocalBroadcastManager broadcastManager;
    private EditText et_buyer_pwd;
    private EditText et_confrim_buyer_pwd;
    private LinearLayout linear_pwd_help;
    private CheckBox cb_weak;
    private CheckBox cb_strong;
    private CheckBox cb_mid;
    /**
     * These values equal the counts strengthOfPwd returns, so its result can be switched on
     * directly.
     */
    private final static int PWD_STRENGTH_WEAK = 1;
    private final static int PWD_STRENGTH_MID = 2;
    private final static int PWD_STRENGTH_STRONG = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView because onResponse needs it to send the
        // ".login" broadcast.
        broadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view must be assigned before initView runs, because every findViewById call there reads
        // it.
        view = inflater.inflate(R.layout.accout_fragment, container, false);
        initView();
        setListener();
        initData();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        et_login_code = (EditText) view.findViewById(R.id.et_login_code);
        et_buyer_pwd = (EditText) view.findViewById(R.id.et_buyer_pwd);
        // Masks the typed characters; the confirmation field below gets the same treatment.
        et_buyer_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et_confrim_buyer_pwd = (EditText) view.findViewById(R.id.et_confrim_buyer_pwd);
        et_confrim_buyer_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        linear_pwd_help = (LinearLayout) view.findViewById(R.id.linear_pwd_help);
        cb_weak = (CheckBox) view.findViewById(R.id.cb_weak);
        cb_mid = (CheckBox) view.findViewById(R.id.cb_mid);
        cb_strong = (CheckBox) view.findViewById(R.id.cb_strong);
        EditTextUnit viewUnit = new EditTextUnit(getActivity());
        viewUnit.addMyDelViewBg(et_login_code);
        viewUnit.addMyPwdViewBg(et_buyer_pwd);
        viewUnit.addMyPwdViewBg(et_confrim_buyer_pwd);
    }

    @Override
    public void setListener() {
        super.setListener();
        et_buyer_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                s = s.subSequence(start, start);

                Log.d("ss", start + "" + before);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String pwd = s.toString();
                // INVISIBLE hides the strength panel but keeps its space, so the layout does not
                // jump as the first character is typed or the last one deleted.
                if (TextUtils.isEmpty(pwd))
                    linear_pwd_help.setVisibility(View.INVISIBLE);
                else {
                    // All three boxes are cleared first so that only the box for the current
                    // strength stays checked.
                    cb_weak.setChecked(false);
                    cb_mid.setChecked(false);
                    cb_strong.setChecked(false);
                    // For example, "abc" scores 1 (weak), "abc123" scores 2 (mid) and "abc12!"
                    // scores 3 (strong).
                    int pwd_strength = strengthOfPwd(pwd);
                    switch (pwd_strength) {
                        case PWD_STRENGTH_WEAK:
                            cb_weak.setChecked(true);
                            break;
                        case PWD_STRENGTH_MID:
                            cb_mid.setChecked(true);
                            break;
                        case PWD_STRENGTH_STRONG:
                            cb_strong.setChecked(true);
                            break;
                        default:
                            break;
                    }
                    linear_pwd_help.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    // Counts the character classes present: digits, letters and other characters.
    private static int strengthOfPwd(String pwd) {
        int pwdStrength = 0;
        if (pwd.matches(".*\\d.*")) ++pwdStrength;
        if (pwd.matches(".*[a-zA-Z].*")) ++pwdStrength;
        // Anything outside ASCII digits and letters counts here, including spaces and accented
        // letters, so "é1" scores 2.
        if (pwd.matches(".*[^0-9a-zA-Z].*")) ++pwdStrength;
        return pwdStrength;
    }

    public void initData() {
        index = 2;
    }

    @Override
    public void nextStep() {
        // Only the login code is trimmed; the password keeps any leading or trailing spaces, and
        // the confirmation must match it exactly.
        String loginCode = et_login_code.getText().toString().trim();
        String buyerPwd = et_buyer_pwd.getText().toString();
        String confrimPwd = et_confrim_buyer_pwd.getText().toString();
        // The checks run in order and only the first failure is shown. "ab 1234" stops at the
        // space check, "ab12" at the length check, and "12345678" at the all-digits check.
        if (loginCode.equals("")) {
            show(R.string.null_login_code);
        } else if (loginCode.matches(".*\\s.*")) {
            show(R.string.login_code_contains_space);
        } else if (!(loginCode.length() >= 6 && loginCode.length() <= 20)) {
            show(R.string.login_code_length_invalid);
        } else if (loginCode.matches("[0-9]*")) {
            show(R.string.login_code_is_digital);
        } else if (buyerPwd.equals("")) {
            show(R.string.null_pwd);
        } else if (buyerPwd.length() < 6) {
            show(R.string.pwd_at_least_6);
        } else if (confrimPwd.equals("")) {
            show(R.string.null_confirm_pwd);
        } else if (!buyerPwd.equals(confrimPwd)) {
            show(R.string.not_equal_pwd);
        } else {
            // The cast requires this fragment to be hosted by RegisterMainActivity. regisiter
            // sends the other fields already stored on this same RegisterInfo object along with
            // the two set here.
            RegisterMainActivity registerMainActivity = (RegisterMainActivity) getActivity();
            RegisterInfo registerInfo = registerMainActivity.registerInfo;
            registerInfo.loginCode = loginCode;
            registerInfo.buyerPwd = buyerPwd;
            regisiter(registerInfo);
        }
    }

    public void regisiter(RegisterInfo registerInfo) {
        // The loading indicator stays up until onResponse calls stopLoading.
        showLoading();
        Map<String, String> params = new HashMap<String, String>();
        params.put("contactPerson", registerInfo.contactPerson);
        params.put("contactMobile", registerInfo.contactMobile);
        params.put("companyName", registerInfo.companyName);
        params.put("storeProperty", registerInfo.storeProperty);
        params.put("provinceCode", registerInfo.provinceCode);
        params.put("cityCode", registerInfo.cityCode);
        params.put("countyCode", registerInfo.countyCode);
        params.put("townCode", registerInfo.townCode);
        params.put("loginCode", registerInfo.loginCode);
        params.put("buyerPwd", registerInfo.buyerPwd);
        params.put("customSource", "2");
        requestHelp.submitPost(false, NetWorkConfig.registerUrl, params);
    }

    @Override
    public void onResponse(ResponseEntity arg0) {
        // Stopped before any other handling, so the indicator clears on failure replies as well as
        // on success.
        stopLoading();
        super.onResponse(arg0);
        // A non-empty desc is shown and stored on registerInfo.info whatever the status is.
        if (!arg0.desc.equals("")) {
            show(arg0.desc);
            RegisterMainActivity registerMainActivity = (RegisterMainActivity) getActivity();
            RegisterInfo registerInfo = registerMainActivity.registerInfo;
            registerInfo.info = arg0.desc;
        }
        if (arg0.status == 200) {
            Gson gson = new Gson();
            // Replaces the application-wide static loginInfo with the one parsed from the reply's
            // dataObj text.
            YHJApplication.loginInfo = gson.fromJson(arg0.dataObj.toString(), LoginInfo.class);
            // 保存登录信息
            if (!TextUtils.isEmpty(YHJApplication.loginInfo.buyerId)) {
                SaveInfoUnit.saveLoginInfo(getActivity(), YHJApplication.loginInfo);
                // LocalBroadcastManager delivers this intent only to receivers registered within
                // this app, and only after the login info has been saved.
                broadcastManager.sendBroadcast(new Intent(".login"));
            }
            // Runs on every status-200 reply, even when buyerId is empty and nothing was saved or
            // broadcast.
            super.nextStep();
        }
    }
}
