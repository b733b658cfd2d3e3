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
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 连接池（测试配置：最小1、最大2个连接，超时1500毫秒）及其监控页面，对端为替身服务器
 */
public class BigPoolTest {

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
		assertNull(ASClientFactory.getASClient());

		ASClientFactory.freeASClient(first);
		ASClient again = ASClientFactory.getASClient();
		assertSame(first, again);
		ASClientFactory.freeASClient(again);
		ASClientFactory.freeASClient(second);
	}

	@Test
	public void clientKeptPastTimeoutIsClosed() throws Exception {
		ASClient client = ASClientFactory.getASClient();
		assertTrue(client.sendHeartBeat());
		Thread.sleep(2500);
		assertFalse(client.sendHeartBeat());
		ASClientFactory.freeASClient(client);
		assertFalse(client.getSmallpool().getUsedSocketList().contains(client));
		assertFalse(client.getSmallpool().getUnsedSocketList().contains(client));
	}

	@Test
	public void statusPageShowsPoolInGBK() throws Exception {
		ASClient client = ASClientFactory.getASClient();
		String page = get("/status");
		ASClientFactory.freeASClient(client);
		assertTrue(page, page.startsWith("HTTP/1.1 200 OK\r\n"));
		assertTrue(page, page.contains("连接池IP:</td>\n      <td width=\"103\">127.0.0.1</td>"));
		assertTrue(page, page.contains("连接池端口：</td>\n      <td width=\"87\">" + StandIn.PORT + "</td>"));
		assertTrue(page, page.contains("已使用连接数:</td>\n      <td width=\"103\">1</td>"));
		assertEquals("", get("/other"));
	}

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
