/*
 * Binds UserInfo rows showing name, department and phone, using a ViewHolder to skip repeated view
 * lookups. The letter header depends on the row before it: in the unfiltered list (isinit) a row
 * shows its letter only when it differs from the previous row's. This works only if the list is
 * sorted by sortLetters. updateListView swaps the list and redraws.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import solvimex.emoa.main.R;
import solvimex.view.UserInfo;

/**
 * 通讯录人员列表的适配器：each row shows name, department and telephone. In the unfiltered list
 * (isinit) the first row of each sortLetters group also shows the letter as a header; while a
 * filter is typed the headers are hidden.
 */
public class UserAdapter extends BaseAdapter {

	private Context context;
	private List<UserInfo> list;
	/**
	 * Starts true, so headers show until a caller sets it false.
	 */
	private boolean isinit = true;

	public UserAdapter(Context context, List<UserInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setIsinit(boolean isinit) {
		this.isinit = isinit;
	}

	/**
	 * 列表数据变化时刷新
	 */
	public void updateListView(List<UserInfo> list) {
		// Keeps the caller's list reference, not a copy.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_item,
					null);
			holder = new ViewHolder();
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			holder.tvName = (TextView) convertView.findViewById(R.id.personName);
			holder.tvDept = (TextView) convertView.findViewById(R.id.tv_deptName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.personNumber);
			// The holder is stored in the tag so that reused rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo user = list.get(position);
		String letter = letterOf(user);
		// Example: letters A, A, B give headers on rows 0 and 2 only. With isinit false every
		// header is hidden.
		if (isinit && (position == 0 || !letter.equals(letterOf(list.get(position - 1))))) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			holder.tvLetter.setText(letter);
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}
		holder.tvName.setText(user.getName());
		holder.tvDept.setText(user.getDept());
		holder.tvPhone.setText(user.getTelphone());
		return convertView;
	}

	private static String letterOf(UserInfo user) {
		String letters = user.getSortLetters();
		// A null letter groups under "#". Upper-casing puts "a" and "A" under one header.
		return letters == null ? "#" : letters.toUpperCase();
	}

	final static class ViewHolder {
		TextView tvLetter;
		TextView tvName;
		TextView tvDept;
		TextView tvPhone;
	}
}
