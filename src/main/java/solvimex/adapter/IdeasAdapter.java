/*
 * Lists opinion texts, each with a radio button, and keeps a single selection across rows by
 * unchecking the previously chosen button. The chosen text is stored and read back with getText.
 * Each button's tag carries its row position, which is used to find the text saved in tmpText.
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
 * 意见框意见的适配器
 */
public class IdeasAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> data;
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
	public IdeasAdapter(Context context, List<Map<String, Object>> data,
			int res, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
	}

	/**
	 * Indexed by row position; starts with 10 slots and grows with Arrays.copyOf when a later
	 * position is bound.
	 */
	private String[] tmpText = new String[10];
	private RadioButton selbutton = null;
	private String text;
	
	
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = data.get(position);
		// A new row is inflated on every call, and convertView is not reused.
		View view = LayoutInflater.from(context).inflate(res, null);
		if (view != null) {
			ViewHolder holder = new ViewHolder();

			holder.tv = (TextView) view.findViewById(to[0]);
			holder.rb = (RadioButton) view.findViewById(to[1]);
			holder.rb.setTag(position); // used to check

			
			// The value under from[0] must be non-null, because toString is called on it.
			holder.tv.setText(map.get(from[0]).toString());
			if (position >= tmpText.length) {
				tmpText = Arrays.copyOf(tmpText, position + 1);
			}
			tmpText[position] = map.get(from[0]).toString();
			
			holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Only check events are handled; unchecking the previous button fires this
					// listener with false, which is ignored.
					if (isChecked == true) {
						// 实现单选功能
						if (selbutton != null) {
							selbutton.setChecked(false);
						}																
					
						// The tag's row position picks the text stored when that row was bound.
						setText( tmpText[Integer.parseInt(buttonView.getTag().toString())]);
										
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
