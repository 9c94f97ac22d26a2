/*
 * Drives the account features end to end under Robolectric, using the app's real activities, its
 * Volley queue and a stub mall server. Each test types into views and clicks them directly. It
 * waits for network round trips with replies() or with waitUntil on a shown or finishing
 * condition, and then checks toasts, view texts and the server's stored accounts. Robolectric only
 * records the activities an activity starts, so opened() takes the recorded intent and builds that
 * screen itself. Account fields are read while holding the lock of server.store().
 */
package com.elvelin.yhj;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.elvelin.yhj.activity.AccountManagerActivity;
import com.elvelin.yhj.activity.ChangeIpActivity;
import com.elvelin.yhj.activity.CopyrightActivity;
import com.elvelin.yhj.activity.FindPwdMainActivity;
import com.elvelin.yhj.activity.LoginActivity;
import com.elvelin.yhj.activity.MainActivity;
import com.elvelin.yhj.activity.ModifyRegisterInfoActivity;
import com.elvelin.yhj.activity.RegisterMainActivity;
import com.elvelin.yhj.activity.SettingActivity;
import com.elvelin.yhj.activity.ShareActivity;
import com.elvelin.yhj.activity.UpdatePwdMainActivity;
import com.elvelin.yhj.activity.WebActivity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.global.YHJApplication;
import com.elvelin.yhj.interfaces.KeyAndValue;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.SelectValueDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import mallserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, through the app's own screens against the stub mall server. */
public class AccountJobTest extends JobTest {

    @Test
    public void logInWithPasswordGetsFirstCouponsAndStaysAfterRestart() throws Exception {
        // Tapping the me tab while logged out records a start of LoginActivity, which opened
        // builds.
        LoginActivity login = opened(meTabLoggedOut(), LoginActivity.class);
        // An empty account and a five-character password are both refused with a toast before any
        // request is sent.
        type(login, R.id.et_account, "");
        click(login, R.id.btn_login);
        assertEquals("账号不能为空", lastToast());
        type(login, R.id.et_account, "13800000000");
        type(login, R.id.et_pwd, "12345");
        click(login, R.id.btn_login);
        assertEquals("密码不能少于6位", lastToast());

        // A wrong password makes a round trip; the error shows in message2 and the screen stays
        // open.
        type(login, R.id.et_pwd, "654321");
        click(login, R.id.btn_login);
        waitUntil(shown(login, R.id.message2));
        assertEquals("密码错误", text(login, R.id.message2));
        assertFalse(login.isFinishing());

        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        waitUntil(finishing(login));
        assertEquals("首次登录，送您3张优惠券", lastToast());
        // Taken on the store's monitor, so the read shares a lock with any code that synchronizes
        // on the store.
        synchronized (server.store()) {
            assertEquals(3, account("B1001").coupons);
        }

        // a restart: the application reads the saved login back
        YHJApplication.loginInfo = null;
        ((YHJApplication) RuntimeEnvironment.getApplication()).onCreate();
        // Clearing the static login and running onCreate again stands in for a restart, which has
        // to restore the login from saved storage.
        assertTrue(YHJApplication.hasLogined());
        assertEquals("B1001", YHJApplication.loginInfo.buyerId);
        assertEquals("北京通达通讯", text(meTab(), R.id.yhj_company_tv_name));
    }

