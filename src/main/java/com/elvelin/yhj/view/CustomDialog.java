/*
 * Dialog fragment whose title, message, button lists and listeners are written into its
 * package-private fields by DialogValue before it is shown, and onCreateView builds the layout
 * from them. An empty title or message hides that view, and an empty button list hides the whole
 * button row. Each button passes this fragment to its DialogListener, which decides whether to
 * dismiss it. The cancel listener is forwarded from onCancel, and the key listener is attached to
 * the Dialog in onActivityCreated.
 */
package com.elvelin.yhj.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * DialogValue 显示的对话框：标题、内容和一排按钮
 */
public class CustomDialog extends DialogFragment {

    String title;
    String message;
    boolean showSmallText;
    /**
     * Parallel lists: the label at index i belongs to the listener at index i, so both must stay
     * the same length or the loop in onCreateView fails.
     */
    List<String> buttonNames = new ArrayList<String>();
    List<DialogListener> buttonListeners = new ArrayList<DialogListener>();
    DialogInterface.OnCancelListener onCancelListener;
    DialogInterface.OnKeyListener onKeyListener;

    private TextView tv_title;
    private TextView tv_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the platform title bar, because the layout draws its own title
        // view.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_custom, container, false);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        LinearLayout layout_buttons = (LinearLayout) view.findViewById(R.id.layout_buttons);

        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }
        if (TextUtils.isEmpty(message)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setText(message);
        }
        if (showSmallText) {
            tv_content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv_content.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        for (int i = 0; i < buttonNames.size(); i++) {
            // Copied into a final local so each anonymous click handler captures its own button's
            // listener rather than the loop index.
            final DialogListener listener = buttonListeners.get(i);
            Button button = new Button(getActivity());
            button.setText(buttonNames.get(i));
            button.setTextColor(getResources().getColor(R.color.orange));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.listener(CustomDialog.this);
                    }
                }
            });
            // Width 0 with weight 1 gives every button an equal share of the row, e.g. three
            // buttons each take a third.
            layout_buttons.addView(button, new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        if (buttonNames.isEmpty()) {
            layout_buttons.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point the fragment has created its Dialog; the null check covers the fragment
        // being used without one.
        if (onKeyListener != null && getDialog() != null) {
            getDialog().setOnKeyListener(onKeyListener);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs only when the dialog is cancelled by the back key or an outside touch, which
        // requires it to be cancelable.
        super.onCancel(dialog);
        if (onCancelListener != null) {
            onCancelListener.onCancel(dialog);
        }
    }

    /**
     * 内容的 TextView（对话框显示之后才有）
     */
    public TextView getTv_content() {
        return tv_content;
    }
}
