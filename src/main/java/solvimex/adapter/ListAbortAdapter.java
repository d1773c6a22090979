/*
 * Shows version entries, one row per map, using the abort_item layout. Each row gets the map's
 * "version" text, its "info" text rendered from HTML, and a fixed close_tree image. Rows handed
 * back by the list view are reused, with their views looked up once and cached on the row under
 * tag_first.
 */
package solvimex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import solvimex.emoa.main.R;

import java.util.List;
import java.util.Map;


public class ListAbortAdapter extends BaseAdapter
{
	private Context context;
	private int[] to;
	private List<Map<String,String>> data;
	Activity activity;
    public ListAbortAdapter(Context context,List<Map<String,String>> data,Activity activity)
    {
    	this.context=context;
    	this.data=data;
    	this.activity = activity;
    }

	public int getCount()
	{
		return data.size();
	}

	public Object getItem(int position)
	{
		// A position at or past the end yields null instead of an exception.
		return data.size() <= position ? null : data.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	
	String str = null; 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Map<String,String> map=null;
		if(data!=null)
		{
			map=data.get(position);
		}	
		ViewHolder holder;
		if (convertView == null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.abort_item, null);
			holder = new ViewHolder();
			holder.version = (TextView) convertView.findViewById(R.id.log_version);
			holder.info = (TextView) convertView.findViewById(R.id.log_version_info);
			holder.imageView = (ImageView) convertView.findViewById(R.id.abort_image);
			// The holder is stored under a keyed tag, so getTag must pass the same key,
			// R.id.tag_first, to find it on a reused row.
			convertView.setTag(R.id.tag_first, holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag(R.id.tag_first);
		}
		if(holder!=null)
		{
			holder.version.setText(map.get("version"));
			holder.info.setText(Html.fromHtml(map.get("info")));
			// The bitmap is decoded from resources again on every bind, for every row.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.close_tree);
			holder.imageView.setImageBitmap(bitmap);
		}
		return convertView;
	}
	

	public final class ViewHolder
	{
		public TextView version;
		public TextView info;
		public TextView status;
		public ImageView imageView;
	}
}
