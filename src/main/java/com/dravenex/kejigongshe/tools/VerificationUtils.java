/*
 * Static input checks: a regex test for mobile numbers and an empty-field test that flags the
 * field with a red hint.
 */
package com.dravenex.kejigongshe.tools;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.EditText;

public class VerificationUtils {
	//校验手机号码合法性
		public static boolean isMobileNO(String mobiles) {

			String telRegex = "[1][3578]\\d{9}";// "[1]"代表第1位为数字1，"[3578]"代表第二位可以为3、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
			// The empty check also covers null; matches needs the whole string, so exactly 11
			// digits pass.
			return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
		}
		
		// 输入为空时以红色提示文字显示 hint
		public static boolean isNull(EditText edit, String hint) {
			boolean isTure = false;
			// Whitespace-only input counts as empty because of trim.
			if (edit.getText().toString().trim().length() > 0) {
				isTure = false;
			} else {
				edit.setHint(hint);
				edit.setHintTextColor(Color.RED);
				isTure =true;
			}
			return isTure;
		}
}
