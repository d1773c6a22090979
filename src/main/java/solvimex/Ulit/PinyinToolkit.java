/*
 * cn2Spell builds one output string, one character at a time, using a single lowercase, toneless,
 * "v"-for-ü format; a null argument throws NullPointerException.
 */
package solvimex.Ulit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese text to pinyin (pinyin4j).
 */
public class PinyinToolkit {

	/**
	 * 汉字转全拼（小写、无声调，ü 写作 v），多音字取第一个读音；其他字符转小写保留。例: "张三" -> "zhangsan"
	 */
	public static String cn2Spell(String chinese)
			throws BadHanyuPinyinOutputFormatCombination {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder spell = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			// Characters up to 128 skip the lookup. When pinyin4j returns no reading (null or
			// empty), the character itself is kept, lowercased.
			String[] pinyins = c > 128 ? PinyinHelper.toHanyuPinyinStringArray(c, format) : null;
			if (pinyins != null && pinyins.length > 0) {
				spell.append(pinyins[0]);
			} else {
				spell.append(Character.toLowerCase(c));
			}
		}
		return spell.toString();
	}
}
