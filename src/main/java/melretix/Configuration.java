/*
 * Reads configuration.properties from the classpath once, at class initialization, into one static
 * table that both getters look up.
 */
package melretix;

import java.io.InputStream;
import java.util.Properties;

/**
 * 配置信息读取类，从classpath读取配置文件configuration.properties
 */
public class Configuration {

	/**
	 * 已读取的配置项，类加载时读取一次
	 */
	private static Properties properties = new Properties();

	static {
		try {
			InputStream in = Configuration.class.getClassLoader()
					.getResourceAsStream("configuration.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			// A missing file is only printed, so the table stays empty and every key then reads as
			// null.
			e.printStackTrace();
		}
	}

	/**
	 * 取得配置项的值
	 * 
	 * @param key
	 *            配置项名
	 * @return 配置项的值，没有该项时为null
	 */
	public static String getString(String key) {
		return properties.getProperty(key);
	}

	/**
	 * 取得配置项的整数值
	 * 
	 * @param key
	 *            配置项名
	 * @return 配置项的整数值
	 */
	public static int getInt(String key) {
		// A missing or non-numeric value throws NumberFormatException.
		return Integer.parseInt(getString(key));
	}
}
