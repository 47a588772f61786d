/*
 * Feeds a string array into a CustomSpinner, building each row from one inflated layout with a
 * text view and an icon. Rows are reused through a ViewHolder kept in the view's tag. Every
 * getView call then restyles the row: the row at the inherited selectedPosition shows the icon
 * with dark text, and the others hide the icon and use grey text. A null array counts as empty for
 * getCount and getItem.
 */
package com.talrotia.library.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.TransTextView;

import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;

/**
 * Adapter that supplies the items of a {@link CustomSpinner}
 */
public class CustomSpinnerTwoAdapter extends CustomSpinner.BaseSpinnerAdapter {
	private int selectedColor,normalColor;
	private boolean itemSelectable;
	private String[] items;

	@Keep
	public CustomSpinnerTwoAdapter(Context context, String[] items) {
		super();
		this.items=items;
		AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.spinner_item_colors});
		// Both colours are fixed RGB values: near-black for the selected row and mid grey for the
		// others.
		selectedColor= Color.rgb(16, 16, 16);
		normalColor= Color.rgb(107, 107, 107);
	}

	@Override
	public String getItem(int position) {
		// Only the upper bound is checked, so a position at or past the end, such as 5 in a
		// three-item array, returns an empty string.
		if(items!=null&&items.length>position){
			return items[position];
		}else{
			return "";
		}
	}

	public void setItemSelectable(boolean selectable){
		itemSelectable = selectable;
	}

	@Override
	public int getCount() {
		return items==null?0:items.length;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,
						ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.spinner_item, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.textView = convertView.findViewById(ViewIds.spinner_item_text);
			viewHolder.imageView = convertView.findViewById(ViewIds.spinner_item_icon);
			viewHolder.imageView.setImageResource(DrawableRes.spinner_selected_icon);
			// Row height scales with font size and screen density: a font scale of 1.2 at density
			// 2.0 gives 1.2 × 40 × 2.0 = 96 pixels.
			convertView.getLayoutParams().height = (int) (AppHelper.getFontScale() * 40 * AppHelper.density);
			AppHelper.resizeView(viewHolder.imageView,15,15);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(selectedPosition==position){
			viewHolder.imageView.setVisibility(View.VISIBLE);
			viewHolder.textView.setTextColor(selectedColor );
		}else{
			// INVISIBLE keeps the icon's space, so text lines up in selected and plain rows.
			viewHolder.imageView.setVisibility(View.INVISIBLE);
			viewHolder.textView .setTextColor(normalColor);
		}

		// With a null or empty array, a reused row keeps whatever text it already had.
		if(items!=null&&items.length>0)
			viewHolder.textView.setText(items[position]);
		return convertView;
	}

	class ViewHolder {
		private TransTextView textView;
		private ImageView imageView;
	}
}
