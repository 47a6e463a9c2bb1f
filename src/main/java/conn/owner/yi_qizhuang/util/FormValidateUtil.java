/*
 * Validates login and registration input and maps each result code to a message. Each validator
 * runs its checks in a fixed order and returns the first failing code, or STATE_CODE_OK (0) when
 * all pass. The account check relies on isPhone, and getDesc turns any returned code into its
 * message.
 */
package conn.owner.yi_qizhuang.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormValidateUtil {

	/**
	 * Indexed by the state codes below, so entry i must describe the constant whose value is i (0
	 * to 8); adding a code means appending its message here at the matching position.
	 */
	public static final String[] STATE_STRINGS = new String[] { "数据正确",
			"账号不能为空", "账号格式不正确", "密码不能为空", "密码格式不正确", "验证码不能为空", "验证码格式不正确", "昵称不能为空",
			"昵称格式不正确", };
	public static final int STATE_CODE_OK = 0;
	public static final int STATE_CODE_ACCOUNT_EMPTY = 1;
	public static final int STATE_CODE_ACCOUNT_INVALIDE = 2;
	public static final int STATE_CODE_PASSWORD_EMPTY = 3;
	public static final int STATE_CODE_PASSWORD_INVALIDE = 4;
	public static final int STATE_CODE_CODE_EMPTY = 5;
	public static final int STATE_CODE_CODE_INVALIDE = 6;
	public static final int STATE_CODE_NICKNAME_EMPTY = 7;
	public static final int STATE_CODE_NICKNAME_INVALIDE = 8;

	/**
	 * Out-of-range codes such as -1 or 9 fall through to an empty string rather than throwing.
	 */
	public static String getDesc(int code) {
		if (code >= 0 && code <= STATE_STRINGS.length - 1)
			return STATE_STRINGS[code];
		return "";
	}

	/**
	 * Checks run in a fixed order and only the first failure is returned, so an empty password is
	 * reported before a malformed account. Returns 0 (STATE_CODE_OK) when every check passes. A
	 * well-formed password is 6 to 16 characters without spaces, a code is digits only and a
	 * nickname is more than spaces.
	 */
	public static int validateLoginData(String account, String password) {
		int result = STATE_CODE_OK;
		if (TextUtils.isEmpty(account))
			result = STATE_CODE_ACCOUNT_EMPTY;
		else if (TextUtils.isEmpty(password)) {
			result = STATE_CODE_PASSWORD_EMPTY;
		} else if (!isPhone(account)) {
			result = STATE_CODE_ACCOUNT_INVALIDE;
		} else if (!password.matches("\\S{6,16}")) {
			result = STATE_CODE_PASSWORD_INVALIDE;
		}
		return result;
	}

	/**
	 * The first four checks match validateLoginData, and the code and nickname checks run only
	 * after them. A nickname of "   " passes the empty check and then trims to "", giving 8 rather
	 * than 7.
	 */
	public static int validateRegisterData(String account, String password,
			String verificationcode, String nickName) {
		int result = STATE_CODE_OK;
		if (TextUtils.isEmpty(account))
			result = STATE_CODE_ACCOUNT_EMPTY;
		else if (TextUtils.isEmpty(password)) {
			result = STATE_CODE_PASSWORD_EMPTY;
		} else if (!isPhone(account)) {
			result = STATE_CODE_ACCOUNT_INVALIDE;
		} else if (!password.matches("\\S{6,16}")) {
			result = STATE_CODE_PASSWORD_INVALIDE;
		} else if (TextUtils.isEmpty(verificationcode)) {
			result = STATE_CODE_CODE_EMPTY;
		} else if (!verificationcode.matches("\\d+")) {
			result = STATE_CODE_CODE_INVALIDE;
		} else if (TextUtils.isEmpty(nickName)) {
			result = STATE_CODE_NICKNAME_EMPTY;
		} else if (TextUtils.isEmpty(nickName.trim())) {
			result = STATE_CODE_NICKNAME_INVALIDE;
		}
		return result;
	}

	/**
	 * Accepts exactly 11 digits starting with 13, 15, 17 or 18. In 15x the class excludes
	 * non-digits and 4, so "15412345678" fails and "15912345678" passes. The pattern is compiled
	 * again on every call.
	 */
	public static boolean isPhone(CharSequence inputText) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(inputText);
		return m.matches();
	}
}
