/*
 * Stateless static helpers for channel bitmasks, alarm-type labels, email and password checks, and
 * byte and string conversions. intArrayToMask packs channel numbers into an int mask, and
 * getUseFulChns reads them back from a 16-word (512-bit) mask in ascending order. checkDevPwd
 * relies on isChineseStr to reject certain characters, and the label lookup reads localized text
 * through the supplied Context.
 */
package com.velvara.nas_phone.util;

import android.content.Context;

import com.velvara.nas_phone.R;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtility {

	/**
	 * Clears every word of mask, then sets bit value%32 of word value/32 for each channel. For
	 * example, channel 37 sets bit 5 of mask[1]. Values are expected to be non-negative and below
	 * 32*mask.length, or the indexing throws. The same array that was passed in is returned.
	 */
	public static int[] intArrayToMask(int[] intArray,int[] mask) {
		int index;
		int word, bit;
		for(index = 0; index < mask.length; index ++) {
			mask[index]=0;
		}
		for(index = 0; index < intArray.length; index ++){
			word = intArray[index]/32;
			bit = intArray[index]%32;
			mask[word] |= (1<<bit);
		}
		return mask;
	}
	/**
	 * Scans words 0 to 15 and bits 0 to 31, so mask needs at least 16 entries. Each set bit yields
	 * channel 32*i+j, collected in ascending order. For example, mask[0]=5 and mask[1]=1 give {0,
	 * 2, 32}.
	 */
	public static int[] getUseFulChns(int[] mask) {
		int[] chns = new int[512];
		int n = 0;
		for(int i = 0; i < 16; i++){
			for(int j = 0; j < 32; j++){
				if(((1<<j)&mask[i]) != 0){
					chns[n] = 32*i + j;
					n++;
				}
			}
		}
		// The 512-slot buffer is trimmed to the n channels actually found.
		int[] chnRec = new int[n];
		System.arraycopy(chns, 0, chnRec, 0, n);
		return chnRec;
	}

	/**
	 * 获取报警类型（根据Event）对应的String描述
	 *
	 * @param strType
	 *            报警类型
	 * @return 报警类型String描述
	 */
	public static final String getAlarmStringByType(Context context,
													String strType) {
		// The fixed indices used below (1 to 7) assume the push_type array has at least eight
		// entries.
		String[] mPushTypes=	context.getResources().
				getStringArray(R.array.push_type);

		// Exact matches are tried first, in order, and then substring matches, so a type such as
		// "XSceneChange" still maps to the scene-change text. NoAnswerCall and CallNoAnswered
		// share index 4. Anything unmatched gets the PIR label. strType must not be null, since
		// equals is called on it.
		return strType.equals("AlarmLocal") ? mPushTypes[3]
				: strType.equals("VideoMotion") ? context.getString(R.string.push_type_vedio_motion)
				: strType.equals("VideoBlind") ? mPushTypes[1]
				: strType.equals("StorageNotExist") ? mPushTypes[5]
				: strType.equals("StorageLowSpace") ? mPushTypes[6]
				: strType.equals("StorageFailure") ? mPushTypes[7]
				: strType.equals("NoAnswerCall") ? mPushTypes[4]
				: strType.equals("CallNoAnswered") ? mPushTypes[4]
				: strType.equals("FaceDetection") ? mPushTypes[2]
				: strType.equals("PreventRemove") ? context.getString(R.string.push_type_prevent_remove)
				: strType.equals("ActiveInfrared") ? context.getString(R.string.push_type_active_infrared)
				: strType.equals("GasSensor") ? context.getString(R.string.push_type_gas_sensor)
				: strType.equals("SmokingSensor") ? context.getString(R.string.push_type_smoking_sensor)
				: strType.equals("UrgencyButton") ? context.getString(R.string.push_type_urgency_button)
				: strType.equals("DoorMagnetism") ? context.getString(R.string.push_type_door_magnetism)
				: strType.equals("Steal") ? context.getString(R.string.push_type_steal)
				: strType.equals("Perimeter") ? context.getString(R.string.push_type_perimeter)
				: strType.equals("DoorBell") ? context.getString(R.string.push_type_door_bell)
				: strType.equals("HeatImagingTemper") ? context.getString(R.string.push_type_temperature)
				: strType.equals("FireWarning") ? context.getString(R.string.push_type_firewaring)
				: strType.equals("VideoUnFocus") ? context.getString(R.string.push_type_unfocus_detection)
				: strType.equals("CrossLineDetection") ? context.getString(R.string.push_type_crossLine_detection)
				: strType.equals("CrossRegionDetection") ? context.getString(R.string.push_type_crossregion_detection)
				: strType.equals("LeftDetection") ? context.getString(R.string.push_type_left_detection)
				: strType.equals("TakenAwayDetection") ? context.getString(R.string.push_type_takenaway_detection)
				: strType.equals("SceneChange") ? context.getString(R.string.push_type_scenechange)
				: strType.equals("AudioAnomaly") ? context.getString(R.string.push_type_audio_detection)
				: strType.equals("BetweenRulesTemperDiffAlarm")
				? context.getString(R.string.push_type_difference_in_temperature)
				: strType.equals("HotSpotWarning") ? context.getString(R.string.push_type_hotspot_warning)
				: strType.equals("ColdSpotWarning") ? context.getString(R.string.push_type_coldspot_warning)
				: strType.equals("FaceOverHeating") ? context.getString(R.string.push_type_fever_warning)
				: strType.equals("RCEmergencyCall") ? context.getString(R.string.push_type_alarmbox_rcemergencycall)
				: strType.equals("WireLessDevLowPower")
				? context.getString(R.string.push_type_alarmbox_wireLessDevLowPower)
				: strType.equals("SensorAbnormal") ? context.getString(R.string.push_type_alarmbox_SensorAbnormal)
				: strType.equals("ModuleLost") ? context.getString(R.string.push_type_alarmbox_ModuleLost)
				: strType.equals("PartsSelfCheck") ? context.getString(R.string.push_type_alarm_parts_self_check)
				: strType.equals("UnderVoltage") ? context.getString(R.string.push_type_under_voltage)
				: strType.equals("OverVoltage") ? context.getString(R.string.push_type_over_voltage)
				: strType.contains("SceneChange") ? context.getString(R.string.push_type_scenechange)
				: strType.contains("LeHeadDetection") ? context.getString(R.string.push_type_lehead_detection)
				: strType.contains("AlarmNet") ? context.getString(R.string.push_type_net_alarm)
				: strType.contains("NetMonitorAbort") ? context.getString(R.string.push_type_pic_outline)
				: strType.contains("AlarmIPC") ? context.getString(R.string.push_type_pic_outside)
				: strType.contains("AlarmBoxAlarm") ? context.getString(R.string.push_type_alarm_box)
				: context.getString(R.string.remote_type_alarm_PIR);

	}

	public static boolean checkEmail(String str) {
		String EMAIL_REGEX = "^[a-z0-9A-Z][\\w\\._]*[a-z0-9A-Z]+@[a-z0-9A-Z-_]+\\.([A-Za-z]{2,4})";
		Pattern pattern = Pattern.compile(EMAIL_REGEX);
		Matcher mat = pattern.matcher(str);
		return mat.find();
	}

	public static final int PASSWORD_VALID_OK = 60000; // 密码正确

	public static final int PASSWORD_VALID_DIFFERENT = 60001; //密码不一致

	public static final int PASSWORD_VALID_SPECIAL = 60002; //不支持特殊字符

	public static final int PASSWORD_VALID_LENGTH = 60003; //复杂度

	/**
	 * The checks run in this order: a mismatch with confirmPwd, then forbidden characters, then
	 * complexity, and the first failing check decides the result. The counts are gathered first,
	 * but only the complexity step uses them.
	 */
	public static int checkDevPwd(String newPwd, String confirmPwd) {

		int strLength = newPwd.length();
		int lowerCaseNum = 0;// 记录小写字母个数
		int upperCaseNum = 0;// 记录大写字母个数
		int digitNum = 0;// 记录数字个数
		for (int i = 0; i < strLength; i++) {
			if (Character.isDigit(newPwd.charAt(i))) {
				digitNum++;
			} else if (Character.isLowerCase(newPwd.charAt(i))) {
				lowerCaseNum++;
			} else if (Character.isUpperCase(newPwd.charAt(i))) {
				upperCaseNum++;
			}
		}
		int characterNum = strLength - lowerCaseNum - upperCaseNum - digitNum;// 符号和空格
		if (!newPwd.equals(confirmPwd)) {
			return PASSWORD_VALID_DIFFERENT;
		} else if (newPwd.contains(" ") || newPwd.contains("'")
				|| newPwd.contains("\"") || newPwd.contains(";")
				|| newPwd.contains(":") || newPwd.contains("&")
				|| isChineseStr(newPwd)) {
			return PASSWORD_VALID_SPECIAL;
		} else {
			// Complexity fails when the password is shorter than 8 characters or all of one class.
			// For example, "abcdefgh" is all lowercase and returns PASSWORD_VALID_LENGTH, while
			// "abcdefg1" returns PASSWORD_VALID_OK.
			if (newPwd.length() < 8 || strLength == lowerCaseNum
					|| strLength == upperCaseNum || strLength == digitNum
					|| strLength == characterNum) {
				return PASSWORD_VALID_LENGTH;
			} else {

				return PASSWORD_VALID_OK;
			}
		}
	}

	/**
	 * 判断字符串是否含有中文
	 *
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static boolean isChineseStr(String str) throws PatternSyntaxException {
		// The pattern covers the CJK unified ideograph range plus a fixed set of individual
		// characters listed after it. Because find() is used, a single such character anywhere in
		// the string is enough to return true.
		Pattern p = Pattern
				.compile("[\\u4e00-\\u9fa5\u3002\uff1b\uff0c\uff1a\u201c\u201d\uff08\uff09\u3001\uff1f\u300a\u300b]");
		Matcher m = p.matcher(str);

		return m.find();
	}

	/**
	 *
	 *
	 * @param password
	 *            密码
	 * @return 密码强度（分数）
	 */
	public static int getPwdStrength(String password) {

		// Scores length, letters, digits, symbols and a variety bonus. For example, "Abcdef12!"
		// scores 25 for length, 20 for mixed-case letters, 20 for two digits, 10 for one symbol
		// and 5 for all four classes, which totals 80. The highest possible score is 95, and an
		// empty string scores 5.
		int strength = 0;// 强度
		int lowerCaseNum = 0;// 记录小写字母个数
		int upperCaseNum = 0;// 记录大写字母个数
		int digitNum = 0;// 记录数字个数
		for (int i = 0; i < password.length(); i++) {
			if (Character.isDigit(password.charAt(i))) {
				digitNum++;
			} else if (Character.isLowerCase(password.charAt(i))) {
				lowerCaseNum++;
			} else if (Character.isUpperCase(password.charAt(i))) {
				upperCaseNum++;
			}
		}
		int characterNum = password.length() - lowerCaseNum - upperCaseNum
				- digitNum;// 符号和空格
		// 分数规则——
		// 1.1. 密码长度：
		// 5分: 小于等于4 个字符
		// 10分: 5 到7 字符
		// 25分: 大于等于8 个字符
		if (password.length() <= 4) {
			strength += 5;
		} else if (password.length() <= 7) {
			strength += 10;
		} else if (password.length() >= 8) {
			strength += 25;
		}
		// 1.2. 字母:
		// 0分: 没有字母
		// +10分: 全都是小（大）写字母
		// +20分: 大小写混合字母
		if (lowerCaseNum != 0 || upperCaseNum != 0) {
			strength += 10;
			if (lowerCaseNum > 0 && upperCaseNum > 0) {
				strength += 10;
			}
		}
		// 1.3. 数字：
		// 0分: 没有数字
		// +10分: 1个数字
		// +20分: 大于1个数字
		if (digitNum == 1) {
			strength += 10;
		} else if (digitNum > 1) {
			strength += 20;
		}
		// 1.4. 符号(# $ @ ! ^ & *..):
		// 0分: 没有符号
		// +10分: 1个符号
		// +25分: 大于1 个符号
		if (characterNum == 1) {
			strength += 10;
		} else if (characterNum > 1) {
			strength += 25;
		}
		// 2. 奖励机制:
		// +5分: 小写字母、大写字母、数字、符号都同时存在 （每项必须都有）
		// +3分: 其中有3项存在
		// +2分: 其中有2项存在
		if (digitNum > 0 && lowerCaseNum > 0 && upperCaseNum > 0
				&& characterNum > 0) {
			strength += 5;
		} else {
			// Reached only when at least one of the four classes is missing. A password with three
			// classes earns 3, one with two earns 2, and one with a single class earns nothing;
			// for example, "abc" totals 15.
			boolean digitNumStateA = false;// 如果存在记为true，一下四位同理
			boolean lowerCaseNumStateB = false;
			boolean upperCaseNumStateC = false;
			boolean characterNumStateD = false;
			digitNumStateA = (digitNum > 0) ? true : false;
			lowerCaseNumStateB = lowerCaseNum > 0 ? true : false;
			upperCaseNumStateC = upperCaseNum > 0 ? true : false;
			characterNumStateD = characterNum > 0 ? true : false;
			if ((digitNumStateA && lowerCaseNumStateB && upperCaseNumStateC)
					|| (digitNumStateA && lowerCaseNumStateB && characterNumStateD)
					|| (digitNumStateA && upperCaseNumStateC && characterNumStateD)
					|| (lowerCaseNumStateB && upperCaseNumStateC && characterNumStateD)) {
				strength += 3;
			} else if ((digitNumStateA && lowerCaseNumStateB)
					|| (digitNumStateA && upperCaseNumStateC)
					|| (digitNumStateA && characterNumStateD)
					|| (lowerCaseNumStateB && upperCaseNumStateC)
					|| (lowerCaseNumStateB && characterNumStateD)
					|| (upperCaseNumStateC && characterNumStateD)) {
				strength += 2;
			}
		}

		return strength;
	}

	/**
	 * Decodes the bytes as UTF-8 and cuts the result at the first NUL character, as for a
	 * fixed-size, zero-padded buffer. For example, {0x61, 0x62, 0, 0x63} becomes "ab".
	 */
	public static String byteArray2String(byte[] byteArray) {
		String strContent = "";

		try {
			strContent = new String(byteArray, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int splitIndex = strContent.indexOf(0x00);
		if (splitIndex != -1) {
			strContent = strContent.substring(0, splitIndex);
		}

		return strContent;
	}

	/**
	 * Fills the array from index 7 down to 0 with successive low bits, so index 0 holds the most
	 * significant bit. For example, 5 gives {0,0,0,0,0,1,0,1}. Only the low bit is read at each of
	 * the eight steps, so the sign extension from shifting a negative byte never reaches the
	 * output.
	 */
	public static byte[] getByteArray(byte b) {
		byte[] array = new byte[8];
		for (int i = 7; i >= 0; i--) {
			array[i] = (byte) (b & 1);
			b = (byte) (b >> 1);
		}
		return array;

	}

	/**
	 * The string form of getByteArray, with the most significant bit first. For example, 5 gives
	 * "00000101" and -1 gives "11111111".
	 */
	public static String byteToBit(byte b) {
		return ""
				+ ((b >> 7) & 0x1) + ((b >> 6) & 0x1)
				+ ((b >> 5) & 0x1) + ((b >> 4) & 0x1)
				+ ((b >> 3) & 0x1) + ((b >> 2) & 0x1)
				+ ((b >> 1) & 0x1) + ((b >> 0) & 0x1);
	}

	/**
	 * <p>
	 * Checks if a CharSequence is empty ("") or null.
	 * </p>
	 *
	 * <pre>
	 * StringUtility.isEmpty(null)      = true
	 * StringUtility.isEmpty(&quot;&quot;)        = true
	 * StringUtility.isEmpty(&quot; &quot;)       = false
	 * StringUtility.isEmpty(&quot;bob&quot;)     = false
	 * StringUtility.isEmpty(&quot;  bob  &quot;) = false
	 * </pre>
	 *
	 * @param cs
	 *            the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is empty or null
	 */
	public static boolean isEmpty(final CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * <p>
	 * Checks if a CharSequence is not empty ("") and not null.
	 * </p>
	 *
	 * <pre>
	 * StringUtility.isNotEmpty(null)      = false
	 * StringUtility.isNotEmpty(&quot;&quot;)        = false
	 * StringUtility.isNotEmpty(&quot; &quot;)       = true
	 * StringUtility.isNotEmpty(&quot;bob&quot;)     = true
	 * StringUtility.isNotEmpty(&quot;  bob  &quot;) = true
	 * </pre>
	 *
	 * @param cs
	 *            the CharSequence to check, may be null
	 * @return {@code true} if the CharSequence is not empty and not null
	 */
	public static boolean isNotEmpty(final CharSequence cs) {
		return !isEmpty(cs);
	}

	/**
	 * Gives the same result as isNotEmpty, but accepts only a String.
	 */
	public static boolean isNotEmptyString(final String str) {
		return str != null && str.length() > 0;
	}
}
