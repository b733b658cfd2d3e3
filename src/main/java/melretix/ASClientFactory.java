/*
 * Lends ASClient connections, either from a shared pool or freshly connected on each request, and
 * takes them back. The first getASClient call reads the pool settings into static fields under the
 * syc lock. If pooling is on, that call also builds a BigPool and may start a monitor thread.
 * Later calls only lend. Each client from getASClient should be passed back to freeASClient, which
 * returns pooled clients to the pool and closes the others.
 */
package melretix;

import org.apache.log4j.Logger;

/**
 *工厂类，控制ASClient的调用
 * 
 */
public class ASClientFactory {
	private static Logger logger = Logger.getLogger(ASClientFactory.class);
	/**
	 * BigPool是Asclient连接池的管理容器。每次要获取asclient连接时，返回一个asclient
	 * 并且要用完后将其放回。
	 */
	private static BigPool bigpool = null;
	/**
	 * 连接池监控端口
	 */
	private static int poolmonitorport = 9000;
	/**
	 * 是否启动连接池监控
	 */
	private static int ifmonitor = 1;
	/**
	 * 是否启动连接池技术
	 */
	private static boolean open_asclient_pool = false;

	/**
	 * 表示是否已经初始化的标识。如果初始化则为true
	 */
	private static boolean inited = false;

	/**
	 * 用于线程同步
	 */
	private static Object syc = new Object();

	/**
	 * 表示对服务器的检查间隔时间
	 */
	private static int time_check_server = 5000;

	/**
	 * 表示对未被使用连接检查的间隔时间
	 */
	private static int time_check_unsed = 5000;
	/**
	 * 表示对正在使用的连接检查的间隔时间
	 */
	private static int time_check_used = 3600000;
	/**
	 * debug调试级别
	 */
	private static int debug_level = 1;

	/**
	 * 获取ASClient对象。
	 * 
	 * @return 返回获得的ASClient对象。
	 */
	public static ASClient getASClient() {
		// The lock lets the one-time setup run only once under concurrent calls; the lending step
		// after it runs without the lock.
		synchronized (syc) {
			// 初始化标量
			if (!inited) {
				new Configuration();
				// Only 1 turns pooling on (checked further down); a non-numeric value makes
				// parseInt throw NumberFormatException.
				int temp = Integer.parseInt(Configuration
						.getString("pool.openASClientPool"));
				ASClientFactory.ifmonitor = Integer.parseInt(Configuration
						.getString("pool.ifmonitor"));
				ASClientFactory.poolmonitorport = Integer
						.parseInt(Configuration.getString("pool.monitorport"));
				
				logger.error("pool.openASClientPool:"+Configuration.getString("pool.openASClientPool"));
				logger.error("pool.ifmonitor:"+Configuration.getString("pool.ifmonitor"));
				logger.error("pool.monitorport:"+Configuration.getString("pool.monitorport"));

				ASClientFactory.time_check_server = Integer
						.parseInt(Configuration
								.getString("pool.time_check_server"));
				ASClientFactory.time_check_unsed = Integer
						.parseInt(Configuration
								.getString("pool.time_check_unsed"));
				ASClientFactory.time_check_used = Integer
						.parseInt(Configuration
								.getString("pool.time_check_used"));

				logger.error("pool.time_check_server:"+Configuration.getString("pool.time_check_server"));
				logger.error("pool.time_check_unsed:"+Configuration.getString("pool.time_check_unsed"));
				logger.error("pool.time_check_used:"+Configuration.getString("pool.time_check_used"));
				
				debug_level = Integer.parseInt(Configuration.getString("pool.debug_level"));
				logger.error("pool.debug_level:"+Configuration.getString("pool.debug_level"));
				
				if (temp == 1) {
					ASClientFactory.open_asclient_pool = true;
				} else {
					ASClientFactory.open_asclient_pool = false;
				}
				// Set only after every parse above succeeds, so an exception there leaves it false
				// and the next call repeats the setup.
				setInited(true);
				if (open_asclient_pool) {
					bigpool = new BigPool();
					// The monitor starts only when pooling is on and ifmonitor is 1, and it
					// watches the same BigPool that clients are lent from.
					if (ASClientFactory.ifmonitor == 1) {
						logger.info("启动连接池监控页面");
						final BigPoolMonitor monitor = new BigPoolMonitor(
								ASClientFactory.poolmonitorport, bigpool);
						final Thread thread = new Thread(monitor);
						thread.start();
					} else {
						logger.info("未启动连接池监控页面");
					}
				}
			}
		}

		if (open_asclient_pool) {
			return bigpool.getConnection();// 从连接池获取一个连接
		} else {
			ASClient client = new ASClient();
			// Marks the client as handed out; freeASClient releases only clients with this flag
			// set.
			client.setHandedOut(true);
			return client;
		}
	}

	/**
	 * 释放ASClient对象
	 * 
	 * @param client
	 *            需释放的ASClient对象
	 */
	public static void freeASClient(ASClient client) {

		// Null clients and clients whose handed-out flag is false are skipped with no change.
		if (client!=null&&client.isHandedOut()) {// 只释放正在被使用的连接
			if (open_asclient_pool) {
				// 还放入未被使用的池中
				client.freePack();
				// If the client's status is 1, it moves from the pool's used list to the unused
				// list and its handed-out flag is cleared; waiting threads are then woken.
				client.freepackAndMoveToUnusedList();
			} else {
				client.freePack();
				client.close();
			}
		}
	}

	/**
	 * These accessors lock on the class object, not on syc, so they do not wait for the setup in
	 * getASClient.
	 */
	private static synchronized boolean isInited() {
		return inited;
	}

	private static synchronized void setInited(boolean inited) {
		ASClientFactory.inited = inited;
	}

	private static synchronized int getPoolmonitorport() {
		return poolmonitorport;
	}

	private static synchronized void setPoolmonitorport(int poolmonitorport) {
		ASClientFactory.poolmonitorport = poolmonitorport;
	}

	/**
	 * The check intervals keep their defaults of 5000, 5000 and 3600000 until the first
	 * getASClient call loads them from the configuration.
	 */
	protected static int getTime_check_server() {
		return time_check_server;
	}

	protected static void setTime_check_server(int time_check_server) {
		ASClientFactory.time_check_server = time_check_server;
	}

	protected static int getTime_check_unsed() {
		return time_check_unsed;
	}

	protected static void setTime_check_unsed(int time_check_unsed) {
		ASClientFactory.time_check_unsed = time_check_unsed;
	}

	protected static int getTime_check_used() {
		return time_check_used;
	}

	protected static void setTime_check_used(int time_check_used) {
		ASClientFactory.time_check_used = time_check_used;
	}

	protected static int getDebug_level() {
		return debug_level;
	}

	protected static void setDebug_level(int debug_level) {
		ASClientFactory.debug_level = debug_level;
	}

	protected static boolean isOpen_asclient_pool() {
		return open_asclient_pool;
	}

	protected static void setOpen_asclient_pool(boolean open_asclient_pool) {
		ASClientFactory.open_asclient_pool = open_asclient_pool;
	}
}
