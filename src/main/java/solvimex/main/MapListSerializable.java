/*
 * Persists a list of string-keyed maps with Java serialization in the file orgids.dat, in the
 * directory returned by UlitHelp.setMkdir. Callers set the list and call writeObj. readObj later
 * returns a newly deserialized list, or null when the file is missing or unreadable or a class is
 * not found. Errors are only printed.
 */
package solvimex.main;

import android.content.Context;

import solvimex.Ulit.UlitHelp;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class MapListSerializable implements Serializable {
	private static final long serialVersionUID = -2507701681393137982L;
	/**
	 * Only this list is written, not the wrapper, so every map value must be serializable or the
	 * write fails and is only logged.
	 */
	private List<Map<String, Object>> list;
	private Context context;

	public MapListSerializable(Context context) {
		this.context = context;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	public void writeObj() {
		ObjectOutputStream os = null;
		FileOutputStream fs = null;
		try {
			String filepath = UlitHelp.setMkdir(context);
			fs = new FileOutputStream(filepath + "orgids.dat");
			os = new ObjectOutputStream(fs);
			os.writeObject(this.list);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.flush();
					os.close();
				}
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> readObj() {
		ObjectInputStream is = null;
		FileInputStream fs = null;
		List<Map<String, Object>> list = null;
		try {
			String filepath = UlitHelp.setMkdir(context);
			fs = new FileInputStream(filepath + "orgids.dat");
			is = new ObjectInputStream(fs);
			Object obj = null;
			if (is != null) {
				obj = is.readObject();
			}
			if (obj != null) {
				list = (List<Map<String, Object>>) obj;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream, so fs is closed directly only
			// when the object stream was never opened.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fs != null) {
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}
}
