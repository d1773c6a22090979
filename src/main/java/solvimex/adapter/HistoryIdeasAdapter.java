/*
 * Shows one row per opinion category, holding the category name and a non-scrolling nested list of
 * that category's opinions. Rows are recycled through a ViewHolder stored as the view tag. A new
 * HistoryIdeaAdapter is built and attached on every bind, so a reused row always shows the current
 * category. Timestamps are logged under the tag "now:" around the binding steps.
 */
package solvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.view.EcNoSrollListView;

import java.util.List;
import java.util.Map;

/**
 * 历史意见中的换行适配器
 */
public class HistoryIdeasAdapter extends BaseAdapter {
	Activity activity;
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
	private int textContainerWidth= 385;
	
	/**
	 * 含5参的构造方法
	 * @param context
	 * @param data
	 * @param res
	 * @param from
	 * @param to
	 */
	public HistoryIdeasAdapter(Context context,List<Map<String, Object>> data, int res,
			String[] from, int[] to) {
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

	//当适配器中的每一项要显示在屏幕上的时候该方法就会被执行
	//将data对象中的每一个数据显示到to参数各自指定应该显示到的位置
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.v("now:", System.currentTimeMillis()+"");
			Map<String, Object> map = data.get(position);
			ViewHolder holder;	
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(res, null);
				holder=new ViewHolder();
				holder.tvCategory = (TextView) convertView.findViewById(to[0]);
				//显示内容，用HistoryIdeaAdapter适配器
				holder.lvContact = (EcNoSrollListView) convertView.findViewById(to[1]);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
		 	Log.v("now:", System.currentTimeMillis()+"");
				String ideatype ="";	
				// A missing category name is shown as empty text.
				if (map.get(from[0]) != null) {
					ideatype = map.get(from[0]).toString();
				}else{
					ideatype = "";
				}
				holder.tvCategory.setText(ideatype);
				// stafflist stays null when the map has no value under from[1], and it is handed
				// to the inner adapter as it is.
				List<Map<String, Object>> stafflist = null;
				if (map.get(from[1]) != null) {
					stafflist = (List<Map<String, Object>>) map.get(from[1]);
				}
				Log.v("now:", System.currentTimeMillis()+ideatype);
				// The keys opinion, taster and date line up with indexes 0, 1 and 2, which
				// HistoryIdeaAdapter uses as text or image, name and date.
				HistoryIdeaAdapter hisAdapter = new HistoryIdeaAdapter(context,stafflist, R.layout.history_item,
						new String[] { "opinion", "taster", "date" }, new int[] {R.id.tv_history_idea, R.id.tv_history_name, R.id.tv_history_date });
		
				// Replacing the adapter on each bind keeps a recycled row from showing the
				// opinions of a previous category.
				holder.lvContact.setAdapter(hisAdapter);
			
			Log.v("now:", System.currentTimeMillis()+"");

		return convertView;
	}

	public static class ViewHolder {
        public TextView tvCategory;
        public EcNoSrollListView lvContact;
	}

}
