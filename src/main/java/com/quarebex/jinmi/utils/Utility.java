/*
 * Static helpers for display formatting (money, countdowns, sale-time labels, masked numbers,
 * image URLs), dp-to-px conversion, storing a login answer, and lookups of banks, provinces and
 * cities. Each bank lookup parses the bank_list JSON kept in preferences. Each province or city
 * lookup reads and parses assets/province_city.json again through getProvinceList, because nothing
 * is cached. The public lookups return "" or an empty list, never null, when nothing matches.
 */
package com.quarebex.jinmi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.model.Bank;
import com.quarebex.jinmi.model.City;
import com.quarebex.jinmi.model.Province;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 通用工具类
 */
public class Utility {

	/** 省市数据文件（assets） */
	private static final String AREA_FILE = "province_city.json";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 金额显示：千分位，两位小数，如 12,345.60；空值显示 0.00
	 */
	public static String formatMoney(String money) {
		if (isEmpty(money)) {
			return "0.00";
		}
		try {
			// Locale.CHINA symbols fix '.' as the decimal point and ',' as the grouping mark
			// whatever the device locale. BigDecimal keeps the exact decimal, so HALF_UP rounds as
			// written: "12345.605" becomes 12,345.61.
			DecimalFormat format = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.CHINA));
			format.setRoundingMode(RoundingMode.HALF_UP);
			return format.format(new BigDecimal(money.trim()));
		} catch (NumberFormatException e) {
			// Text that is not a number, such as "abc", is shown unchanged instead of failing.
			return money;
		}
	}

	/** 网络是否连接 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 距开售的倒计时，如 05小时03分20秒（单位在第2-3、6位和末位，供高亮）
	 */
	public static String formatBidRemainTime2(int serverTime, int tenderBegin) {
		// A start that has already passed is clamped to 00小时00分00秒. 18200 s gives 5 h, 3 min, 20
		// s. Hours are not capped at 24, so 100000 s gives 27小时46分40秒.
		int remain = Math.max(tenderBegin - serverTime, 0);
		return String.format(Locale.CHINA, "%02d小时%02d分%02d秒", remain / 3600, remain % 3600 / 60, remain % 60);
	}

	/**
	 * 开售时间标签：今天10:00开售、明天10:00开售、06月01日10:00开售；无法解析时原样返回
	 */
	public static String getMessageTime(String beginTime) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(beginTime);
		} catch (ParseException e) {
			return beginTime;
		}
		// Days are compared as yyyyMMdd strings, so only the calendar day counts, not the time.
		// Tomorrow is found by adding one day in Calendar, which rolls over the ends of months and
		// years.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		String day = dayFormat.format(date);
		Calendar calendar = Calendar.getInstance();
		String today = dayFormat.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = dayFormat.format(calendar.getTime());
		String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (day.equals(today)) {
			return "今天" + time + "开售";
		} else if (day.equals(tomorrow)) {
			return "明天" + time + "开售";
		}
		// Any other day, past or future, is shown as month and day without the year.
		return new SimpleDateFormat("MM月dd日HH:mm", Locale.CHINA).format(date) + "开售";
	}

	/**
	 * 图片地址：相对路径接在 public_url 之后，完整地址原样返回
	 */
	public static String getImageUrl(Context context, String path) {
		if (isEmpty(path) || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		// A "/" is inserted only when the path lacks one: "img/a.png" becomes public_url +
		// "/img/a.png". If public_url is not stored, the result starts with the path alone.
		return AndroidUtils.getStringByKey(context, "public_url") + (path.startsWith("/") ? "" : "/") + path;
	}

	/** 手机号中间四位打星：138****5678 */
	public static String replaceNum(String phone) {
		// Each run of 11 digits has its middle four replaced. A string with no 11 digits in a row
		// comes back unchanged.
		return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}

	/** 账号只留前三位和后四位，其余打星 */
	public static String replaceNum2(String account) {
		// Up to 7 characters are returned unmasked, since there is nothing between the first three
		// and the last four. A 16-character account gets 9 stars.
		if (account.length() <= 7) {
			return account;
		}
		StringBuilder sb = new StringBuilder(account.substring(0, 3));
		for (int i = 3; i < account.length() - 4; i++) {
			sb.append('*');
		}
		return sb.append(account.substring(account.length() - 4)).toString();
	}

	/**
	 * 保存 /user/auth 返回的登录信息
	 */
	public static void saveLoginInfo(Context context, JSONObject response) {
		// optString stores "" for a missing key. loginState is set last, after the other values
		// have been written.
		AndroidUtils.saveStringByKey(context, "session_key", response.optString("session_key"));
		AndroidUtils.saveStringByKey(context, "auto_pwd", response.optString("auto_pwd"));
		JSONObject data = response.optJSONObject("data");
		AndroidUtils.saveStringByKey(context, "uid", data.optString("uid"));
		AndroidUtils.saveStringByKey(context, "uname", data.optString("uname"));
		AndroidUtils.saveBooleanByKey(context, "loginState", true);
	}

	/** 解析银行列表（MybankAct保存的bank_list） */
	public static List<Bank> getBankListFromString(String json) {
		if (isEmpty(json)) {
			return new ArrayList<Bank>();
		}
		return JSON.parseArray(json, Bank.class);
	}

	public static String getBankNameById(Context context, String bankId) {
		// This is a linear scan in which the first match wins. The result is "" when there is no
		// match or when bank_list was never stored, because that gives an empty list.
		for (Bank bank : getBankListFromString(AndroidUtils.getStringByKey(context, "bank_list"))) {
			if (bank.getId().equals(bankId)) {
				return bank.getName();
			}
		}
		return "";
	}

	public static String getBankIdByName(Context context, String bankName) {
		for (Bank bank : getBankListFromString(AndroidUtils.getStringByKey(context, "bank_list"))) {
			if (bank.getName().equals(bankName)) {
				return bank.getId();
			}
		}
		return "";
	}

	/** 全部省份（含城市），读自 assets/province_city.json */
	public static List<Province> getProvinceList(Context context) {
		try {
			// The whole asset is read into memory and decoded as UTF-8 before parsing. A read
			// failure is logged and gives an empty list.
			InputStream in = context.getAssets().open(AREA_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			return JSON.parseArray(out.toString("UTF-8"), Province.class);
		} catch (IOException e) {
			Logs.e("Utility", "读取省市数据失败：" + e.toString());
			return new ArrayList<Province>();
		}
	}

	private static Province getProvinceById(Context context, String provinceId) {
		for (Province province : getProvinceList(context)) {
			if (province.getId().equals(provinceId)) {
				return province;
			}
		}
		return null;
	}

	public static List<City> getCityListByProvinceId(Context context, String provinceId) {
		Province province = getProvinceById(context, provinceId);
		// An unknown province id gives an empty list rather than null.
		return province == null ? new ArrayList<City>() : province.getCityList();
	}

	public static String getProvinceNameById(Context context, String provinceId) {
		Province province = getProvinceById(context, provinceId);
		return province == null ? "" : province.getName();
	}

	public static String getCityNameById(Context context, String provinceId, String cityId) {
		for (City city : getCityListByProvinceId(context, provinceId)) {
			if (city.getId().equals(cityId)) {
				return city.getName();
			}
		}
		return "";
	}
}
