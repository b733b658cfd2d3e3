/*
 * Spreads client connections over several smaller pools, one per configured server, read from
 * colon-separated settings in which the Nth entry of each list describes the Nth pool. The
 * constructor reads and splits the settings. It then builds the pools into an index-keyed map, but
 * only when the client factory reports pooling as open. getConnection() picks a random starting
 * pool and walks the others in ring order, looking for free sockets. The remaining methods look up
 * one pool by index and forward a single figure to it; the status monitor reads the pools through
 * them.
 */
package melretix;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 此连接池，是一个大连接池，里面保存了多个小连接池。小连接池对应到一个主机上的一个应用服务器，
 * 而大连接池则对应多个主机上的多个应用服务器<br>
 * 例如在配置项中，可以这样做：<br>
 * <ul>
 * <li>server.host=192.168.0.1:192.168.0.2:192.168.0.3</li>
 * <li>server.port=86:86:86</li>
 * <li>server.minnum=2:2:2</li>
 * <li>server.maxnum=5:5:5</li>
 * <br>
 * 这样我们在每个服务器启动5个应用服务器，总共15个应用服务器。而在调度时，随机选取一个起始的小连接池，从它开始依次查找第一个有未使用连接的小连接池；都没有时使用随机选取的那个。
 * 
 * </ul>
 */

public class BigPool {
	/**
	 * Keys are the autoboxed Integer indexes 0 to n-1 from init, so get(i) with an int finds them
	 * directly.
	 */
	Map bigPool = new HashMap<>();
	private String hostString;
	private String portString;
	private String maxnumString;
	private String minnumString;
	private String servernameString = "";
	private String[] hosts;
	private String[] ports;
	private String[] maxnums;
	private String[] minnums;
	private String[] servernames;
	private int monitorport = 0;

	private String openpool = "1";
	private String openSMSWarning = "1";
	private String openEMAILWarning = "1";

	/**
	 * The loop runs over hosts.length and reads the same index from the other four arrays, so each
	 * array needs at least as many entries as hosts. With hosts "a:b:c" and ports "86:86", i=2
	 * throws ArrayIndexOutOfBoundsException.
	 */
	protected void init(String[] servernames, String[] hosts, String[] ports, String[] minnums, String[] maxnums) throws Exception {
		for (int i = 0; i < hosts.length; i++) {
			SmallPool spool = new SmallPool(servernames[i], hosts[i], Util
					.strToInt(ports[i]), Util.strToInt(minnums[i]), Util
					.strToInt(maxnums[i]));
			bigPool.put(i, spool);
		}
	}

	/**
	 * Any failure here ends the whole process rather than leaving a half-built pool. That includes
	 * a missing or non-numeric pool.monitorport, which makes parseInt throw.
	 */
	protected BigPool() {
		try {
			new Configuration();
			hostString = Configuration.getString("server.host");
			portString = Configuration.getString("server.port");
			maxnumString = Configuration.getString("server.maxnum");
			minnumString = Configuration.getString("server.minnum");
			servernameString = Configuration.getString("server.servername");
			monitorport = Integer
					.parseInt(Configuration.getString("pool.monitorport"));
			openpool = Configuration.getString("pool.openpool");
			openSMSWarning = Configuration.getString("pool.openSMSWarning");
			openEMAILWarning = Configuration.getString("pool.openEMAILWarning");

			// Each setting is split on ':' so that position i in every array belongs to pool i.
			hosts = hostString.split(":");
			ports = portString.split(":");
			maxnums = maxnumString.split(":");
			minnums = minnumString.split(":");
			servernames = servernameString.split(":");
			System.out.println("pool.monitorport" + Configuration.getString("pool.monitorport"));
			// When pooling is off, the map stays empty and getSmallPoolNum() returns 0.
			if (ASClientFactory.isOpen_asclient_pool()) {
				init(servernames, hosts, ports, minnums, maxnums);
			}
		} catch (Exception e) {
			// The exception is logged and printed, then System.exit(0) stops the JVM.
			logger.error(e.toString());
			e.printStackTrace();
			System.exit(0);
		}
	}

	protected SmallPool getSmallPool() {
		return null;
	}

	protected SmallPool getSmallPool(int i) {
		return (SmallPool) bigPool.get(i);
	}

