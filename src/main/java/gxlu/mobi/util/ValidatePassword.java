/*
 * Checks a password against four rules in a fixed order and reports the first rule it breaks.
 * getValidatePasswordResult runs the regex check first, then three scans over sliding windows of
 * the password. It packs a pass flag and a message into a new ValidatePassword, whose two fields
 * only carry that result.
 */
package gxlu.mobi.util;

/*
 * 正则表达式方法验证密码（密码为8-18位且必须同时含有数字、字母和特殊字符，并检查连续、重复及键盘纵排上的连续字符）
 */
public class ValidatePassword {
	private boolean bValidate;
	private String sValidate;

	public boolean isbValidate() {
		return bValidate;
	}

	public void setbValidate(boolean bValidate) {
		this.bValidate = bValidate;
	}

	public String getsValidate() {
		return sValidate;
	}

	public void setsValidate(String sValidate) {
		this.sValidate = sValidate;
	}

	/*
	 * 密码验证规则结果初始化
	 * 输入的密码必须是“数字+字母（区分大小写）+特殊字符
	 * 输入的密码不能含有连续性的4个字符
	 * 输入的密码连续3个字符内不能有重复的数字或字母
	 * 输入的密码不能含有键盘纵排上的连续的三个或四个字符
	 */
	public ValidatePassword getValidatePasswordResult(String strPwd) {
		// The result lives in a new object, so the receiver's fields are untouched. Only the first
		// failing rule sets the message, and because the regex runs first, the later scans only
		// see passwords of 8 to 18 characters.
		ValidatePassword validate = new ValidatePassword();

		// 验证密码规则的正则表达式的验证结果（长度8-18位，必含数字、字母和特殊字符）
		if (this.ValidatePwdInRegex(strPwd) == false) {
			// 密码规则验证不符合，返回相应的提示信息
			validate.setsValidate("输入的密码必须是“数字+字母（区分大小写）+特殊字符长度不得低于8位");
			validate.setbValidate(false);
		} else if (this.validatePasswordIsOrdered(strPwd) == true) {
			// 密码验证不符合，返回相应的提示信息
			validate.setsValidate("输入的密码不能有连续的4个数字或字母");
			validate.setbValidate(false);
		} else if (this.validatePasswordIsRepeat(strPwd) == true) {
			// 密码验证不符合，返回相应的提示信息
			validate.setsValidate("输入的密码连续3个字符内不能有重复的数字或字母");
			validate.setbValidate(false);
		} else if (this.validatePasswordIsOrderedVertical(strPwd) == true) {
			// 密码验证不符合，返回相应的提示信息
			validate.setsValidate("输入的密码不能含有键盘纵排上的连续的三个或四个字符");
			validate.setbValidate(false);
		} else {
			// 密码验证结果，返回正确的提示信息
			validate.setsValidate("[OK]");
			validate.setbValidate(true);
		}
		return validate;
	}

	/*
	 * 参数：strPwd 密码输入串 功能：密码验证程序 返回： Boolean
	 * 返回值说明：1、true---密码验证通过，2、false---密码验证未通过
	 */
	// 密码验证方法1：验证密码是否符合设置的严格正则表达式规则（8-18位，必含数字、字母和特殊字符）
	private boolean ValidatePwdInRegex(String strPwd) {
		// The lookaheads need at least one letter, one digit and one listed symbol. matches()
		// covers the whole string, so the length must be 8 to 18: "abc123!x" passes and "abc12345"
		// fails.
		String regex = "^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[~!@#$%^&*()_+`\\-={}:\";'<>?,.\\/]).{8,18}";
		return strPwd.matches(regex);
	}

	/*
	 * 参数：strPwd 密码输入串 功能：密码验证程序 返回： Boolean 返回值说明：1、true---密码验证不通过，2、false---密码验证通过
	 */
	// 密码验证方法2：验证密码是否有连续的4个数字或字母
	private boolean validatePasswordIsOrdered(String strPwd) {
		boolean flag = false;
		// Slides a 4-character window and fails the password if any window occurs in S_KEY, such
		// as "5678" or "wert". Inputs under 4 characters never enter the loop and pass.
		for (int i = 0; i < strPwd.length() - 3; i++) {
			String aString = strPwd.substring(i, i + 4);
			flag = S_KEY.contains(aString);
			if (flag == true) {
				break;
			}
		}
		return flag;
	}

	// 密码验证方法2.1：验证密码连续3个字符内是否有重复的字符
	private boolean validatePasswordIsRepeat(String strPwd) {
		boolean flag = false;
		for (int i = 0; i < strPwd.length() - 2; i++) {
			String aString = strPwd.substring(i, i + 3);
			// flag==true:表示连续三个字符内有重复
			flag = aString.matches("^.*?(.).*?\\1.*?$");
			if (flag == true) {
				System.out.println(aString + " : 有重复");
				break;
			}
		}
		return flag;
	}

	/*
	 * 参数：strPwd 密码输入串 功能：密码验证程序 返回： Boolean 返回值说明：1、true---密码验证不通过，2、false---密码验证通过
	 */
	// 密码验证方法3：验证密码是否含有键盘纵排上的连续的三个或四个字符
	private boolean validatePasswordIsOrderedVertical(String strPwd) {
		boolean flag = false;
		for (int i = 0; i < strPwd.length() - 3; i++) {
			String aString = strPwd.substring(i, i + 4);
			for (int j = 0; j < S_KEY_ARR.length; j++) {
				if (aString.equals("3edc")) {
					System.out.println(aString);
				}
				// contains() lets a 3-character entry such as "edc" match inside the 4-character
				// window, so "xedc" is rejected.
				flag = aString.contains(S_KEY_ARR[j]);
				if (flag == true) {
					System.out.println(S_KEY_ARR[j] + " 不符合密码规范！");
					break;
				}
			}
			if (flag == true) {
				break;
			}
		}
		return flag;
	}

	// 验证密码时，需验证是否含有连续的4个数字或字母
	private static final String S_KEY = "01234567899876543210QWERTYUIOPPOIUYTREWQqwertyuioppoiuytrewqASDFGHJKLLKJHGFDSAasdfghjkllkjhgfdsaZXCVBNMMNBVCXZzxcvbnmmnbvcxzABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	// 验证密码时，是否含有键盘纵排上的连续的三个或四个字符
	private static final String[] S_KEY_ARR = new String[] { "1QAZ", "1QA",
			"QAZ", "2WSX", "2WS", "WSX", "3EDC", "3ED", "EDC", "4RFV", "4RF",
			"RFV", "5TGB", "5TG", "TGB", "6YHN", "6YH", "YHN", "7UJM", "7UJ",
			"UJM", "1qaz", "1qa", "qaz", "2wsx", "2ws", "wsx", "3edc", "3ed",
			"edc", "4rfv", "4rf", "rfv", "5tgb", "5tg", "tgb", "6yhn", "6yh",
			"yhn", "7ujm", "7uj", "ujm", "3wa", "3WA", "4ESZ", "4ES", "ESZ",
			"5RDX", "5RD", "RDX", "6TFC", "6TF", "TFC", "7YGV", "7YG", "YGV",
			"8UHB", "UHB", "8UH", "9IJN", "9IJ", "IJN", "0OKM", "0OK", "OKM",
			"-PL,", "-PL", "PL,", "4esz", "4es", "esz", "5rdx", "rdx", "5rd",
			"6tfc", "tfc", "6tf", "7ygv", "7yg", "ygv", "8uhb", "uhb", "8uh",
			"9ijn", "ijn", "9ij", "0okm", "0ok", "okm", "-pl,", "-pl", "pl," };
}
