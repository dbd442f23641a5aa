/*
 * List adapter over SimpleMap rows. SimpleAdapter binds the "title" and "details" keys to text1
 * and text2, and getView then restyles the first line of each row and replaces its text with the
 * title rendered as HTML.
 */
package com.syvitor.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syvitor.R;
import com.syvitor.utils.StringUtils;

import java.util.List;

public class CustomSimpleAdapter extends SimpleAdapter {
	Context context;
	/**
	 * This is the same list given to the superclass, so getView's position indexes the same row.
	 */
	List<SimpleMap> data;
	int[] textViewIds = new int[] { R.id.text1, R.id.text2 };

	public CustomSimpleAdapter(Context context, List<SimpleMap> items,
			int resource) {
		super(context, items, resource, new String[] { "title", "details" },
				new int[] { R.id.text1, R.id.text2 });
		this.data = items;
		this.context = context;
		
	}
	
	/**
	 * Uses the two_lines_item layout by default, which must contain text1 and text2.
	 */
	public CustomSimpleAdapter(Context context, List<SimpleMap> items) {
		super(context, items, R.layout.two_lines_item, new String[] { "title", "details" },
				new int[] { R.id.text1, R.id.text2 });
		this.data = items;
		this.context = context;		
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView textView = (TextView) view.findViewById(this.textViewIds[0]);
		SimpleMap map = data.get(position);
		// The style is set on every call, so a reused row does not keep the style
		// of its previous item. A missing typeFace or any value other than "bold" gives black,
		// normal-weight text.
		if( map.containsKey("typeFace") && map.get("typeFace").equals("bold") ) {
			textView.setTextColor(this.context.getResources().getColor(R.color.colorAccent));
			textView.setTypeface(null, Typeface.BOLD);
		} else {
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(null, Typeface.NORMAL);
		}

		// Replaces the plain text SimpleAdapter bound from "title", so markup from
		// StringUtils.toHtmlText is shown formatted.
		textView.setText(Html.fromHtml(StringUtils.toHtmlText(map.getTitle())));
		return view;
	}
}
