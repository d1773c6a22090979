/*
 * Renders one history opinion per row, with the author name in bold, the date, and either the
 * opinion text or a remote image. Values are read from each map with the keys in from and placed
 * in views located by the ids in to. HistoryIdeasAdapter uses it as the adapter for the nested
 * list inside each category row.
 */
package solvimex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史意见类别中的换行适配器
 */
public class HistoryIdeaAdapter extends BaseAdapter {

	//context参数将存储传递给视图的上下文
			private Context context;
			//data参数是传递给视图的对象数组
			private List<Map<String, Object>> data;
			//res参数是视图的布局ID
			private int res;
			//from参数是传递给视图的字段名称数组
			private String[] from;
			//to参数是字段显示位置的ID数组
			private int[] to;
			private int textContainerWidth=  385;
			
			/**
			 * 含5参的构造方法
			 * @param context
			 * @param data
			 * @param res
			 * @param from
			 * @param to
			 */
			public HistoryIdeaAdapter(Context context,List<Map<String, Object>> data, int res,
					String[] from, int[] to) {
				this.context = context;
				this.data = data;
				this.res = res;
				this.from = from;
				this.to = to;
				
			}
						
			public View getView(int position, View convertView, ViewGroup parent) {

			
			    Map<String, Object> map = data.get(position);
				// The history_item layout is inflated on every call, ignoring both res and
				// convertView.
				View view = LayoutInflater.from(context).inflate(R.layout.history_item, null);
				if (view != null) {
					HistoryIdeaAdapter.ViewHolder holder = new HistoryIdeaAdapter.ViewHolder();
					holder.tvOpinion = (TextView) view.findViewById(to[0]);
					holder.tvName = (TextView) view.findViewById(to[1]);
					holder.tvName.getPaint().setFakeBoldText(true);
					holder.tvDate = (TextView) view.findViewById(to[2]);
					holder.tv_history_idea_image= (RemoteImageView) view.findViewById(R.id.tv_history_idea_image);
					List<Object> maplist = new ArrayList<Object>();
					// Values are collected in from order with "" for missing keys, so maplist
					// always has from.length entries. Index 0 is used as the opinion, 1 as the
					// name and 2 as the date, which requires at least three keys and three ids.
					for (int i = 0; i < from.length; i++) {
						Object value = map.get(from[i]);
						if (value != null) {
							maplist.add(value);
						} else {
							maplist.add("");
						}
					}

					if (maplist != null) {
						holder.tvName.setText(maplist.get(1).toString());
						holder.tvDate.setText(maplist.get(2).toString());
						String content=maplist.get(0).toString();
						// Content that starts with "http" is treated as an image URL: the image
						// view is shown and loaded and the text view is hidden; otherwise the
						// reverse happens.
						if(content.startsWith("http")){
							holder.tv_history_idea_image.setVisibility(View.VISIBLE);
							holder.tvOpinion.setVisibility(View.GONE);
							holder.tv_history_idea_image.setImage(maplist.get(0).toString());

						}else{
							holder.tv_history_idea_image.setVisibility(View.GONE);
							holder.tvOpinion.setVisibility(View.VISIBLE);
							holder.tvOpinion.setText(maplist.get(0).toString());	
						}
						
					}

				}
				return view;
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
			
			public final class ViewHolder{
				public TextView tvOpinion;
		    	public TextView tvName;
		    	public TextView tvDate;
		    	public RemoteImageView tv_history_idea_image;
				
			}

}
