package solvimex.view;

import solvimex.Ulit.PinyinToolkit;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the userinfo table (property names equal the column names; id and appcode are not
 * kept). The letter-key search works on the pinyin syllables of the name, one per character: a
 * typed text matches when it can be split into non-empty prefixes of consecutive syllables,
 * starting at any syllable. "zs", "zhs", "zhangs" and "s" all match 张三 (zhang san).
 */
public class UserInfo {
	private String dept;
	private String name;
	private String telphone;
	private String pinyin;
	private String sortLetters;
	// 姓名每个字的拼音，按需计算
	private List<String> syllables;

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		this.syllables = null;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	/**
	 * 每个字拼音的首字母，即未输入时可按的字母（"张三" -> "zs"），不返回null
	 */
	public String getFirstA() {
		StringBuilder firsts = new StringBuilder();
		for (String s : getSyllables()) {
			firsts.append(s.charAt(0));
		}
		return firsts.toString();
	}

	/**
	 * Null when the typed letters do not match this name. Otherwise the letters that may be typed
	 * next: the first one, then "_" and the others ("张三" with "z" gives "h_s"); a match that
	 * nothing can extend gives "_".
	 */
	public String checkName(String typed) {
		List<String> syl = getSyllables();
		String text = typed.toLowerCase();
		// 匹配状态: {第几个字, 该字拼音已匹配的字母数}
		List<int[]> states = new ArrayList<int[]>();
		for (int i = 0; i < syl.size(); i++) {
			if (text.length() > 0 && syl.get(i).charAt(0) == text.charAt(0)) {
				states.add(new int[] { i, 1 });
			}
		}
		for (int k = 1; k < text.length() && !states.isEmpty(); k++) {
			char c = text.charAt(k);
			List<int[]> next = new ArrayList<int[]>();
			for (int[] st : states) {
				String s = syl.get(st[0]);
				if (st[1] < s.length() && s.charAt(st[1]) == c) {
					next.add(new int[] { st[0], st[1] + 1 });
				}
				if (st[0] + 1 < syl.size() && syl.get(st[0] + 1).charAt(0) == c) {
					next.add(new int[] { st[0] + 1, 1 });
				}
			}
			states = next;
		}
		if (states.isEmpty()) {
			return null;
		}
		StringBuilder letters = new StringBuilder();
		for (int[] st : states) {
			String s = syl.get(st[0]);
			if (st[1] < s.length()) {
				addLetter(letters, s.charAt(st[1]));
			}
			if (st[0] + 1 < syl.size()) {
				addLetter(letters, syl.get(st[0] + 1).charAt(0));
			}
		}
		if (letters.length() == 0) {
			return "_";
		}
		return letters.substring(0, 1)
				+ (letters.length() > 1 ? "_" + letters.substring(1) : "");
	}

	private static void addLetter(StringBuilder letters, char c) {
		if (letters.indexOf(String.valueOf(c)) == -1) {
			letters.append(c);
		}
	}

	private List<String> getSyllables() {
		if (syllables == null) {
			List<String> list = new ArrayList<String>();
			String n = name == null ? "" : name;
			for (int i = 0; i < n.length(); i++) {
				String c = n.substring(i, i + 1);
				if (c.trim().length() == 0) {
					continue;
				}
				try {
					list.add(PinyinToolkit.cn2Spell(c));
				} catch (Exception e) {
					list.add(c.toLowerCase());
				}
			}
			syllables = list;
		}
		return syllables;
	}
}
