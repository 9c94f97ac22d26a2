package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvelin.yhj.R;

/**
 * 版权信息页面（设置中打开）
 */
public class CopyrightActivity extends BaseActivity {

	private View backCopyright;
	private TextView tvCopyright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);
		backCopyright = findViewById(R.id.backCopyright);
		tvCopyright = (TextView) findViewById(R.id.tvCopyright);
		// The text is set from the string resource on every creation, replacing whatever text the
		// layout gives this view.
		tvCopyright.setText(R.string.copyright);
		backCopyright.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
