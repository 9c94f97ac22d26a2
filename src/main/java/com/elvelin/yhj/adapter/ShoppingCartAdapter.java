package com.elvelin.yhj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvelin.yhj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * For the children and parent binding data
 */
public class ShoppingCartAdapter extends BaseExpandableListAdapter {
	/** Context of the caller */
	private Context context;
	/** Group list */
	private List<String> groupArray;
	/** Child collection list */
	private List<List<String>> childArray;
	/** Child checkbox list*/
	private List<List<Map<String, Boolean>>> childCheckBox;
	/** Group checkbox list*/
	private List<Map<String, Boolean>> groupCheckBox;
	/**
	 * Map keys for the check and edit flags. The group edit maps reuse G_CB, and the child edit
	 * maps reuse C_CB.
	 */
	private static final String C_CB = "C_CB";
	private static final String G_CB = "G_CB";
	private static final String TAG = "ShoppingCartAdapter";
	
	private List<List<Map<String, Boolean>>> childEdit;
	private List<Map<String, Boolean>> groupEdit;

	/**
	 * Every list stays null here, so the adapter callbacks throw NullPointerException on this
	 * instance.
	 */
	public ShoppingCartAdapter() {}

	/**
	 * The constructor method, initializes data and context
	 * 
	 * @param groupArray
	 *            group list
	 * @param childArray
	 *            Child collection list
	 * @param groupCheckBox
	 *            Group checkbox list
	 * @param childCheckBox
	 *            Child checkbox list
	 */
	public ShoppingCartAdapter(Context context, List<String> groupArray,
			List<List<String>> childArray,
			List<Map<String, Boolean>> groupCheckBox,
			List<List<Map<String, Boolean>>> childCheckBox,
			List<Map<String, Boolean>> groupEdit,
			List<List<Map<String, Boolean>>> childEdit) {
		this.context = context;
		
		// A null or empty argument is swapped for a new list, so items the caller later adds to
		// its own empty list are not seen by the adapter. The same holds for the five lists below.
		if (groupArray != null && groupArray.size() > 0) {
			this.groupArray = groupArray;
		} else {
			this.groupArray = new ArrayList<String>();
		}
		
		if (childArray != null && childArray.size() > 0) {
			this.childArray = childArray;
		} else {
			this.childArray = new ArrayList<List<String>>();
		}

		if (groupCheckBox != null && groupCheckBox.size() > 0) {
			this.groupCheckBox = groupCheckBox;
		} else {
			this.groupCheckBox = new ArrayList<Map<String, Boolean>>();
		}
		
		if (childCheckBox != null && childCheckBox.size() > 0) {
			this.childCheckBox = childCheckBox;
		} else {
			this.childCheckBox = new ArrayList<List<Map<String, Boolean>>>();
		}
		
		if (groupEdit != null && groupEdit.size() > 0) {
			this.groupEdit = groupEdit;
		} else {
			this.groupEdit = new ArrayList<Map<String, Boolean>>();
		}
		
		if (childEdit != null && childEdit.size() > 0) {
			this.childEdit = childEdit;
		} else {
			this.childEdit = new ArrayList<List<Map<String, Boolean>>>();
		}
		
		// Logs the arguments, not the fields, so a list passed as null shows as "null".
		Log.i(TAG, "childCheckBox:" + childCheckBox + "   groupCheckBox:"
				+ groupCheckBox + "   groupArray:" + groupArray
				+ "   childArray:" + childArray);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Get the specified group of a specified child object
		return childArray.get(groupPosition).get(childPosition);
	}

