/*
 * Shows the aftermarket order tab and opens the customer-service call dialog when its one wired
 * view is tapped. onCreateView inflates the layout, and initView must run before initListener,
 * because the listener is set on the view that initView looks up.
 */
package com.elvelin.yhj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elvelin.yhj.R;
import com.elvelin.yhj.utils.DialogShower;

public class AllOrdersAftermarketFragment extends Fragment implements View.OnClickListener {

    private ListView mAftermarketLv;
    private RelativeLayout mRlNoOrder;
    private LinearLayout mRlOrder;
    private View onlineCustomerServiceCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_order_aftermarket, null);
        initView(view);
        // initListener needs initView to have assigned onlineCustomerServiceCall first; swapping
        // the two calls would dereference a null field.
        initListener();
        return view;
    }

    private void initListener() {
        onlineCustomerServiceCall.setOnClickListener(this);
    }

    private void initView(View view) {
        onlineCustomerServiceCall = view.findViewById(R.id.onlineCustomerServiceCall);
    }

    @Override
    public void onClick(View v) {
        // Only one view registers this listener, so any click arriving here opens the dialog, with
        // the hosting activity as its context.
        DialogShower.callCustomerService(getActivity());
    }
}
