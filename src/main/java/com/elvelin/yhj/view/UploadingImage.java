/*
 * Drives one image slot through a pick-then-upload cycle, kept as a small state machine over the
 * five ImageState values. enterState records the new state and then sets visibility, tap and
 * long-press handlers, status text and the cached bitmap and file name to match it. In the start
 * state a tap opens the gallery picker; in the prepared or failed states a tap starts the upload.
 * A long press opens a popup that offers to reselect, or to cancel while uploading. The caller
 * supplies the bitmap through imageBm and reads returnedFileName after a successful upload.
 */
package com.elvelin.yhj.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.network.NetWorkConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadingImage{
	public List<View> background;
	private OnClickListener onSelectFileClickListener,onStartUploadingClickListener;
	private Context context;
	private AsyncHttpClient client;
	private Activity activity;
	/**
	 * Request code passed to startActivityForResult by both the tap picker and the long-press
	 * reselect popup.
	 */
	private int resultLoadImage;
	public TextView imageTv;
	public ImageView image;
	/**
	 * Must be non-null when upload runs, otherwise upload falls back to the start state; entering
	 * STATE_START recycles it and sets it to null.
	 */
	public Bitmap imageBm;
	private OnLongClickListener onReSelectFileLongClickListener,onCancelUploadingLongClickListener;
	/**
	 * Filled only by a successful server response; entering the start, prepared or uploading state
	 * clears it.
	 */
	public String returnedFileName;
	public ImageState state;
	public View imageLayout,imageTvLayout;
	public UploadingImage(Context context, View imageLayout,List<View> background, ImageView image, TextView imageTv, View imageTvLayout,
			int resultLoadImage) {
		this.context = context;
		// The cast means the given context must be an Activity, or construction fails with
		// ClassCastException.
		activity = (Activity) context;
		this.imageLayout = imageLayout;
		this.background = background;
		this.image= image;
		this.imageTv = imageTv;
		this.imageTvLayout = imageTvLayout;
		this.resultLoadImage = resultLoadImage;
		// The listeners are built before the first enterState call, because enterState installs
		// them and would otherwise install nulls.
		initClickListeners();
		initLongClickListeners();
		client = new AsyncHttpClient();
		enterState(ImageState.STATE_START);
	}
	
	/**
	 * setVariables runs last, so a caller may set returnedFileName just before entering
	 * STATE_UPLOADING_SUCCESS, which leaves that field untouched.
	 */
	public void enterState(ImageState state) {
		setState(state);
		setVisibility(state);
		setOnClickListener(state);
		setOnLongClickListener(state);
		setImageStateText(state);
		setVariables(state);
	}
	private void setVariables(ImageState state) {
		switch (state) {
		case STATE_START:
			if(imageBm != null){
				imageBm.recycle();
				imageBm = null;
			}
			returnedFileName = null;
			break;

		case STATE_PREPARED:
			returnedFileName = null;
			break;
		case STATE_UPLOADING:
			returnedFileName = null;
			break;
		case STATE_UPLOADING_SUCCESS:
			break;
		case STATE_UPLOADING_FAIL:
			break;
		}
	}

	private void setState(ImageState state) {
		this.state = state;
	}
	//长按功能
	private void setOnLongClickListener(ImageState state) {
		switch (state) {
		case STATE_START:
			imageLayout.setOnLongClickListener(null);
			break;

		case STATE_PREPARED:
			imageLayout.setOnLongClickListener(onReSelectFileLongClickListener);
			break;
		case STATE_UPLOADING:
			imageLayout.setOnLongClickListener(onCancelUploadingLongClickListener);
			break;
		case STATE_UPLOADING_SUCCESS:
			imageLayout.setOnLongClickListener(onReSelectFileLongClickListener);
			break;
		case STATE_UPLOADING_FAIL:
			imageLayout.setOnLongClickListener(onReSelectFileLongClickListener);
			break;
		}
	}
	//设置状态文本
	private void setImageStateText(ImageState state) {
		String text = null;
		switch (state) {
		case STATE_START:
			text = "";
			break;

		case STATE_PREPARED:
			text = "点击上传图片";
			break;
		case STATE_UPLOADING:
			text = "正在上传图片...";
			break;
		case STATE_UPLOADING_SUCCESS:
			text = "上传图片完成";
			break;
		case STATE_UPLOADING_FAIL:
			text = "上传失败,点击重试";
			break;
		}
		// Every enum case assigns text, so the start state shows an empty string rather than null.
		imageTv.setText(text);
	}
	//设置点击
	private void setOnClickListener(ImageState state) {
		switch (state) {
		case STATE_START:
			imageLayout.setOnClickListener(onSelectFileClickListener);
			break;

		case STATE_PREPARED:
			imageLayout.setOnClickListener(onStartUploadingClickListener);
			break;
		case STATE_UPLOADING:
			imageLayout.setOnClickListener(null);
			break;
		case STATE_UPLOADING_SUCCESS:
			imageLayout.setOnClickListener(null);
			break;
		case STATE_UPLOADING_FAIL:
			imageLayout.setOnClickListener(onStartUploadingClickListener);
			break;
		}
	}
	//设置图片显示
	private void setVisibility(ImageState state) {
		switch (state) {
		case STATE_START:
			image.setVisibility(View.INVISIBLE);
			imageTv.setVisibility(View.INVISIBLE);
			// The background views are the placeholder shown only while no image is chosen; every
			// other state hides them and shows the image and status text.
			for(View v: background){
				v.setVisibility(View.VISIBLE);
			}
			break;
		case STATE_PREPARED:
			image.setVisibility(View.VISIBLE);
			imageTv.setVisibility(View.VISIBLE);
			for(View v: background){
				v.setVisibility(View.INVISIBLE);
			}
			break;
		case STATE_UPLOADING:
			image.setVisibility(View.VISIBLE);
			imageTv.setVisibility(View.VISIBLE);
			for(View v: background){
				v.setVisibility(View.INVISIBLE);
			}
			break;	
		case STATE_UPLOADING_SUCCESS:
			image.setVisibility(View.VISIBLE);
			imageTv.setVisibility(View.VISIBLE);
			for(View v: background){
				v.setVisibility(View.INVISIBLE);
			}
			break;	
		case STATE_UPLOADING_FAIL:
			image.setVisibility(View.VISIBLE);
			imageTv.setVisibility(View.VISIBLE);
			for(View v: background){
				v.setVisibility(View.INVISIBLE);
			}
			break;	
		}
	}
	private void initLongClickListeners() {
		onCancelUploadingLongClickListener = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				View view = LayoutInflater.from(context).inflate(R.layout.popwin_uploading, null);
				View cancelUploading= view.findViewById(R.id.cancelUploading);
				final PopupWindow pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
				cancelUploading.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Toast.makeText(context, "取消上传", Toast.LENGTH_SHORT).show();
						// Cancels every request on this shared client, then the reset to start
						// also recycles the bitmap.
						client.cancelAllRequests(true);
						enterState(ImageState.STATE_START);
						pw.dismiss();
					}
				});
				pw.setTouchable(true);
				pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				int[] location = new int[2];
				imageLayout.getLocationOnScreen(location);
				// The popup's top-left corner goes at the layout's centre: a layout at screen
				// position (100, 200) that is 300 by 160 gives (250, 280).
				pw.showAtLocation(imageLayout, Gravity.NO_GRAVITY, location[0]+imageLayout.getWidth()/2,
						location[1]+imageLayout.getHeight()/2);
				return true;
			}
		};
		onReSelectFileLongClickListener = new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				View view = LayoutInflater.from(context).inflate(R.layout.popwin_prepared, null);
				View reselect= view.findViewById(R.id.reselect);
				final PopupWindow pw = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);
				reselect.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						// Reselecting only launches the picker; the state stays as it is until the
						// caller handles the result.
						activity.startActivityForResult(i, resultLoadImage);
						pw.dismiss();
					}
				});
				pw.setTouchable(true);
				pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
				int[] location = new int[2];
				imageLayout.getLocationOnScreen(location);
				pw.showAtLocation(imageLayout, Gravity.NO_GRAVITY, location[0]+imageLayout.getWidth()/2,
						location[1]+imageLayout.getHeight()/2);
				return true;
			}
		};
		
	}
	private void initClickListeners() {
		onSelectFileClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				activity.startActivityForResult(i, resultLoadImage);
			}
		};
		onStartUploadingClickListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// upload runs first and enterState then marks the slot as uploading; the response
				// arrives later through the asynchronous handler.
				upload();
				enterState(ImageState.STATE_UPLOADING);
			}};
	}
	//上传图片
	public void upload() {
		if(imageBm == null){
			enterState(ImageState.STATE_START);
		}
		else{
			RequestParams params = new RequestParams();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 gives the largest JPEG that Bitmap.compress can produce; the whole
			// encoded image is kept in memory and sent as the multipart part named image.
			imageBm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					baos.toByteArray());
			params.put("image",inputStream,"image.jpeg");
			// The response body is decoded as GBK before being parsed as JSON.
			client.post(NetWorkConfig.uploadImage , params, new TextHttpResponseHandler("gbk") {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String json) {
					Log.e("uploadimage-json" , json);
					try {
						JSONObject container = new JSONObject(json);
						String status = container.getString("status");
						// Success needs a status field equal to the string "200", as in
						// {"status":"200","data":{"fileName":"a.jpg"}}, which stores a.jpg; any
						// other status means failure.
						if("200".equals(status)){
							JSONObject data = container.getJSONObject("data");
							returnedFileName = data.getString("fileName");
							enterState(ImageState.STATE_UPLOADING_SUCCESS);
						}
						else{
							enterState(ImageState.STATE_UPLOADING_FAIL);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						enterState(ImageState.STATE_UPLOADING_FAIL);
					}
				};
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Appending to a StringBuilder turns a null response body into the text
					// "null", so the log message is never null.
					Log.e("uploadimage-json_onFailure" , new StringBuilder().append(responseString).toString());
					enterState(ImageState.STATE_UPLOADING_FAIL);
					throwable.printStackTrace();
				}});
		}
	}
	/**
	 * STATE_START means no image, STATE_PREPARED means an image is chosen but not sent, and the
	 * last three follow the upload request.
	 */
	public enum ImageState{STATE_START,STATE_PREPARED,STATE_UPLOADING,STATE_UPLOADING_SUCCESS,STATE_UPLOADING_FAIL}

	
}