	/**
	 * Ids are just positions, which is why hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Gets the specified group of a designated child print IDs
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shoppingcart_item_child, null);
			viewHolder = new ViewHolder();
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.shopping_child_checkbox);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.shopping_child_img);
			viewHolder.goodsName = (TextView) convertView
					.findViewById(R.id.shopping_child_goods_name);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.shopping_child_tv_price);
			viewHolder.add = (ImageView) convertView
					.findViewById(R.id.shoppingcart_add);
			viewHolder.minus = (ImageView) convertView
					.findViewById(R.id.shoppingcart_minus);
			viewHolder.imgDel = (ImageView) convertView
					.findViewById(R.id.shoppingcart_item_del);
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.shoppingcart_number);
			viewHolder.shopping_child_rl1 = (RelativeLayout) convertView
					.findViewById(R.id.shopping_child_rl1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every child map must hold C_CB. A missing key unboxes null and throws
		// NullPointerException.
		viewHolder.checkBox.setChecked(childCheckBox.get(groupPosition)
				.get(childPosition).get(C_CB));
        // Only the check state and the name are bound. The other held views keep their inflated
        // content.
        viewHolder.goodsName.setText(childArray.get(groupPosition).get(childPosition));

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Child collection return to designate the number of groups
		return childArray.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Return the specified specified group
		return groupArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Number of one parent (group)
		return groupArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Print to the specified group id
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Parent is groups View
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.shoppingcart_item_group, null);
		}

		TextView storeName = (TextView) convertView
				.findViewById(R.id.shopping_group_tv_store);
		final CheckBox gRadioBtn = (CheckBox) convertView
				.findViewById(R.id.shopping_group_checkbox);
		final TextView edit = (TextView)convertView.findViewById(R.id.shopping_group_tv_edit);
		final TextView ok = (TextView)convertView.findViewById(R.id.shopping_group_tv_ok);
		storeName.setText(groupArray.get(groupPosition));
		// Every group map must hold G_CB, or unboxing throws.
		gRadioBtn.setChecked(groupCheckBox.get(groupPosition).get(G_CB));
		
		// The parent level of this listener events, mainly to control  
        // checkbox  
		gRadioBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			 	// A click listener is used rather than a checked-change listener, so the
			 	// setChecked call above during binding never triggers it. By the time onClick
			 	// runs, isChecked already reflects the toggle.
			 	Boolean isChecked = gRadioBtn.isChecked();
			 	groupCheckBox.get(groupPosition).put(G_CB, isChecked);
			 	//Callback function: When the parent checkbox changes to inform  
			 	// child the state of Adapter changed  
			 	changChildStates(groupPosition, isChecked);
			 	notifyDataSetChanged();
			}
		});
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit.setVisibility(View.GONE);
				ok.setVisibility(View.VISIBLE);
				// setOnClickListener makes the view clickable, so the value stored here is true.
				Boolean i = edit.isClickable();
				groupEdit.get(groupPosition).put(G_CB, i);
				changChildItemStates(groupPosition, i);
				notifyDataSetChanged();
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only the visibility of the two labels is swapped. The flags in groupEdit and
				// childEdit are left as they are.
				ok.setVisibility(View.GONE);
				edit.setVisibility(View.VISIBLE);
				notifyDataSetChanged();
			}
		});
		//If you want to click on the parent to achieve the expansion of the effect  
        // need to use the parent's onGroupExpanded () and onGroupCollapsed  
        // () control the expansion that the parent does not use the  
        // width collapsed, should make the parent's view getchildview Cancel,  
        // groupview to take over that view  
		convertView.setClickable(true);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// This method determines whether a certain child can be selected states
		return true;
	}

	/**
	 * Child checkbox adjustment of their own state interface
	 * 
	 * @param groupPosition
	 * @param isChecked
	 */
	private void changChildStates(int groupPosition, Boolean isChecked) {
		// childCheckBox must hold a list at groupPosition, and that list must be as long as the
		// group's children.
		for (int i = 0; i < childCheckBox.get(groupPosition).size(); i++) {
			childCheckBox.get(groupPosition).get(i).put(C_CB, isChecked);
		}
	}
	
	/**
	 * Child checkbox adjustment of their own state interface
	 * 
	 * @param groupPosition
	 * @param isClick
	 */
	protected void changChildItemStates(int groupPosition, Boolean isClick) {
		// childEdit must hold a list at groupPosition. The child edit flag is stored under C_CB.
		for (int i = 0; i < childEdit.get(groupPosition).size(); i++) {
			childEdit.get(groupPosition).get(i).put(C_CB, isClick);
		}
	}

	/**
	 * Only checkBox and goodsName are written when binding.
	 */
	class ViewHolder {
		CheckBox checkBox;
		ImageView img;
		TextView goodsName;
		TextView price, number;
		RelativeLayout shopping_child_rl1,shopping_child_rl2;
		ImageView add, minus, imgDel;
	}
}
