/*
 * Tests the factory's shared pool under the test configuration, its HTTP status page, and
 * SmallPool instances built directly. Setup starts the StandIn server, takes and frees one client
 * so the pool starts, then waits for the monitor port and lets the checker run once. All tests
 * share that pool, so each frees what it takes.
 */
package melretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 连接池（测试配置：最小1、最大2个连接，超时1500毫秒）及其监控页面，对端为替身服务器
 */
public class BigPoolTest {

	/**
	 * Port of the pool's HTTP monitor; it must match the test configuration.
	 */
	private static final int MONITOR_PORT = 19000;

	@BeforeClass
	public static void startPool() throws Exception {
		StandIn.start();
		ASClientFactory.freeASClient(ASClientFactory.getASClient());
		StandIn.waitForPort(MONITOR_PORT);
		// 让检查线程完成第一轮检查
		Thread.sleep(500);
	}

	@Test
	public void poolGrowsToMaxAndTakesClientsBack() {
		ASClient first = ASClientFactory.getASClient();
		ASClient second = ASClientFactory.getASClient();
		assertNotNull(first);
		assertNotNull(second);
		assertNotSame(first, second);
		// With both allowed clients in use, a third request returns null instead of waiting.
		assertNull(ASClientFactory.getASClient());

		ASClientFactory.freeASClient(first);
		ASClient again = ASClientFactory.getASClient();
		// A freed client is handed out again rather than replaced.
		assertSame(first, again);
		ASClientFactory.freeASClient(again);
		ASClientFactory.freeASClient(second);
	}

	@Test
	public void clientKeptPastTimeoutIsClosed() throws Exception {
		ASClient client = ASClientFactory.getASClient();
		assertTrue(client.sendHeartBeat());
		// 2500 ms exceeds the 1500 ms timeout, so the checker closes the client while it is still
		// held.
		Thread.sleep(2500);
		assertFalse(client.sendHeartBeat());
		ASClientFactory.freeASClient(client);
		// A client the timeout already closed is not put back in either list when freed.
		assertFalse(client.getSmallpool().getUsedSocketList().contains(client));
		assertFalse(client.getSmallpool().getUnsedSocketList().contains(client));
	}

	@Test
	public void statusPageShowsPoolInGBK() throws Exception {
		ASClient client = ASClientFactory.getASClient();
		// Fetched while one client is borrowed, so the used count reads 1.
		String page = get("/status");
		ASClientFactory.freeASClient(client);
		assertTrue(page, page.startsWith("HTTP/1.1 200 OK\r\n"));
		assertTrue(page, page.contains("连接池IP:</td>\n      <td width=\"103\">127.0.0.1</td>"));
		assertTrue(page, page.contains("连接池端口：</td>\n      <td width=\"87\">" + StandIn.PORT + "</td>"));
		assertTrue(page, page.contains("已使用连接数:</td>\n      <td width=\"103\">1</td>"));
		// Any path other than /status gets an empty reply.
		assertEquals("", get("/other"));
	}

	@Test
	public void serverCheckDoesNotWaitOnGetConnection() throws Exception {
		// A separate pool on the same server, so the factory's pool is not touched.
		final SmallPool pool = new SmallPool("as2", "127.0.0.1", StandIn.PORT, 1, 2);
		final Thread get = new Thread() {
			public void run() {
				try {
					pool.getConnection();
				} catch (Exception e) {
				}
			}
		};
		// 如同服务器恢复后的检查线程：持有syncTXObject取出空闲连接，而getConnection已持有连接池
		Thread check = new Thread() {
			public void run() {
				// Holding the sync object first, then spinning until get is BLOCKED, forces
				// takeOneNotUsed_checkServer to run while getConnection is stuck waiting on a
				// lock.
				synchronized (pool.getSyncTXObject()) {
					get.start();
					while (get.getState() != Thread.State.BLOCKED) {
						Thread.yield();
					}
					pool.takeOneNotUsed_checkServer();
				}
			}
		};
		get.setDaemon(true);
		check.setDaemon(true);
		check.start();
		check.join(5000);
		get.join(5000);
		// A thread still alive after 5 seconds means the two threads were waiting on each other.
		assertFalse(check.isAlive());
		assertFalse(get.isAlive());
		pool.shutdown();
	}

	@Test
	public void shutdownStopsCheckerThreads() throws Exception {
		SmallPool pool = new SmallPool("as2", "127.0.0.1", StandIn.PORT, 1, 2);
		pool.shutdown();
		for (Thread thread : new Thread[] { pool.getCheckThread(), pool.getCheckUnsedSocketListThread(),
				pool.getCheckUsedSocketListThread() }) {
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void poolWaitsBetweenFailedHeartbeats() throws Exception {
		// 接受连接后立即关闭，心跳总是失败
		final ServerSocket server = new ServerSocket(0);
		final AtomicInteger accepted = new AtomicInteger();
		new Thread() {
			public void run() {
				try {
					while (true) {
						server.accept().close();
						accepted.incrementAndGet();
					}
				} catch (Exception e) {
				}
			}
		}.start();
		final SmallPool[] pool = new SmallPool[1];
		// Built on its own thread because, with every heartbeat failing, the constructor may not
		// return; it is interrupted after one second.
		Thread init = new Thread() {
			public void run() {
				pool[0] = new SmallPool("as2", "127.0.0.1", server.getLocalPort(), 1, 2);
			}
		};
		init.setDaemon(true);
		init.start();
		Thread.sleep(1000);
		int count = accepted.get();
		init.interrupt();
		init.join(5000);
		server.close();
		// Under 30 accepted connections in one second shows that the pool pauses between failed
		// attempts.
		assertTrue("1秒内连接" + count + "次", count < 30);
		pool[0].shutdown();
	}

	/**
	 * Sends a bare GET and reads until the server closes the connection, then decodes the whole
	 * reply as GBK.
	 */
	private static String get(String path) throws Exception {
		Socket socket = new Socket("127.0.0.1", MONITOR_PORT);
		try {
			socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\n\r\n").getBytes("GBK"));
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				bos.write(buf, 0, n);
			}
			return bos.toString("GBK");
		} finally {
			socket.close();
		}
	}
}
