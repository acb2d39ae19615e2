/*
 * Builds coloured text in two styles: the getSpannableStringBuilder overloads attach
 * ForegroundColorSpan ranges directly, and the getSpanned overloads wrap substrings in font tags
 * and parse the result with Html.fromHtml. Colours are matched to strings by array index, and a
 * string with no colour at its index is never coloured.
 */
package com.cms.common;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

public class StringDesignUtil {

	/**
	 * 获得根据str\fontColor\fontStart\fontEnd的SpannableStringBuilder
	 * @param str							目前需要的字符串
	 * @param color							显示的字体颜色
	 * @param start							从str的起始位置
	 * @param end							从str的终点位置
	 * @return								需要的SpannableStringBuilder
	 */
	public static SpannableStringBuilder getSpannableStringBuilder(String str, int color, int start, int end){
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
		// An out-of-range or empty range leaves the text uncoloured instead of throwing; for
		// example, "Total 12" with start 6 and end 8 colours only "12", while end 9 would colour
		// nothing.
		if (start >= 0 && end > start && end <= str.length()) {
			stringBuilder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return stringBuilder;
	}

	/**
	 * 获得根据str\[strs]\[fontColors]的SpannableStringBuilder
	 * @param str							目前需要的字符串
	 * @param strs							需要变色字符串的集合
	 * @param fontColors					显示的字体颜色集合，和strs集合对应
	 * @return								需要的SpannableStringBuilder
	 */
	public static SpannableStringBuilder getSpannableStringBuilder(String str, String[] strs, int[] fontColors){
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(str);
		if (strs != null) {
			for (int i=0; i<strs.length; i++) {
				String temp = strs[i];
				// Null or empty entries and entries absent from str are skipped, and so is any
				// entry whose index has no colour, for example the third entry when only two
				// colours are given.
				if (!TextUtils.isEmpty(temp) && str.contains(temp)) {
					if (fontColors == null || fontColors.length <= i) {
						continue;
					}
					// indexOf finds only the first occurrence, so for "a-b-a" with entry "a" only
					// position 0 to 1 is coloured.
					int index = str.indexOf(temp);
					int start = index;
					int end = start + temp.length();
					if (end > start && end <= str.length()) {
						stringBuilder.setSpan(new ForegroundColorSpan(fontColors[i]), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return stringBuilder;
	}

	/**
	 * 获得根据[str]\[fontColors]的SpannableStringBuilder
	 * @param strs							需要字符串的集合
	 * @param fontColors					显示的字体颜色集合，和strs集合对应
	 * @return								需要的SpannableStringBuilder
	 */
	@SuppressWarnings("UnusedReturnValue")
	public static SpannableStringBuilder getSpannableStringBuilder(String[] strs, int[] fontColors){
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
		if (strs != null) {
			for (int i=0; i<strs.length; i++) {
				String temp = strs[i];
				// Each piece is coloured over exactly the range it was just appended to; for
				// example, {"Price: ", "9"} with one colour gives "Price: 9" with only the first
				// seven characters coloured, and pieces without a colour are still appended.
				int start = stringBuilder.length();
				stringBuilder.append(temp);
				if (fontColors != null && fontColors.length > i) {
                    stringBuilder.setSpan(new ForegroundColorSpan(fontColors[i]), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		return stringBuilder;
	}

	/**
	 * 获得根据str\subStr\fontColor的Spanned
	 * @param str							目前需要的字符串
	 * @param subStr						需要变色字符串
	 * @param fontColor						显示的字体颜色
	 * @return								需要的Spanned
	 */
	@SuppressWarnings({"UnusedReturnValue", "deprecation"})
	public static Spanned getSpanned(String str, String subStr, String fontColor){
		// String.replace changes every occurrence of subStr, unlike the span overloads, and
		// fontColor goes into the tag as given, for example "#FF0000". The whole string is then
		// parsed as HTML, so markup already in str is interpreted too.
		str = str.replace(subStr, "<font color=" + fontColor + ">" + subStr + "</font>");
		return Html.fromHtml(str);
	}

	/**
	 * 获得根据str\[subStrs]\[fontColors]的Spanned
	 * @param str							目前需要的字符串
	 * @param subStrs						需要变色字符串的集合
	 * @param fontColors					显示的字体颜色集合，和strs集合对应
	 * @return								需要的Spanned
	 */
	@SuppressWarnings({"UnusedReturnValue", "deprecation"})
	public static Spanned getSpanned(String str, String[] subStrs, String[] fontColors){
		if (subStrs != null && fontColors != null) {
			for (int i=0; i<subStrs.length; i++) {
				String temp = subStrs[i];
				if (fontColors.length <= i) {
					continue;
				}
				// Replacements run in array order on text that already carries tags from earlier
				// entries; entries with no matching colour are left untagged.
				str = str.replace(temp, "<font color=" + fontColors[i] + ">" + temp + "</font>");
			}
		}
		return Html.fromHtml(str);
	}

	/**
	 * 获得根据[str]\[fontColors]的Spanned
	 * @param subStrs						需要变色字符串的集合
	 * @param fontColors					显示的字体颜色集合，和strs集合对应
	 * @return								需要的Spanned
	 */
	@SuppressWarnings({"UnusedReturnValue", "deprecation"})
	public static Spanned getSpanned(String[] subStrs, String[] fontColors){
		// Unlike the span overload, entries without a colour are left out of the text entirely,
		// and a null colour array gives an empty result.
		StringBuilder str = new StringBuilder();
		if (subStrs != null && fontColors != null) {
			for (int i=0; i<subStrs.length; i++) {
				String temp = subStrs[i];
				if (fontColors.length <= i) {
					continue;
				}
				str.append("<font color=").append(fontColors[i]).append(">").append(temp).append("</font>");
			}
		}
		return Html.fromHtml(str.toString());
	}

}
