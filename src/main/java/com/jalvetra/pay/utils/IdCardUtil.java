/*
 * Validates and parses 15- or 18-character mainland ID numbers. isValidIdcard checks the length
 * and digits, the two-digit zone prefix against zoneNum, and the birth date, and for 18 characters
 * it also checks the weighted check character. parseDateStringFromIdCardNo and
 * parseSexFromIdCardNo read fixed positions without validating anything. Date checks go through
 * isValidDate, which is a strict SimpleDateFormat parse.
 */
package com.jalvetra.pay.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 用于解析 身份证信息，获取该身份证的：出生日期、性别、籍贯
 */

public final class IdCardUtil {
	/**
	 * The private constructor means the class is used only through its static members.
	 */
	private IdCardUtil() {
	}

	/** 男性标识. */
	public static final String GENDER_MAN = "1";

	/** 女性标识. */
	public static final String GENDER_WOMAN = "2";

	/** yyyy-MM-dd格式的日期校验已达到严格模式 2010-2-30会被识别为非法. */
	public static final String ISO_DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * 省、直辖市代码表： 11 : 北京 12 : 天津 13 : 河北 14 : 山西 15 : 内蒙古 21 : 辽宁 22 : 吉林 23 :
	 * 黑龙江 31 : 上海 32 : 江苏 33 : 浙江 34 : 安徽 35 : 福建 36 : 江西 37 : 山东 41 : 河南 42 : 湖北 43 :
	 * 湖南 44 : 广东 45 : 广西 46 : 海南 50 : 重庆 51 : 四川 52 : 贵州 53 : 云南 54 : 西藏 61 : 陕西 62 :
	 * 甘肃 63 : 青海 64 : 宁夏 65 : 新疆 71 : 台湾 81 : 香港 82 : 澳门 91 : 国外
	 */
	@SuppressWarnings("serial")
	private static final Map<Integer, String> zoneNum = new HashMap<Integer, String>(
			24) {
		{
			put(11, "北京");
			put(12, "天津");
			put(13, "河北");
			put(14, "山西");
			put(15, "内蒙古");

			put(21, "辽宁");
			put(22, "吉林");
			put(23, "黑龙江");

			put(31, "上海");
			put(32, "江苏");
			put(33, "浙江");
			put(34, "安徽");
			put(35, "福建");
			put(36, "江西");
			put(37, "山东");

			put(41, "河南");
			put(42, "湖北");
			put(43, "湖南");
			put(44, "广东");
			put(45, "广西");
			put(46, "海南");

			put(50, "重庆");
			put(51, "四川");
			put(52, "贵州");
			put(53, "云南");
			put(54, "西藏");

			put(61, "陕西");
			put(62, "甘肃");
			put(63, "青海");
			put(64, "宁夏");
			put(65, "新疆");

			put(71, "台湾");
			put(81, "香港");
			put(82, "澳门");
			put(91, "国外");
		}
	};

