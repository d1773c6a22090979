/*
 * Reuses ChooseSysAdapter's row binding with the popup layout and shows the "Alias" key.
 */
package solvimex.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import solvimex.emoa.main.R;

/**
 * 切换系统下拉框的适配器：one row per system, showing "Alias".
 */
public class PopUpWindowAdapter extends ChooseSysAdapter {

	public PopUpWindowAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.popupwindow_listview_item, "Alias");
	}
}
