/*
 * Shows mail messages as rows of the mail_item layout, one per map of strings, and reuses rows
 * with their holder kept as the plain view tag. The five keys in from give, in order, the sender,
 * time, subject, attachment flag and new flag. to holds the ids of the sender, time and subject
 * text views, then of the attachment icon.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import solvimex.emoa.main.R;

import java.util.List;
import java.util.Map;

public class MailListAdapter extends BaseAdapter {
	private Context context;
	private int[] to;
	private List<Map<String, String>> data;
	private int res;
	private String[] from;

	/**
	 * from needs five keys and to needs four ids; getView indexes both without checking.
	 */
	public MailListAdapter(Context context, List<Map<String, String>> data,
			int res, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, String> map = null;
		map = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mail_item, null);
			holder = new ViewHolder();
			holder.tvMailFromTo = (TextView) convertView.findViewById(to[0]);
			holder.ivAttach = (ImageView) convertView.findViewById(to[3]);
			holder.tvMailTime = (TextView) convertView.findViewById(to[1]);
			holder.tvMailTitle = (TextView) convertView.findViewById(to[2]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String fromWho = null;
		if (map.get(from[0]) != null) {
			String tmpFrom = map.get(from[0]);

			// A sender of the form "Name <address>" is cut to the text before "<", trailing space
			// included, giving "Name ".
			int i = tmpFrom.indexOf("<");
			// sender without "<address>" part is shown as is
			fromWho = i == -1 ? tmpFrom : tmpFrom.substring(0, i);
		}
		// A missing sender passes null, which empties the view instead of keeping a reused row's
		// text.
		holder.tvMailFromTo.setText(fromWho);
		holder.tvMailTime.setText(map.get(from[1]));
		holder.tvMailTitle.setText(map.get(from[2]));

		String tmpIsHaveAtta = map.get(from[3]);
		String tmpIsNew = map.get(from[4]);
		// A flag counts only when it is exactly "true" after trimming: " true " counts, "TRUE"
		// does not. Visibility 0 is View.VISIBLE.
		if (tmpIsHaveAtta != null && tmpIsHaveAtta.trim().compareTo("true") == 0) {
			holder.ivAttach.setVisibility(0);
		} else {
			holder.ivAttach.setVisibility(View.GONE);
		}
		// Bold is switched off too: a recycled row keeps the marks of the message drawn in it before.
		if (tmpIsNew != null && tmpIsNew.trim().compareTo("true") == 0) {
			holder.tvMailFromTo.getPaint().setFakeBoldText(true);
			holder.tvMailTime.getPaint().setFakeBoldText(true);
			holder.tvMailTitle.getPaint().setFakeBoldText(true);
		} else {
			holder.tvMailFromTo.getPaint().setFakeBoldText(false);
			holder.tvMailTime.getPaint().setFakeBoldText(false);
			holder.tvMailTitle.getPaint().setFakeBoldText(false);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView tvMailFromTo;
		public TextView tvMailTime;
		public TextView tvMailTitle;
		public ImageView ivAttach;
		public ImageView newFileImg;
	}
}
