package com.quarebex.jinmi.ui.view.pswLock;

import android.content.Context;

import com.quarebex.jinmi.context.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved gesture pattern: one digit per dot, 1 to 9 row by row (top row 1 2 3), in drawing
 * order, e.g. "1235789". It lives in the prefs file "lock" under "lock_key".
 */
public class LockPatternUtils {

	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();
		for (int i = 0; i < string.length(); i++) {
			int index = string.charAt(i) - '1';
			result.add(new LockPatternView.Cell(index / 3, index % 3));
		}
		return result;
	}

	public static String patternToString(List<LockPatternView.Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (LockPatternView.Cell cell : pattern) {
			sb.append((char) ('1' + cell.row * 3 + cell.column));
		}
		return sb.toString();
	}

	public static void saveLockPattern(Context context, List<LockPatternView.Cell> pattern) {
		context.getSharedPreferences(Constant.PSW_SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString(Constant.PSW_KEY, patternToString(pattern)).commit();
	}
}
