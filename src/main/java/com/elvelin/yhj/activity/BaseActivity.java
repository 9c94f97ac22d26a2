/*
 * Base screen for activities that send requests through requestHelp and receive the replies in
 * onResponse, which subclasses override; the default does nothing. onCreate must run first,
 * because it creates both the Requester and the Handler that times out the loading overlay.
 */
package com.elvelin.yhj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.global.VolleySingleton;
import com.elvelin.yhj.network.Requester;
import com.android.volley.Response;
import com.baidu.mobstat.StatService;
import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseActivity extends FragmentActivity implements Response.Listener<ResponseEntity>
{
	protected KProgressHUD hud;
	protected Requester requestHelp;
	protected Handler handler;
	private Runnable hudTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestHelp = new Requester(this, this);
		handler = new Handler();
	}

	@Override
	public void onResponse(ResponseEntity res)
	{

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	public void show(int strId)
	{
		Toast.makeText(this, strId, Toast.LENGTH_SHORT).show();
	}

	public void show(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showLoading()
	{
		showLoading(false);
	}

	public void showLoading(boolean isCancel)
	{
		if (hud == null)
		{
			// The overlay and its dismiss task are created on the first call and reused
			// afterwards, so the cancellable flag from that first call sticks.
			hud = KProgressHUD.create(this).setCustomView(this.getLayoutInflater().inflate(R.layout.dialog_loading_view, null)).setCancellable(isCancel);

			hudTask = new Runnable()
			{
				@Override
				public void run()
				{
					if (hud != null && hud.isShowing())
					{
						hud.dismiss();
					}
				}
			};
		}

		if (!hud.isShowing())
		{
			hud.show();
		}
		// Each call restarts the 15,000 ms timer, so the overlay closes at most 15 seconds after
		// the latest showLoading, unless stopLoading runs first.
		handler.removeCallbacks(hudTask);
		handler.postDelayed(hudTask, 15000);
	}

	public void stopLoading()
	{
		if (hud != null)
		{
			hud.dismiss();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (hud != null)
		{
			handler.removeCallbacks(hudTask);
			if (hud.isShowing())
			{
				hud.dismiss();
			}
		}
		super.onDestroy();

		// Cancels every request in the shared Volley queue whose tag is this activity.
		VolleySingleton.getInstance(this).getRequestQueue().cancelAll(this);
	}
}
