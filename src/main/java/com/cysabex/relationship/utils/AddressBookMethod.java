/*
 * Turns Chinese names into pinyin with pinyin4j, either spelled in full or cut to an upper-case
 * initial, and uses the initials to build the sorted A–Z index of a friend or group list. It also
 * works out the pixel height of each row in the letter index from the screen height. All methods
 * are static and keep no state.
 */
package com.cysabex.relationship.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DisplayUtils;
import com.cysabex.relationship.bean.AddressBookNewBean;
import com.cysabex.relationship.bean.GroupInfoBean;
import com.cysabex.relationship.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class AddressBookMethod {

	/**
	 * 汉字转成拼音
	 */
	public static String converterToSpell(String name) {
		String pinyinName = "";
		char[] nameChar = name.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			// Characters up to 128 are copied unchanged; above that, the first reading pinyin4j
			// returns is used, so "李a" becomes "lia".
			if (nameChar[i] > 128) {
				try {
					// A character with no pinyin, such as an accented letter, is kept as it is.
					String[] converted = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
					pinyinName += converted != null ? converted[0] : String.valueOf(nameChar[i]);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		return pinyinName;
	}

	/**
	 * 汉字转成拼音的第一个字母
	 */
	public static String converterToFirstSpell(String name) {
		String pinyinName = "";
		char[] nameChar = name.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < nameChar.length; i++) {
			if (nameChar[i] > 128) {
				try {
					String[] converted = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
					// A character above 128 with no pinyin is skipped here, unlike in
					// converterToSpell; only an exception makes the raw character get appended.
					if (converted != null && converted.length > 0) {
						pinyinName = pinyinName + converted[0].charAt(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					pinyinName+=nameChar[i];
				}
			} else {
				pinyinName += nameChar[i];
			}
		}
		// Cuts the result to one upper-cased letter, e.g. "张三" gives "zs" and then "Z", and "张"
		// gives "Z". An empty result is returned unchanged.
		if (pinyinName.length() > 0) {
			pinyinName = pinyinName.substring(0, 1).toUpperCase(Locale.ROOT);
		}
		return pinyinName;
	}

	/**
	 * 返回正序按A-Z排列的字母表
	 */
	public static List<String> stringSort(AddressBookNewBean bean, int type) {
		String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		List<String> key = new ArrayList<String>();
		String groupContent ;
		// type 1 takes initials of friend user names, type 2 of group names, and any other type
		// yields an empty list.
		if (type == 1) {
			for (int i = 0; i < bean.getFriendChildContent().size(); i++) {
				groupContent = converterToFirstSpell(bean.getFriendChildContent().get(i).getUserName());

				// Duplicate initials are kept once, e.g. "张三" and "赵六" both give "Z".
				if (!key.contains(groupContent)) {
					key.add(groupContent);
				}
			}
		} else if (type == 2) {
			for (int i = 0; i < bean.getFlockChildContent().size(); i++) {
				groupContent = converterToFirstSpell(bean.getFlockChildContent().get(i).getGroupName());
				if (!key.contains(groupContent)) {
					key.add(groupContent);
				}
			}
		}


		String[] arr = new String[key.size()];
		for (int i = 0; i < key.size(); i++) {
			arr[i] = key.get(i);
		}
		// Sorting in String order puts the keys in A–Z order before filtering, e.g. "L", "Z", "A"
		// becomes "A", "L", "Z".
		Arrays.sort(arr);
		key.clear();
		for (int i = 0; i < arr.length; i++) {
			// Keys not found in the alphabet string, such as "1" from a name starting with a
			// digit, are dropped from the index.
			if (str.contains(arr[i])) {
				key.add(arr[i]);
			}
		}
		return key;
	}

	public static int getZiMuHeight(Context context){
		WindowManager manager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		int screenHeight=outMetrics.heightPixels;
		int seachViewHeight=DisplayUtils.dp2px(context, 45);
		int bottomHeight=DisplayUtils.dp2px(context, 56);
		// Height left after the status bar, the 45dp search view and the 56dp bottom bar is split
		// into 27 rows by integer division; e.g. with 72, 135 and 168 pixels taken from 1920, 1545
		// remains and each row gets 57.
		int textHeight=screenHeight-CommonUtils.getStatusBarHeight(context)-seachViewHeight-bottomHeight;
		return textHeight/27;
	}
}
