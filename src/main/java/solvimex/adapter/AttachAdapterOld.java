/*
 * Lists attachments as rows, each showing a name, a size and an icon chosen by file extension,
 * plus a download button when the adapter is built with a Blckwj. Each map in data is one
 * attachment, and from lists its keys in order. The first non-null value becomes the title, and
 * the value under from[2] is appended to the size label's text. to[0] and to[1] name the title and
 * icon views inside attach_item_old, which is inflated whatever res holds. A click on the download
 * button reads the row position from the button's tag and hands it to blckwj.DownloadLogic.
 */
package solvimex.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solvimex.emoa.main.R;
import solvimex.main.Blckwj;
import solvimex.main.UseCarAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachAdapterOld extends BaseAdapter{

	public List<RelativeLayout> listRelativeLayout=new ArrayList<RelativeLayout>();
	
	/**
	 * When non-null, getView shows a download button on every row and routes its clicks to this
	 * object.
	 */
	private Blckwj blckwj;
	private UseCarAction useCar;
	private List<Map<String, Object>> data;
	private int res;
	/**
	 * Keys into each row map; getView reads from[2] directly, so at least three keys are required.
	 */
	private String[] from;
	/**
	 * View ids inside attach_item_old: to[0] is the title and to[1] the type icon.
	 */
	private int[] to;
	private Context context;

	private int textContainerWidth=385;
	
	public AttachAdapterOld(Context context,List<Map<String, Object>> data, 
			int res, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
	}
	
	public AttachAdapterOld(Context context,List<Map<String, Object>> data, 
			int res, String[] from, int[] to,Blckwj blckwj) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.blckwj=blckwj;
	}
	
	public AttachAdapterOld(Context context,List<Map<String, Object>> data, 
			int res, String[] from, int[] to,UseCarAction useCar) {
		this.context = context;
		this.data = data;
		this.res = res;
		this.from = from;
		this.to = to;
		this.useCar=useCar;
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
		// The position doubles as the id, so an id follows the row index, not the attachment.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map = data.get(position);
		
		// A fresh row is inflated on every call and convertView is not reused, so each row's
		// holder and click tag belong only to that row.
		View view = LayoutInflater.from(context).inflate(R.layout.attach_item_old, null);
		
		if(view!=null){
			// The holder groups views only while this call fills them; it is not stored as a tag.
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) view.findViewById(to[1]);//图片
			holder.tvTitle = (TextView) view.findViewById(to[0]);//标题
			
			holder.tvSize=(TextView)view.findViewById(R.id.tv_attach_size);//附件大小
			if(blckwj!=null){//下载
				holder.imageDown=(ImageView) view.findViewById(R.id.iv_attach_down);
				holder.imageDown.setImageDrawable(context.getResources().getDrawable(R.drawable.download));
				// The tag carries the row index to the listener, which reads it back as text and
				// parses it, e.g. tag 3 gives positiondown 3.
				holder.imageDown.setTag(position);
				holder.imageDown.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						int positiondown=Integer.valueOf(v.getTag().toString());
						blckwj.DownloadLogic(positiondown,"");
					}
				});
				
				
			}
			// Collects the values for the from keys in order and drops nulls, so index 0 is the
			// first key that has a value, not necessarily from[0].
			List<Object> maplist = new ArrayList();
			for (int i = 0; i < from.length; i++) {
				Object value = map.get(from[i]);
				if (value != null)
					maplist.add(value);
			}
			// Appends to the text the layout already gives the size label; a missing value is
			// appended as the text null by string concatenation.
			holder.tvSize.setText(holder.tvSize.getText().toString() + map.get(from[2]));	
			if (maplist != null) {
				holder.tvTitle.setText(maplist.get(0).toString());
				
					String nameStr = maplist.get(0).toString();
					// With no dot, lastIndexOf gives -1 and the whole name is taken as the
					// extension; "report.final.pdf" gives "pdf".
					int end = nameStr.lastIndexOf(".");
					String fileType = nameStr.substring(end + 1, nameStr.length());
					Drawable drawable=null;
					// Case is ignored, so "PDF" and "pdf" pick the same icon; doc and docx share
					// one icon, as do avi and rmvb, and any other extension gets ic_unknown.
					if (fileType.equalsIgnoreCase("apk")){
						drawable = context.getResources().getDrawable(R.drawable.ic_apk);
					}else if (fileType.equalsIgnoreCase("zip")){
						drawable = context.getResources().getDrawable(R.drawable.ic_zip);
					}else if (fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx")){
						drawable = context.getResources().getDrawable(R.drawable.ic_xls);
					}else if (fileType.equalsIgnoreCase("rar")){
						drawable = context.getResources().getDrawable(R.drawable.ic_rar);
					}else if (fileType.equalsIgnoreCase("pdf")){
						drawable = context.getResources().getDrawable(R.drawable.ic_pdf);
					}else if (fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pptx")){
						drawable = context.getResources().getDrawable(R.drawable.ic_ppt);
					}else if (fileType.equalsIgnoreCase("doc")){
						drawable = context.getResources().getDrawable(R.drawable.ic_doc);
					}else if (fileType.equalsIgnoreCase("txt")){
						drawable = context.getResources().getDrawable(R.drawable.ic_txt);
					}else if (fileType.equalsIgnoreCase("rtf")){
						drawable = context.getResources().getDrawable(R.drawable.ic_note);
					}else if (fileType.equalsIgnoreCase("html")){
						drawable = context.getResources().getDrawable(R.drawable.ic_html);
					}else if (fileType.equalsIgnoreCase("mp3")){
						drawable = context.getResources().getDrawable(R.drawable.ic_audio);
					}else if (fileType.equalsIgnoreCase("avi")){
						drawable = context.getResources().getDrawable(R.drawable.ic_video);
					}else if (fileType.equalsIgnoreCase("rmvb")){
						drawable = context.getResources().getDrawable(R.drawable.ic_video);
					}else if (fileType.equalsIgnoreCase("docx")){
						drawable = context.getResources().getDrawable(R.drawable.ic_doc);
					}else{
						drawable = context.getResources().getDrawable(R.drawable.ic_unknown);
					}
				
					holder.imageView.setImageDrawable(drawable);		
					
							
			}
			return view;
		}

		return view;
	}


	/**
	 * imageDown stays null unless blckwj is set.
	 */
	public final class ViewHolder{
		public ImageView imageView;
		public TextView tvTitle;
		public TextView tvSize;
		public ImageView imageDown;	
	}
	
	
	/**
	 * Returns the field itself, not a copy, so callers see and change the same list.
	 */
	public List<RelativeLayout> getListRelativeLayout() {
		return listRelativeLayout;
	}
}
