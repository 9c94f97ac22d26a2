/*
 * Wraps an existing EditText in a new horizontal LinearLayout with a trailing icon. The wrapper
 * takes the EditText's old place in its parent. A text watcher shows the icon only while the field
 * holds text. addMyDelView makes the icon clear the text, and addMyPwdView makes it toggle
 * password masking. The Bg variants also blank the EditText's own background and give the wrapper
 * a shared shape. The EditText must already sit inside a ViewGroup when any of these is called.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvelin.yhj.R;

public class EditTextUnit {
    private Context context;

    public EditTextUnit(Context context) {
        this.context = context;
    }

    /**
     * The icon starts INVISIBLE because the watcher reacts only to later edits, so text already in
     * the field leaves the icon hidden until the next change.
     */
    public LinearLayout addMyDelView(final EditText editText) {
        ImageView imageView = new ImageView(context);
        imageView.setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.drawable.close);
        LinearLayout linearLayout = addCotent(editText, imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher added in addCotent, which hides this icon
                // again.
                editText.setText("");
            }
        });
        return linearLayout;
    }

    public void addMyDelViewBg(final EditText editText) {
        // An empty BitmapDrawable removes the EditText's own background, so only the wrapper's
        // shape is visible around the field and icon.
        editText.setBackgroundDrawable(new BitmapDrawable());
        addMyDelView(editText).setBackgroundResource(R.drawable.login_shape);
    }

    public LinearLayout addMyPwdView(final EditText editText) {
        ImageView pwdV = new ImageView(context);
        pwdV.setVisibility(View.INVISIBLE);
        pwdV.setImageResource(R.drawable.eye);
        LinearLayout linearLayout = addCotent(editText, pwdV);
        pwdV.setOnClickListener(new View.OnClickListener() {
            // The mode is tracked here and never read back from the EditText, so the first click
            // always switches to plain text, whatever transformation the field had before.
            private boolean isHidden = true;
            @Override
            public void onClick(View v) {
                if (isHidden) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                isHidden = !isHidden;
                // Puts the cursor back at the end of the text after the transformation is swapped.
                editText.setSelection(editText.getText().toString().length());
            }
        });
        return linearLayout;
    }

    public void addMyPwdViewBg(final EditText editText) {
        editText.setBackgroundDrawable(new BitmapDrawable());
        addMyPwdView(editText).setBackgroundResource(R.drawable.login_shape);
    }

    public LinearLayout addCotent(final EditText editText, final View imageView) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The EditText needs a parent here: with none, getParent returns null and indexOfChild
        // throws a NullPointerException.
        ViewGroup view = (ViewGroup) editText.getParent();
        // The index is read before removal so the wrapper can be inserted at the same place among
        // its siblings. The EditText must leave its parent first, because a view can have only one
        // parent.
        int index = view.indexOfChild(editText);
        view.removeView(editText);
        // A width of 0 with weight 1 gives the EditText all the width the icon leaves free.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        params.setMargins(0, 0, 20, 0);
        linearLayout.addView(editText, params);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ivParams.setMargins(0, 0, 20, 0);
        linearLayout.addView(imageView, ivParams);
        // The wrapper gets a fixed height from normal_height and matches the parent's width, so
        // the EditText's earlier layout params no longer size the row.
        int hegith = (int) context.getResources().getDimension(R.dimen.normal_height);
        view.addView(linearLayout, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hegith));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the icon, including text made only of spaces.
                String content = s.toString();
                if (TextUtils.isEmpty(content)) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
        return linearLayout;
    }
}
