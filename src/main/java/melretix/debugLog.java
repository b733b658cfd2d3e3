/*
 * Writes the given text unchanged to standard output, with no level check or timestamp.
 */
package melretix;

/**
 * 用于控制连接池的抢锁等信息调试输出的类
 */

public class debugLog {

	public static void println(String info)
	{
		System.out.println(info);
	}

}
