/*
 * Lists candidate people, each with a radio button, and keeps only one selected across all rows.
 * Selecting a button unchecks the previously selected one and stores that row's raw string, which
 * callers read back through getText. Each button's tag holds its row position, which is used to
 * look up the raw value saved in tmpText.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 被代替的人列表的适配器
 */
public class DeputyAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> data;
	private int res;
	private String[] from;
	private int[] to;
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param data
	 * @param res
	 * @param from
	 * @param to
	 */
	public DeputyAdapter(Context context, List<Map<String, String>> data,
			int res, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
	}

	/**
	 * Raw values indexed by row position; the array grows with Arrays.copyOf when a position
	 * reaches its length.
	 */
	private String[] tmpText = new String[100];
	/**
	 * The button checked most recently, which is unchecked when another row is chosen.
	 */
	private RadioButton selbutton = null;
	private String text;
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Map<String, String> map = data.get(position);
		View view = LayoutInflater.from(context).inflate(res, null);
		if (view != null) {
			ViewHolder holder = new ViewHolder();

			holder.tv = (TextView) view.findViewById(to[0]);
			holder.rb = (RadioButton) view.findViewById(to[1]);
			holder.rb.setTag(position); // used to check

		
			String tmpStr=null;
			tmpStr=map.get(from[0]);
			// For display, "$" becomes a backslash and the text between the last backslash and the
			// first "/" is kept: "a$b/c" turns into "a\b/c", start 1, end 3, showing "b". A "/"
			// must come after that backslash, or substring throws.
			if(tmpStr!=null)
			{
				tmpStr=tmpStr.replace("$", "\\");
				int start= tmpStr.lastIndexOf("\\");
				int end=tmpStr.indexOf("/");
				
				tmpStr=tmpStr.substring(start+1,end);
		    }
		
			holder.tv.setText(tmpStr);
			
			if (position >= tmpText.length) {
				tmpText = Arrays.copyOf(tmpText, position + 1);
			}
			// The raw value is stored, not the shortened display text, so getText returns the full
			// string.
			tmpText[position] = map.get(from[0]);

			holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

					
					if (isChecked == true) {
						// 实现单选功能
						if (selbutton != null) {
							// Unchecking the previous button fires its listener with false, which
							// does nothing, so no loop arises.
							selbutton.setChecked(false);
						}
						
						// The tag holds the row position set when the view was built.
						setText(tmpText[Integer.parseInt(buttonView.getTag()
								.toString())]);
					
						selbutton = (RadioButton) buttonView;

						
						
					}
				}
			});

			}
		
		return view;
	}
	

	public final class ViewHolder {
		public TextView tv;
		public RadioButton rb;
	}
}
