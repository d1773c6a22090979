package solvimex.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * Parcelable counterpart of MapListSerializable: carries a list of row maps in an intent bundle
 * (key "maplist"). The map values must be types a Parcel can write.
 */
public class MapListParcelable implements Parcelable {
	private List<Map<String, Object>> list;

	public List<Map<String, Object>> getList() {
		return list;
	}

	public void setList(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(list);
	}

	public static final Parcelable.Creator<MapListParcelable> CREATOR = new Parcelable.Creator<MapListParcelable>() {
		@SuppressWarnings("unchecked")
		@Override
		public MapListParcelable createFromParcel(Parcel source) {
			MapListParcelable mlp = new MapListParcelable();
			mlp.list = source.readArrayList(MapListParcelable.class.getClassLoader());
			return mlp;
		}

		@Override
		public MapListParcelable[] newArray(int size) {
			return new MapListParcelable[size];
		}
	};
}