	/**
	 * Returns null instead of throwing when anything fails, so callers must check the result.
	 */
	protected ASClient getConnection() {
		try {
			Random rd = new Random();
			int i, j, k;
			k = getSmallPoolNum();
			i = rd.nextInt(k);
			// Ring scan from a random start: with k=3 and i=2, pools are checked in the order 2,
			// 0, 1, and the first with more than zero unused sockets is used.
			for (j = 0; j < k; j++) {
				if (getSmallPoolUnsedSocketListSize((i + j) % k) > 0) {
					return getConnection((i + j) % k);
				}
			}
			// If no pool has an idle socket, the randomly chosen pool is asked anyway, and it
			// decides whether to open or wait for one.
			return getConnection(i);
		} catch (Exception e) {
			// With zero pools, nextInt(0) throws IllegalArgumentException, which lands here and
			// gives null.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 获取指定的连接池的客户端的查询。
	 * 
	 * @param i
	 *            连接池索引,从0开始。
	 * @return 返回指定的客户端。
	 */
	protected ASClient getConnection(int i) throws Exception {
		// No range check: an unknown index gives a null pool and a NullPointerException on the
		// next call, which propagates to the caller.
		SmallPool sp = (SmallPool) bigPool.get(i);
		return sp.getConnection();
	}

	/**
	 * 获取连接池的数量。
	 * 
	 * @return 返回连接池的数量。
	 */
	protected int getSmallPoolNum() {
		return bigPool.size();
	}

	/**
	 * 获取当前 ID 连接池的当前连接数。
	 * 
	 * @param i
	 * @return 返回指定的连接池的当前连接数。
	 */
	protected int getSmallPoolSize(int i) {
		// Returns the same figure as getCurrentPoolSize(i).
		return ((SmallPool) bigPool.get(i)).getCurrentPoolSize();
	}

	/**
	 * 获取当前 ID 连接池的主机。
	 * 
	 * @param i
	 *            连接池ID，从0开始。其他方法类似。
	 * @return 返回指定的连接池主机名字或IP。
	 */
	protected String getSmallPoolHost(int i) {
		return ((SmallPool) bigPool.get(i)).getHost();
	}

	/**
	 * 获取当前ID连接池的端口。
	 * 
	 * @param i
	 *            连接池的ID,从0开始。
	 * @return 返回该ID的端口。
	 */
	protected int getSmallPoolPort(int i) {
		return ((SmallPool) bigPool.get(i)).getPort();
	}

	/**
	 * 获取当前 ID 连接池的已经使用的 socket 列表大小。
	 * 
	 * @param i
	 * @return 返回指定的连接池已使用的 socket 列表大小。
	 */
	protected int getSmallPoolUsedSocketListSize(int i) {
		return ((SmallPool) bigPool.get(i)).getUsedSocketListSize();
	}

	/**
	 * 获取当前 ID 连接池的未使用的 socket 列表大小。
	 * 
	 * @param i
	 * @return 指定ID的连接池的未使用的 socket 列表大小。
	 */
	protected int getSmallPoolUnsedSocketListSize(int i) {
		return ((SmallPool) bigPool.get(i)).getUnsedSocketListSize();
	}

	/**
	 * 获取配置文件中配置的最小的连接数。
	 * 
	 * @param i
	 * @return 返回最小的连接数。
	 */
	protected int getMinPoolSize(int i) {
		return ((SmallPool) bigPool.get(i)).getMinPoolSize();
	}

	/**
	 * 获取配置文件中配置的最大的连接数。
	 * 
	 * @param i
	 * @return 返回最大的连接数。
	 */
	protected int getMaxPoolSize(int i) {
		return ((SmallPool) bigPool.get(i)).getMaxPoolSize();
	}

	/**
	 * 获取当前连接数。
	 * 
	 * @param i
	 *            连接池ID，从0开始。其他方法类似。
	 * @return 返回指定的连接池的当前连接数。
	 */
	protected int getCurrentPoolSize(int i) {
		return ((SmallPool) bigPool.get(i)).getCurrentPoolSize();
	}

	/**
	 * 获取当前已使用的最大的连接ID。
	 * 
	 * @param i
	 * @return 返回指定的连接池的最大连接ID。
	 */
	protected Long getMaxClientID(int i) {
		return ((SmallPool) bigPool.get(i)).getMaxClientID();
	}
}
