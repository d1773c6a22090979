/*
 * Shows label/value pairs as rows and adds up the measured row heights as they are laid out, so a
 * caller can size a container to fit them. Each data map supplies two values, under from[0] and
 * from[1], which go into views to[0] and to[1] of layout res; the first gets a full-width colon
 * appended. Every getView call registers a layout listener that adds the row's height to
 * view_heihgt until heihgt_end is set. The flag is set once the last position has been laid out.
 * Callers read the total through getView_heihgt and isHeihgt_end and can reset both through the
 * setters.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BasicInfoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	private int res;
	
	/**
	 * Running total, in pixels, of the measured row heights; it grows only while heihgt_end is
	 * false.
	 */
	private int view_heihgt=0;
	private boolean heihgt_end=false;
	
	private String[] from;
	private int[] to;
	
	private int textContainerWidth=385; 
	
	public BasicInfoAdapter(Context context,List<Map<String, Object>> data, 
			int res, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
	}
	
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

	public int getView_heihgt() {
		return view_heihgt;
	}


	public void setView_heihgt(int view_heihgt) {
		this.view_heihgt = view_heihgt;
	}


	public boolean isHeihgt_end() {
		return heihgt_end;
	}


	public void setHeihgt_end(boolean heihgt_end) {
		this.heihgt_end = heihgt_end;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = data.get(position);
		
		View view = LayoutInflater.from(context).inflate(res, null);
		
		if(view!=null){
			ViewHolder holder = new ViewHolder();
			holder.tvLeft = (TextView) view.findViewById(to[0]);
			holder.tvRight = (TextView) view.findViewById(to[1]);

			List<Object> maplist = new ArrayList();
			for (int i = 0; i < from.length; i++) {
				Object value = map.get(from[i]);
				// A missing value becomes a single space, so maplist keeps one entry per key and
				// both text views always get text.
				if(map.get(from[i])==null){
					value = " ";
				}
				if (value != null)
					maplist.add(value);
			}
			if (maplist != null) {
				holder.tvLeft.setText(maplist.get(0).toString() + "：");
				holder.tvRight.setText(maplist.get(1).toString());
				
			}
			
		
		}
		
		// The listener removes itself after the first global layout of this row's tree, so it
		// runs just once.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new HeightMeasurer(view,position));
		
				
		return view;
	}

	// Sums item heights until the last row has been laid out
	class HeightMeasurer implements ViewTreeObserver.OnGlobalLayoutListener {
		View itemView;
		int position;

		public HeightMeasurer(View view,int position) {
			this.itemView = view;
			this.position = position;
		}

		@Override
		public void onGlobalLayout() {
			itemView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			// Rows of 40, 40 and 60 give 140; after the last row reports, rows laid out again on
			// scroll add nothing more.
			if(!heihgt_end){
				view_heihgt+=itemView.getMeasuredHeight();
			}
			// The last row's height is added before the flag is set, so it counts toward the
			// total.
			if(position==data.size()-1){
				heihgt_end=true;
			}
			
		}
	}
	
	public final class ViewHolder{
		public TextView tvLeft;
		public TextView tvRight;
	}
	
	
}
