/*
 * Prints messages to standard output, prefixed with the local date and time and filtered by
 * ASClientFactory.getDebug_level(): error needs level 1 or higher, info 2 and debug 3. The
 * overloads that take an Exception ignore the level, print the message and then print the stack
 * trace.
 */
package melretix;

import java.util.Date;

/**
 * 用于控制连接池的抢锁等信息调试输出的类
 */


public class logger {

	public static void debug(String info)
	{
		if(ASClientFactory.getDebug_level()>=3)
			System.out.println(new Date().toLocaleString()+" "+info);
	}
	public static void info(String info)
	{
		if(ASClientFactory.getDebug_level()>=2)
			System.out.println(new Date().toLocaleString()+" "+info);
	}
	public static void error(String info)
	{
		if(ASClientFactory.getDebug_level()>=1)
			System.out.println(new Date().toLocaleString()+" "+info);
	}
	
	public static void debug(String info,Exception e)
	{
		System.out.println(new Date().toLocaleString()+" "+info);
		e.printStackTrace();
	}
	public static void info(String info,Exception e)
	{
		System.out.println(new Date().toLocaleString()+" "+info);
		e.printStackTrace();
	}
	public static void error(String info,Exception e)
	{
		System.out.println(new Date().toLocaleString()+" "+info);
		e.printStackTrace();
	}
}
