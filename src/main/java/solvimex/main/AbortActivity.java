/*
 * Shows a list of version entries read from a raw properties resource, each row able to expand and
 * collapse its details. onCreate reads "versionsize" as the row count, then builds one map per
 * index from the "version_i" and "info_i" keys and hands the list to ListAbortAdapter. Tapping a
 * row toggles that row's info text and swaps its icon.
 */
package solvimex.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import solvimex.adapter.ListAbortAdapter;
import solvimex.emoa.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AbortActivity extends Activity implements AdapterView.OnItemClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_about_dialog);

		ListView listview = (ListView)findViewById(R.id.version_listView);
		
		List<Map<String,String>> data = new ArrayList<Map<String,String>>();
		// The bound is re-read on every loop test, so the resource is reopened each pass;
		// versionsize 3 yields rows for keys version_0..version_2, and a missing count gives null,
		// which Integer.valueOf rejects.
		for(int i=0;i<Integer.valueOf(getVersionProperties("versionsize"));i++) {
			Map<String,String> temp = new HashMap<String, String>();
		    temp.put("version", getVersionProperties("version_"+i));
		    temp.put("info", getVersionProperties("info_"+i));
		    temp.put("status", "0");
		    data.add(temp);
		}
		
		ListAbortAdapter adapter = new ListAbortAdapter(this,data,this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}
	
	/**
	 * Each call opens and loads the whole resource again. The result is null when the key is
	 * absent, and "" only when opening or loading throws.
	 */
	private String getVersionProperties(String key){
		String obj = "";
		InputStream in = null;
		try {
			Properties properties = new Properties();
			in = getResources().openRawResource(R.raw.version);
			properties.load(in); 
			obj = properties.getProperty(key);
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return obj;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HashMap<String, String> clickItem =(HashMap<String, String>)parent.getItemAtPosition(position);
		TextView infoText = (TextView)view.findViewById(R.id.log_version_info);
		ImageView imageView = (ImageView) view.findViewById(R.id.abort_image);
		Bitmap imageDraw;
		// The row's own info visibility is the only expand state: GONE expands the row with the
		// open icon, and any other value collapses it with the closed icon.
		if(infoText.getVisibility()==View.GONE){
			infoText.setVisibility(View.VISIBLE);
			imageDraw = BitmapFactory.decodeResource(getResources(),R.drawable.open);
			imageView.setImageBitmap(imageDraw);
		}else {
			infoText.setVisibility(View.GONE);
			imageDraw = BitmapFactory.decodeResource(getResources(), R.drawable.close_tree);
			imageView.setImageBitmap(imageDraw);
		}
	}

}
