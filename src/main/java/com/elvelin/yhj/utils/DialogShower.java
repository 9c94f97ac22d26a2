/*
 * Shows an alert with the customer-service number from the tel string resource; its call button
 * opens the dialer with that number filled in, and the cancel button just closes the alert.
 */
package com.elvelin.yhj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.elvelin.yhj.R;

/**
 * 公用的提示框
 */
public class DialogShower {

    /**
     * 显示客服电话，点“呼叫”打开拨号界面
     */
    public static void callCustomerService(final Activity activity) {
        final String tel = activity.getString(R.string.tel);
        new AlertDialog.Builder(activity)
                .setTitle("联系客服")
                .setMessage("客服电话：" + tel)
                .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only fills in the number in a dialer app and the user still
                        // places the call, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                        // With no app to handle dialing, startActivity would throw
                        // ActivityNotFoundException, so a toast is shown instead.
                        if (intent.resolveActivity(activity.getPackageManager()) == null) {
                            Toast.makeText(activity, "无法拨打电话", Toast.LENGTH_SHORT).show();
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.cancle, null)
                .show();
    }
}
