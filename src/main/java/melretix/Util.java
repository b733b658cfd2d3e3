package melretix;

import java.util.Date;

/**
 * 工具类
 */
public class Util {

	/**
	 * 将字符串转换为int
	 * 
	 * @param str
	 *            需要转换的值
	 * @return 转换成功的值，为null或不是数字时返回0
	 */
	public static int strToInt(String str) {
		if (str == null)
			return 0;

		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 在信息前加上日期时间后输出
	 * 
	 * @param info
	 *            输出的信息
	 */
	public static void formatPrintln(String info) {
		System.out.println(new Date().toLocaleString() + " " + info);
	}
}