	/** 每位加权因子. */
	private static final int POWER_LIST[] = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2 };

	/** 第18位校检码. */
	private static final int[] PARITYBIT = { '1', '0', 'X', '9', '8', '7',
			'6', '5', '4', '3', '2' };

	/** 身份证验证. */
	public static boolean isValidIdcard(final String idCardNo) {
		// Rejects null and every length other than 15 or 18 before any substring below could go
		// out of range.
		if (null == idCardNo || !(idCardNo.length() == 15 || idCardNo.length() == 18)) {
			return false;
		}
		int power = 0; // 每位加权求和
		
		// Upper-casing lets a trailing lowercase x count as the check character.
		char[] cs = idCardNo.toUpperCase().toCharArray();
		// 校验位数
		for (int i = 0; i < cs.length; i++) {
			// A trailing X ends the loop before the digit test, but only as the 18th character, so
			// a 15-character number ending in X fails the digit check.
			if (i == cs.length - 1 && cs[i] == 'X' && cs.length == 18) {
				break;// 18位的最后一位可以 是X或x
			}
			if (cs[i] < 48 || cs[i] > 57) {
				return false;
			}
			// Adds digit times weight for every position but the last. For 18 characters these are
			// the 17 body digits against the 17 weights in POWER_LIST. For 15 characters only the
			// first 14 are summed, and that sum is never read.
			if (i < cs.length - 1) {
				power += (cs[i] - 48) * POWER_LIST[i];
				
			}
		}

		// 校验区位码
		if (!zoneNum.containsKey(Integer.valueOf(idCardNo.substring(0, 2)))) {
			return false;
		}
		// 校验年份
		String year = idCardNo.length() == 15 ? "19"
				+ idCardNo.substring(6, 8) : idCardNo.substring(6, 10);

		// A 15-character number holds a two-digit year that is read as 19xx, so 85 at positions
		// 6–7 gives 1985.
		final int iyear = Integer.parseInt(year);
		// The upper bound is the current year from the device calendar.
		if (iyear < 1900 || iyear > Calendar.getInstance().get(Calendar.YEAR)) {
			return false;// 1900年的PASS，超过今年的PASS
		}

		// 校验月份
		String month = idCardNo.length() == 15 ? idCardNo.substring(8, 10)
				: idCardNo.substring(10, 12);

		final int imonth = Integer.parseInt(month);
		if (imonth < 1 || imonth > 12) {
			return false;
		}

		// 校验天数
		String day = idCardNo.length() == 15 ? idCardNo.substring(10, 12)
				: idCardNo.substring(12, 14);

		final int iday = Integer.parseInt(day);
		// This is only a coarse range. Month lengths and leap years are left to validateDate, so
		// 1990-02-30 passes here and fails there.
		if (iday < 1 || iday > 31) {
			return false;
		}

		// 校验"日"（day）有效性
		if (!validateDate(iyear, imonth, iday)) {
			return false;
		}

		// 15-character numbers have no check character, so validation ends after the date.
		if (idCardNo.length() == 15) {
			return true;
		}

		// The weighted sum mod 11 indexes PARITYBIT, whose entries are char codes, so they compare
		// directly with the last char. For example, a remainder of 2 requires a final 'X'.
		if (cs[cs.length - 1] == PARITYBIT[power % 11]) {
			return true;// 校验"校验码"
		}
		return false;
	}		

	/** 根据身份编号获取日期 可能出现的格式如：yyyy-MM-dd等. */
	public static String parseDateStringFromIdCardNo(final String idcardNo) {
		// Returns "" for null or a wrong length. Otherwise it cuts out year, month and day without
		// checking digits, so the result may not be a real date; 15-character numbers get the 19
		// year prefix.
		String idDate = "";

		if (null == idcardNo || !(idcardNo.length() == 15 || idcardNo.length() == 18))
			return idDate;

		String year = idcardNo.length() == 15 ? "19"
				+ idcardNo.substring(6, 8) : idcardNo.substring(6, 10);

		String month = idcardNo.length() == 15 ? idcardNo.substring(8, 10)
				: idcardNo.substring(10, 12);

		String day = idcardNo.length() == 15 ? idcardNo.substring(10, 12)
				: idcardNo.substring(12, 14);

		final String dateStr = year + "-" + month + "-" + day;

		idDate = dateStr;

		return idDate;
	}
	
	/**
	 * 根据身份证号返回性别.
	 * 
	 * @param idCardNo
	 * @return 1：男性 2：女性 空字符：身份证格式不正确
	 */
	public static String parseSexFromIdCardNo(final String idCardNo) {
		String sex = "";

		if (null == idCardNo || !(idCardNo.length() == 15 || idCardNo.length() == 18))
			return sex;

		boolean isMale;
		if (idCardNo.length() == 15) {
			// The sex digit is the 15th character of a 15-character number and the 17th of an
			// 18-character one, and an odd digit means male.
			isMale = ("13579".indexOf(idCardNo.charAt(14)) != -1);
		} else {
			isMale = "13579".indexOf(idCardNo.charAt(16)) > -1;
		}

		sex = isMale ? GENDER_MAN : GENDER_WOMAN;

		return sex;
	}

	/** 校验年月日组成的日期是否合法. */
	private static boolean validateDate(final int year, final int month,
			final int day) {
		// Fields are joined without zero padding, e.g. 1990-2-3, which the yyyy-MM-dd parse still
		// accepts because the separators bound each number.
		return isValidDate(year + "-" + month + "-" + day, null);
	}

	/**
	 * 日期校验.
	 * 
	 * @param dateString
	 *            时间字符串
	 * @param pattern
	 *            格式定义
	 * @return true 合法的日期
	 */
	public static boolean isValidDate(final String dateString,
			final String pattern) {
		String dpattern = null == pattern ? ISO_DATE_PATTERN : pattern;
		SimpleDateFormat formatter = new SimpleDateFormat(dpattern);
		// With lenient parsing off, out-of-range fields such as 2010-2-30 are rejected instead of
		// rolling over into March.
		formatter.setLenient(false);
		try {
			Date date = formatter.parse(dateString);
			// Any exception thrown by the parse ends in the empty catch, and the method returns
			// false.
			return null == date ? false : true;
		} catch (Exception e) {
		}
		return false;
	}
}
