/*
 * Flattens opinions grouped by category into one scrolling list. Each entry in data has an
 * "ideatype" and an "ideaList"; getCount rebuilds newdata by tagging every opinion with its
 * category under "IdeaLabel" and appending it in order. getView shows the category header only on
 * the first opinion of each run of equal labels. newdata is filled only by getCount, so getItem
 * and getView depend on a prior getCount call.
 */
package solvimex.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.view.RemoteImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 历史意见图文换行显示的适配器
 * 
 */
@SuppressLint("UseSparseArrays")
public class HistoryIdeaImgAdapter extends BaseAdapter {
	//context参数将存储传递给视图的上下文
	private Context context;
	//data参数是传递给视图的对象数组
	private List<Map<String, Object>> data;
	//按顺序展开的所有意见，每条带有所属意见类别
	private List<Map<String, Object>> newdata=new ArrayList<Map<String, Object>>();
		
	@Override
	public int getCount() {
		// newdata is cleared and rebuilt on each call, and the category is written into each
		// opinion map. For example, two categories with 2 and 1 opinions give a count of 3 and
		// labels A, A, B.
		int count=0;
		newdata.clear();
		for(int i=0;i<data.size();i++){
			List<Map<String, Object>> tempdata=(List<Map<String, Object>>) data.get(i).get("ideaList");
			count=count+tempdata.size();
			for(int j=0;j<tempdata.size();j++){
				tempdata.get(j).put("IdeaLabel", data.get(i).get("ideatype"));
				newdata.add(tempdata.get(j));
			}
		}
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return newdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public HistoryIdeaImgAdapter(Context context,List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Map<String, Object> map = newdata.get(position);
		// Recycled rows reuse the holder stored as the view tag, so each branch below must reset
		// every view it touches.
		if (convertView == null) {
			convertView= LayoutInflater.from(context).inflate(R.layout.history_ideas_list_img_item, null);
			holder = new ViewHolder();
			holder.tvOpinion = (TextView) convertView.findViewById(R.id.tv_history_idea);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_history_name);
			holder.tvName.getPaint().setFakeBoldText(true);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_history_date);
			holder.tv_history_idea_image= (RemoteImageView) convertView.findViewById(R.id.tv_history_idea_image);
			holder.tvIdeaLabel = (TextView) convertView.findViewById(R.id.tv_history_ideas_ideastype);
			holder.tvIdeaLabelParent = (RelativeLayout) convertView.findViewById(R.id.rl_contact_dept);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The header appears at position 0 and wherever the label differs from the previous row:
		// with labels A, A, B it shows, hides and then shows.
		if (position ==0) {
			holder.tvIdeaLabelParent.setVisibility(View.VISIBLE);
		} else {
			// The previous label must be non-null, because equals is called on it.
			Object lastIdeaLabel = newdata.get(position - 1).get("IdeaLabel");
			if (lastIdeaLabel.equals(map.get("IdeaLabel"))) {
				holder.tvIdeaLabelParent.setVisibility(View.GONE);
			} else {
				holder.tvIdeaLabelParent.setVisibility(View.VISIBLE);
			}
		}
		holder.tvIdeaLabel.setText((String)map.get("IdeaLabel"));
		holder.tvName.setText((String)map.get("taster"));
		holder.tvDate.setText((String)map.get("date"));
		String idea=(String)map.get("opinion");
		// An opinion starting with "http" is loaded as an image, and the text is set INVISIBLE
		// rather than GONE, so it keeps its space; a non-null opinion is required.
		if (idea.startsWith("http")) {
			holder.tvOpinion.setVisibility(View.INVISIBLE);
			holder.tv_history_idea_image.setVisibility(View.VISIBLE);
			holder.tv_history_idea_image.setImage(idea);
		} else {
			holder.tv_history_idea_image.setVisibility(View.INVISIBLE);
			holder.tvOpinion.setVisibility(View.VISIBLE);
			holder.tvOpinion.setText(idea);
		}

		
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView tvOpinion;
    	public TextView tvName;
    	public TextView tvDate;
    	public RemoteImageView tv_history_idea_image;
    	public TextView tvIdeaLabel;
    	public RelativeLayout tvIdeaLabelParent;
	}


}