    @Test
    public void newDeviceLogsInWithSmsCode() throws Exception {
        // This account is one whose device is not yet trusted, so the password alone does not
        // finish the login.
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, "13800000003");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        // 203: the screen switches to the SMS-code mode
        waitUntil(shown(login, R.id.codeLayout));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login2).getVisibility());
        // The password button is disabled while the code step is shown.
        assertFalse(login.findViewById(R.id.btn_login).isClickable());

        click(login, R.id.getCode);
        waitUntil(shown(login, R.id.message));
        assertEquals("验证码已发送至138****0003", text(login, R.id.message));
        // The stub server keeps the last SMS code it sent for each number, so the test can type
        // the real code.
        type(login, R.id.et_code, server.lastSmsCode("13800000003"));
        click(login, R.id.btn_login2);
        waitUntil(finishing(login));
        assertEquals("B1003", SaveInfoUnit.readIsLogin(login).buyerId);
        synchronized (server.store()) {
            // A code login registers this device's UUID as trusted for the account.
            assertTrue(account("B1003").trustedDevices.contains(SaveInfoUnit.getDeviceUUID(login)));
        }
    }

    @Test
    public void logOutFromSettingsBringsTheTabsBackToLoggedOut() throws Exception {
        login("13800000000", "123456");
        MainActivity main = meTab();
        SettingActivity setting = opened(click(main, R.id.yhj_btn_setup), SettingActivity.class);
        click(setting, R.id.logout);
        settle();
        // Logout asks for confirmation in a CustomDialog first; settle lets the dialog fragment
        // attach before its button is looked up.
        dialogButton(setting, "确定").performClick();
        settle();
        assertTrue(setting.isFinishing());
        assertNull(SaveInfoUnit.readIsLogin(setting));
        assertFalse(YHJApplication.hasLogined());
        // The me fragment is removed and the home tab is checked, so a later me-tab tap leads back
        // to login.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("me"));
        assertEquals(R.id.mainHomeTab, ((RadioGroup) main.findViewById(R.id.mainTabs)).getCheckedRadioButtonId());
        opened(click(main, R.id.mainMeTab), LoginActivity.class);
    }

    @Test
    public void registerInFourStepsAndTheNewAccountLogsIn() throws Exception {
        // Kept as a controller so the intent from the last register step can be delivered to this
        // same instance through newIntent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        LoginActivity login = opened(click(main.get(), R.id.mainMeTab), LoginActivity.class);
        RegisterMainActivity reg = opened(click(login, R.id.btn_right), RegisterMainActivity.class);
        settle();
        type(reg, R.id.et_contact_person, "钱七");
        type(reg, R.id.et_contact_mobile, "13900000009");
        click(reg, R.id.btn_get_validate_code);
        replies();
        type(reg, R.id.et_check_code, server.lastSmsCode("13900000009"));
        click(reg, R.id.btn_next_step);
        settle();

        type(reg, R.id.et_company_name, "深圳华强北数码");
        click(reg, R.id.tv_store_property);
        pick(reg, "通讯连锁店");
        click(reg, R.id.tv_province);
        pick(reg, "广东省");
        pick(reg, "深圳市");
        pick(reg, "福田区");
        // the town list closed without a pick: next asks for the town, and the town field reopens its list
        replies();
        settle();
        for (Fragment f : reg.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectValueDialog) ((SelectValueDialog) f).dismiss();
        }
        click(reg, R.id.btn_next_step);
        assertEquals("请选择街道", lastToast());
        click(reg, R.id.tv_town);
        pick(reg, "华强北街道");
        click(reg, R.id.btn_next_step);
        replies();

        type(reg, R.id.et_login_code, "qianqi09");
        type(reg, R.id.et_buyer_pwd, "abc12345");
        type(reg, R.id.et_confrim_buyer_pwd, "abc12345");
        click(reg, R.id.btn_next_step);
        replies();
        assertTrue(((RadioButton) reg.findViewById(R.id.rb_complete)).isChecked());
        assertEquals("qianqi09", text(reg, R.id.tv_account_name));
        // The password is shown masked, keeping its first two and last two characters.
        assertEquals("ab****45", text(reg, R.id.tv_account_psw));
        Intent me = nextStarted(click(reg, R.id.btn_my));
        assertEquals(MainActivity.class.getName(), me.getComponent().getClassName());
        // The flags have to equal CLEAR_TOP exactly, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, me.getFlags());
        // Delivers the intent to the existing main screen, which then shows the new, still
        // pending, account.
        main.newIntent(me);
        settle();
        assertEquals("深圳华强北数码", text(main.get(), R.id.yhj_company_tv_name));
        assertEquals("账户状态：等待审核  刷新", text(main.get(), R.id.yhj_account_state));
        assertEquals("qianqi09", SaveInfoUnit.readIsLogin(reg).loginCode);
        synchronized (server.store()) {
            Store.Account a = server.store().accountByLoginCode("qianqi09");
            assertEquals("深圳华强北数码", a.companyName);
            assertEquals("通讯连锁店", a.storeProperty);
            assertEquals("13900000009", a.contactMobile);
            // Stored as the code of the town that was picked.
            assertEquals("440304002", a.townCode);
        }
        login("qianqi09", "abc12345");
        assertEquals("首次登录，送您3张优惠券", lastToast());
    }

    @Test
    public void findALostPasswordSoTheNewOneWorksAndTheOldOneNot() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        FindPwdMainActivity find = opened(click(login, R.id.btn_find_pw), FindPwdMainActivity.class);
        settle();
        type(find, R.id.et_account, "13800000000");
        click(find, R.id.btn_next_step);
        replies();
        assertEquals("138****0000", text(find, R.id.tv_validate_tel));
        click(find, R.id.btn_get_validate_code);
        replies();
        type(find, R.id.et_validate_code, server.lastSmsCode("13800000000"));
        click(find, R.id.btn_next_step);
        settle();
        type(find, R.id.et_new_pwd, "newpwd88");
        type(find, R.id.et_confrim_new_pwd, "newpwd88");
        click(find, R.id.btn_next_step);
        replies();
        assertTrue(((RadioButton) find.findViewById(R.id.rb_complete)).isChecked());
        // On the completion step the same button leads to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(click(find, R.id.btn_next_step)).getComponent().getClassName());

        // The old password has to fail after the reset.
        LoginActivity old = start(LoginActivity.class);
        type(old, R.id.et_account, "13800000000");
        type(old, R.id.et_pwd, "123456");
        click(old, R.id.btn_login);
        waitUntil(shown(old, R.id.message2));
        assertEquals("密码错误", text(old, R.id.message2));
        login("13800000000", "newpwd88");
    }

    @Test
    public void changeThePasswordFromSettingsAccountManager() throws Exception {
        login("13800000004", "123456");
        SettingActivity setting = opened(click(meTab(), R.id.yhj_btn_setup), SettingActivity.class);
        AccountManagerActivity manager = opened(click(setting, R.id.addressNsafe), AccountManagerActivity.class);
        UpdatePwdMainActivity update = opened(click(manager, R.id.relat_account_manager), UpdatePwdMainActivity.class);
        settle();
        assertEquals("138****0004", text(update, R.id.tv_validate_tel));
        click(update, R.id.btn_get_validate_code);
        replies();
        type(update, R.id.et_validate_code, server.lastSmsCode("13800000004"));
        click(update, R.id.btn_next_step);
        settle();
        type(update, R.id.et_new_pwd, "Abc12345");
        type(update, R.id.et_confrim_new_pwd, "Abc12345");
        // A mixed-case password with digits, such as this one, ticks the strength box.
        assertTrue(((CheckBox) update.findViewById(R.id.cb_strong)).isChecked());
        click(update, R.id.btn_next_step);
        replies();
        assertTrue(((RadioButton) update.findViewById(R.id.rb_complete)).isChecked());
        synchronized (server.store()) {
            // The server stores passwords as MD5 hashes.
            assertEquals(Store.md5("Abc12345"), account("B1004").pwd);
        }
    }

    @Test
    public void resubmitRejectedCompanyDetailsFromTheMeTab() throws Exception {
        login("13800000002", "123456");
        MainActivity main = meTab();
        assertEquals("账户状态：审核未通过  刷新", text(main, R.id.yhj_account_state));
        // Tapping the rejected state fetches the state and then opens the modify screen.
        click(main, R.id.yhj_account_state);
        replies();
        ModifyRegisterInfoActivity modify = opened(main, ModifyRegisterInfoActivity.class);
        replies();
        assertEquals("驳回原因：营业执照照片不清晰，请重新提交", text(modify, R.id.content));
        // The form is prefilled from the account, including its county.
        assertEquals("越秀区", text(modify, R.id.tv_area));
        // the county first: its list comes for the prefilled province and city
        click(modify, R.id.tv_area);
        pick(modify, "天河区");
        type(modify, R.id.et_company_name, "广州天河手机店");
        click(modify, R.id.submit);
        waitUntil(finishing(modify));
        assertEquals("您的注册信息已经更改成功，请等待审核", lastToast());
        assertEquals(ModifyRegisterInfoActivity.MODIFY_SUCCESS, shadowOf(modify).getResultCode());
        // the me tab takes the result and refreshes the account state
        shadowOf(main).receiveResult(modify.getIntent(), ModifyRegisterInfoActivity.MODIFY_SUCCESS, null);
        replies();
        assertEquals("账户状态已刷新", lastToast());
        assertEquals("账户状态：等待审核  刷新", text(main, R.id.yhj_account_state));
        synchronized (server.store()) {
            assertEquals("广州天河手机店", account("B1002").companyName);
            assertEquals("440106", account("B1002").countyCode);
            // Resubmitting puts the account back to state 0, waiting for review.
            assertEquals(0, account("B1002").state);
        }
    }

    @Test
    public void prefilledCompanyDetailsSaveAsTheyAre() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyRegisterInfoActivity.class);
        // Started directly with a buyerId extra, without going through the me tab.
        ModifyRegisterInfoActivity modify = start(ModifyRegisterInfoActivity.class, intent.putExtra("buyerId", "B1002"));
        replies();
        click(modify, R.id.submit);
        waitUntil(finishing(modify));
        synchronized (server.store()) {
            // With nothing changed, the prefilled county code is saved unchanged.
            assertEquals("440104", account("B1002").countyCode);
            assertEquals(0, account("B1002").state);
        }
    }

    @Test
    public void meTabShowsStateCouponsOrdersMessagesAndCustomerService() throws Exception {
        synchronized (server.store()) {
            // Set before login so that the me tab loads a pending account.
            account("B1001").state = 0;
        }
        login("13800000000", "123456");
        MainActivity main = meTab();
        replies();
        assertEquals("账户状态：等待审核  刷新", text(main, R.id.yhj_account_state));
        assertEquals("3", text(main, R.id.yhj_tv_coupons));
        // No unpaid orders, so that badge is hidden; the receiving and evaluate badges each show
        // one.
        assertEquals(View.GONE, main.findViewById(R.id.yhj_tv_payment_img).getVisibility());
        assertEquals("1", text(main, R.id.yhj_tv_receiving_img));
        assertEquals("1", text(main, R.id.yhj_tv_evaluate_img));
        assertEquals(View.VISIBLE, main.findViewById(R.id.note).getVisibility());

        synchronized (server.store()) {
            // Approval on the server shows up only after the state is tapped to refresh.
            account("B1001").state = 1;
        }
        click(main, R.id.yhj_account_state);
        replies();
        assertEquals("恭喜，您的账户已经审核通过", lastToast());
        assertEquals(View.GONE, main.findViewById(R.id.yhj_account_state).getVisibility());

        WebActivity web = opened(click(main, R.id.my_yhj_online), WebActivity.class);
        // The customer-service page is loaded from the server path configured in NetWorkConfig.
        assertEquals(NetWorkConfig.path + "service/online.html", web.getIntent().getStringExtra("url"));
    }

    @Test
    public void settingsShowVersionUpdateCopyrightAndShare() throws Exception {
        login("13800000000", "123456");
        SettingActivity setting = opened(click(meTab(), R.id.yhj_btn_setup), SettingActivity.class);
        assertEquals("1.0", text(setting, R.id.oldVersion));
        click(setting, R.id.version);
        settle();
        assertEquals("当前已经是最新版本", lastToast());

        CopyrightActivity copyright = opened(click(setting, R.id.copyright), CopyrightActivity.class);
        assertEquals(copyright.getString(R.string.copyright), text(copyright, R.id.tvCopyright));

        // a tap before the share text arrives is kept and done once getInfo answers
        ShareActivity share = opened(click(setting, R.id.share), ShareActivity.class);
        click(share, R.id.messageShare);
        replies();
        Intent sms = nextStarted(share);
        assertEquals("smsto:", sms.getDataString());
        assertEquals("手机和配件批发，正品行货，批发价供货 " + NetWorkConfig.path + "apk/down.html", sms.getStringExtra("sms_body"));
        assertTrue(page(NetWorkConfig.path + "apk/down.html").contains("<title>手机批发商城</title>"));
        click(share, R.id.wechatShare);
        assertEquals("您尚未安装微信客户端", lastToast());
    }

    @Test
    public void internalSettingAsksItsPasswordAndChangeIpPointsTheApp() throws Exception {
        SettingActivity setting = start(SettingActivity.class);
        // Nine taps open nothing; the tenth opens the password dialog.
        for (int i = 0; i < 9; i++) {
            click(setting, R.id.internalSetting);
        }
        assertNull(ShadowDialog.getLatestDialog());
        click(setting, R.id.internalSetting);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.internalConfirmPWD)).setText("wrong");
        dialog.findViewById(R.id.internalConfirmOk).performClick();
        assertEquals("密码错误", lastToast());
        assertTrue(dialog.isShowing());
        // A wrong password keeps the dialog open and starts no activity.
        assertNull(nextStarted(setting));

        ChangeIpActivity change = start(ChangeIpActivity.class);
        ((RadioButton) change.findViewById(R.id.changeIpFromEt)).setChecked(true);
        type(change, R.id.changeIpEt, "http://localhost:" + server.port());
        click(change, R.id.changeIpOk);
        // The typed base gets "/b2bmobile/" appended, and the login that follows goes to the stub
        // server through this path.
        assertEquals("http://localhost:" + server.port() + "/b2bmobile/", NetWorkConfig.path);
        assertTrue(change.isFinishing());
        login("13800000000", "123456");
    }

    @Test
    public void aWrongSmsCodeIsRefused() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_account, "13800000003");
        type(login, R.id.et_pwd, "123456");
        click(login, R.id.btn_login);
        waitUntil(shown(login, R.id.codeLayout));
        click(login, R.id.getCode);
        replies();
        // Picks whichever of two fixed codes differs from the real one, so the typed code is
        // always wrong.
        type(login, R.id.et_code, "000000".equals(server.lastSmsCode("13800000003")) ? "111111" : "000000");
        click(login, R.id.btn_login2);
        assertEquals("验证码错误", lastToast());
        settle();
        assertFalse(login.isFinishing());
        assertNull(SaveInfoUnit.readIsLogin(login));

        RegisterMainActivity reg = start(RegisterMainActivity.class);
        settle();
        type(reg, R.id.et_contact_person, "钱七");
        type(reg, R.id.et_contact_mobile, "13900000009");
        click(reg, R.id.btn_get_validate_code);
        replies();
        type(reg, R.id.et_check_code, "000000".equals(server.lastSmsCode("13900000009")) ? "111111" : "000000");
        click(reg, R.id.btn_next_step);
        assertEquals("验证码错误", lastToast());
        // The wizard stays on its validate step.
        assertTrue(((RadioButton) reg.findViewById(R.id.rb_validate)).isChecked());
    }

    @Test
    public void registerNameAndPasswordRules() throws Exception {
        RegisterMainActivity reg = start(RegisterMainActivity.class);
        settle();
        type(reg, R.id.et_contact_person, "钱7");
        click(reg, R.id.btn_next_step);
        assertEquals("联系人姓名不能包含数字", lastToast());

        click(reg, R.id.rb_account);
        settle();
        // Each row holds a login code, a password, a confirmation and the expected toast. The
        // rules are checked in row order, so each row breaks only its first failing rule; for
        // example "qian" has 4 characters and the next code has 21, both outside 6 to 20.
        String[][] cases = {
                {"", "", "", "请输入登录账号"},
                {"qian qi", "", "", "登录账号不能包含空格"},
                {"qian", "", "", "登录账号长度为6到20位"},
                {"qianqi0123456789abcde", "", "", "登录账号长度为6到20位"},
                {"13900000009", "", "", "登录账号不能是纯数字"},
                {"qianqi09", "", "", "请输入密码"},
                {"qianqi09", "12345", "", "密码不能少于6位"},
                {"qianqi09", "123456", "", "请再次输入密码"},
                {"qianqi09", "123456", "123457", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            type(reg, R.id.et_login_code, c[0]);
            type(reg, R.id.et_buyer_pwd, c[1]);
            type(reg, R.id.et_confrim_buyer_pwd, c[2]);
            click(reg, R.id.btn_next_step);
            // The login code is used as the failure message, so a failure shows which row broke.
            assertEquals(c[0], c[3], lastToast());
        }
        settle();
        assertTrue(((RadioButton) reg.findViewById(R.id.rb_account)).isChecked());
        synchronized (server.store()) {
            // No invalid row may create the account.
            assertNull(server.store().accountByLoginCode("qianqi09"));
        }
    }

    // ---- helpers ----

    private static RequestQueue queue() {
        // The same singleton queue the app sends its requests through.
        return VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
    }

    /** Starts the main screen, opens the me tab and returns the main screen. */
    private static MainActivity meTab() throws Exception {
        MainActivity main = start(MainActivity.class);
        settle();
        click(main, R.id.mainMeTab);
        settle();
        return main;
    }

    /** Clicks a view of the activity and returns the activity. */
    private static <T extends Activity> T click(T a, int id) {
        a.findViewById(id).performClick();
        return a;
    }

    /** Builds the activity that `from` started last, checking its class. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // nextStarted consumes the recorded intent, so each intent can be opened only once.
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Waits until every request sent so far has had its reply handled (Volley ends a request after its listener ran). */
    private static void replies() throws Exception {
        final RequestQueue queue = queue();
        // The counter is an array so that the lambda can change it.
        waitUntil(() -> {
            final int[] open = {0};
            // The filter always returns false, so nothing is cancelled; cancelAll is only used to
            // visit every request the queue still holds and to count those not cancelled.
            queue.cancelAll(r -> {
                if (!r.isCanceled()) open[0]++;
                return false;
            });
            // Zero open requests means every reply has been handled.
            return open[0] == 0;
        });
    }

    /** Waits for a shown pick list that holds the item, and taps the item. */
    private static void pick(final FragmentActivity a, final String item) throws Exception {
        // The row is found inside the polling lambda and clicked outside it, so it is passed out
        // through an array.
        final View[] row = new View[1];
        waitUntil(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                // Only a dialog whose view exists and is showing is searched, so a closed or
                // half-built list is skipped until the next poll.
                if (f instanceof SelectValueDialog && f.getView() != null && ((SelectValueDialog) f).getDialog().isShowing()) {
                    ListView lv = (ListView) f.getView().findViewById(R.id.lv);
                    for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                        if (item.equals(((KeyAndValue) lv.getAdapter().getItem(i)).getKey())) {
                            // A fresh row view from the adapter; performClick runs the row's own
                            // click listener, not the ListView's item click.
                            row[0] = lv.getAdapter().getView(i, null, lv);
                            return true;
                        }
                    }
                }
            }
            return false;
        });
        row[0].performClick();
    }

    /** The button of the shown CustomDialog with the label. */
    private static View dialogButton(FragmentActivity a, String label) {
        // Looks up the dialog fragment by its tag "CustomDialog".
        View root = a.getSupportFragmentManager().findFragmentByTag("CustomDialog").getView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            // findViewsWithText matches any text that contains the label, ignoring case, so the
            // label is compared again for an exact match on a Button.
            if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
                return v;
            }
        }
        // Fails the test if no button has exactly this label.
        throw new AssertionError("no button " + label);
    }

    /** Starts the main screen logged out, taps the me tab and returns the main screen, which starts the login. */
    private static MainActivity meTabLoggedOut() throws Exception {
        MainActivity main = start(MainActivity.class);
        settle();
        // Returns before any login screen is built; the caller opens it from this activity.
        return click(main, R.id.mainMeTab);
    }

    private static Intent nextStarted(Activity from) {
        // Robolectric pops the intent, so the next call returns the start after it, or null when
        // there are none.
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Sets the text directly, without a keyboard; listeners on the text still run.
     */
    private static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static Callable<Boolean> shown(final Activity a, final int id) {
        // Polled by waitUntil; true once the view with the id is VISIBLE.
        return () -> a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Polled by waitUntil; true once the activity has called finish.
     */
    private static Callable<Boolean> finishing(final Activity a) {
        return () -> a.isFinishing();
    }

    private static Store.Account account(String buyerId) {
        // Callers hold the store's lock around this call.
        return server.store().account(buyerId);
    }
}
