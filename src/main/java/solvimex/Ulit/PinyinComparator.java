/*
 * Missing sortLetters or pinyin count as "", and strings compare by String.compareTo.
 */
package solvimex.Ulit;

import solvimex.view.UserInfo;

import java.util.Comparator;

/**
 * Orders contacts by sortLetters ("@" first, "#" last), then by pinyin.
 */
public class PinyinComparator implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo o1, UserInfo o2) {
		String s1 = o1.getSortLetters() == null ? "" : o1.getSortLetters();
		String s2 = o2.getSortLetters() == null ? "" : o2.getSortLetters();
		if (!s1.equals(s2)) {
			// "@" sorts before any other value and "#" after any other. The equal case is handled
			// above, so "@" against "#" gives -1.
			if (s1.equals("@") || s2.equals("#")) {
				return -1;
			} else if (s1.equals("#") || s2.equals("@")) {
				return 1;
			}
			return s1.compareTo(s2);
		}
		String p1 = o1.getPinyin() == null ? "" : o1.getPinyin();
		String p2 = o2.getPinyin() == null ? "" : o2.getPinyin();
		return p1.compareTo(p2);
	}
}
