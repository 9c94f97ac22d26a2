/*
 * Base for a seller's phone listings, built from maps of string fields. A subclass picks the row
 * layout through getLayoutResId, and getView uses it to inflate new rows before filling them
 * through a cached ViewHolder. Each row gets an image from "characterColorImageUrl", a name, a
 * price text chosen by "pricePermission", and a category tag whose known values also turn on a
 * badge image.
 */
package com.elvelin.yhj.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.yhj.R;
import com.elvelin.yhj.global.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;
import java.util.Map;

/**
 * 供应商手机Adapter
 */
public abstract class SellerGoodsPhoneBaseAdapter extends BaseAdapter {
	/**
	 * Null until a list is passed in, and changeData can set it back to null. getCount treats null
	 * as zero rows.
	 */
	private List<Map<String, String>> data;
	private Activity activity;
	private ImageLoader imageLoader;

	public SellerGoodsPhoneBaseAdapter(Activity activity) {
		this.activity = activity;

		imageLoader = VolleySingleton.getInstance(activity).getmImageLoader();
	}

	public SellerGoodsPhoneBaseAdapter(List<Map<String, String>> data,
			Activity activity) {
		this(activity);
		this.data = data;
	}

	/**
	 * Keeps the caller's list by reference, so later edits to that list appear after the next
	 * notify.
	 */
	public void changeData(List<Map<String, String>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Only new row views go through getLayoutResId. A reused view keeps the layout it was
			// first inflated with.
			convertView = LayoutInflater.from(activity).inflate(
					getLayoutResId(), null);

			holder = new ViewHolder();
			holder.pic = (NetworkImageView) convertView
					.findViewById(R.id.seller_goods_phone_img);
			// Left null when the subclass layout has no imgSale view. The badge code below checks
			// for that.
			holder.imgSale = (ImageView) convertView.findViewById(R.id.imgSale);
			holder.name = (TextView) convertView
					.findViewById(R.id.seller_goods_phone_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.seller_goods_phone_price);
			holder.tag = (TextView) convertView.findViewById(R.id.seller_goods_phone_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> item = getItem(position);
		String mUrl = item.get("characterColorImageUrl");
		// With no URL, the default image id is set and the URL is cleared, so the view shows the
		// default image instead of a reused row's picture.
		if (mUrl != null && !mUrl.equals("")) {
			holder.pic.setDefaultImageResId(R.drawable.default_img);
			holder.pic.setErrorImageResId(R.drawable.default_img);

			holder.pic.setImageUrl(mUrl, imageLoader);
		} else {
			holder.pic.setDefaultImageResId(R.drawable.default_img);
			holder.pic.setImageUrl(null, imageLoader);
		}

		holder.name.setText(item.get("productName"));
		String pricePermission = item.get("pricePermission");
		// For example, "0" shows "￥" plus mallPrice, and "-3" shows the login-to-view message. A
		// missing or non-numeric code throws NumberFormatException. Any other number leaves the
		// text from the row's previous item.
		double pricePermissionValuew = Double.parseDouble(pricePermission);
		String mallPrice = item.get("mallPrice");
		if (pricePermissionValuew == 0) {
			holder.price.setText("￥" + mallPrice);
		} else if (pricePermissionValuew == -1) {
			holder.price.setText("无地市权限");
		} else if (pricePermissionValuew == -2) {
			holder.price.setText("账户审核未通过");
		} else if (pricePermissionValuew == -3) {
			holder.price.setText("￥登录可见");
		}
		String categoryTag = item.get("categoryTag");
		// TextUtils.isEmpty also treats a null tag as empty. In that case the tag text is cleared
		// and the badge hidden. An unknown non-empty tag keeps its text but hides the badge.
		if(!TextUtils.isEmpty(categoryTag)){
			holder.tag.setText(categoryTag);
			if(holder.imgSale != null){
				if("限购".equals(categoryTag)){
					holder.imgSale.setImageResource(R.drawable.xian_gou);
					holder.imgSale.setVisibility(View.VISIBLE);
				}else if("推荐".equals(categoryTag)){
					holder.imgSale.setImageResource(R.drawable.tui_jian);
					holder.imgSale.setVisibility(View.VISIBLE);
				}else if("爆款".equals(categoryTag)){
					holder.imgSale.setImageResource(R.drawable.bao_kuan);
					holder.imgSale.setVisibility(View.VISIBLE);
				}else if("热销".equals(categoryTag)){
					holder.imgSale.setImageResource(R.drawable.re_xiao);
					holder.imgSale.setVisibility(View.VISIBLE);
				}else if("人气".equals(categoryTag)){
					holder.imgSale.setImageResource(R.drawable.ren_qi);
					holder.imgSale.setVisibility(View.VISIBLE);
				}else if("新品".equals(categoryTag)){
					holder.imgSale.setImageResource(R.drawable.xin_pin);
					holder.imgSale.setVisibility(View.VISIBLE);
				}else{
					holder.imgSale.setVisibility(View.GONE);
				}
			}
		}else{
			if(holder.imgSale != null){
				holder.imgSale.setVisibility(View.GONE);
			}
			holder.tag.setText("");
		}

		return convertView;
	}

	/**
	 * The layout must contain seller_goods_phone_img as a NetworkImageView and the name, price and
	 * tag TextViews.
	 */
	protected abstract int getLayoutResId();

	class ViewHolder {
		NetworkImageView pic;
		ImageView imgSale;
		TextView name;
		TextView price;
		TextView tag;
	}
}
