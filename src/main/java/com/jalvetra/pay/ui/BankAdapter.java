/*
 * A list adapter that turns each bank map into a row of three text views: name, flag and code.
 * Each row's views are kept in a holder stored as the row's tag. BankListActivity reads the values
 * back from that tag when a row is clicked, rather than through getItem.
 */
package com.jalvetra.pay.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvetra.payp2p.R;

import java.util.List;
import java.util.Map;

public class BankAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> mData;
	Map<String, Object> map;

	public BankAdapter(Context context, List<Map<String, Object>> data) {
		this.mInflater = LayoutInflater.from(context);
		this.mData = data;
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Always returns null, so row data cannot be fetched by position here; click handlers read it
	 * from the row's BankViewList tag instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a row only when no recycled view is given and caches its three TextViews in the
	 * tag, so recycled rows skip the lookups.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		BankViewList mViewList = null;

		if (convertView == null) {
			mViewList = new BankViewList();
			convertView = mInflater.inflate(R.layout.bank_list, null);
			mViewList.bankmenu = (TextView) convertView
					.findViewById(R.id.bank_menu);
			mViewList.mobile_flag = (TextView) convertView
					.findViewById(R.id.mobile_flag);
			mViewList.mobile_bankcode = (TextView) convertView
					.findViewById(R.id.mobile_bankcode);
			convertView.setTag(mViewList);

		} else {
			mViewList = (BankViewList) convertView.getTag();
		}
		// Each map must hold non-null "bankName", "flag" and "bankCode" values; a missing key
		// gives null, and calling toString on it throws NullPointerException.
		mViewList.bankmenu.setText(mData.get(position).get("bankName")
				.toString());
		mViewList.mobile_flag
				.setText(mData.get(position).get("flag").toString());
		mViewList.mobile_bankcode.setText(mData.get(position).get(
				"bankCode").toString());
		return convertView;
	}

	public final class BankViewList {
		public TextView bankmenu;
		public TextView mobile_flag;
		public TextView mobile_bankcode;
	}
}
