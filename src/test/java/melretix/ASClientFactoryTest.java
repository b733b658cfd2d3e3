/*
 * Runs the ASClient.main example and factory clients against the StandIn server, with pooling
 * switched off after setup. Each test either captures the example's console output or drives a
 * client directly, and frees each client it takes.
 */
package melretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 直接连接：示例ASClient.main及ASClientFactory取得和释放的客户端，对端为替身服务器
 */
public class ASClientFactoryTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
		// 测试配置开启了连接池：先完成初始化，再切换为直接连接
		ASClientFactory.freeASClient(ASClientFactory.getASClient());
		ASClientFactory.setOpen_asclient_pool(false);
	}

	@Test
	public void exampleSendsFieldsAndPrintsRecords() throws Exception {
		String out = runExample("1", "100", "姓名=张三", "AGE=30");
		assertTrue(out, out.contains("errorNo=0\nerrorMsg=OK\n"));
		assertTrue(out, out.contains("field=姓名 value=张三\nfield=AGE value=30\n"));
	}

	@Test
	public void unmatchedFieldsAndValuesAreRefused() throws Exception {
		String out = runExample("1", "100", "NAME");
		assertTrue(out, out.contains("errorNo=-3\nerrorMsg=请求值数量不足\n"));

		// The opposite mismatch, on a client driven directly: one field and one value under
		// setRange(2) is refused with the field-count message.
		ASClient client = ASClientFactory.getASClient();
		client.setHead(1, 100);
		client.setRange(2);
		client.setField("NAME");
		client.setValue("x");
		client.sendReceive();
		assertEquals(-3, client.getErrorNo());
		assertEquals("请求字段数量不足", client.getErrorMsg());
		ASClientFactory.freeASClient(client);
	}

	@Test
	public void freedClientIsDisconnected() throws Exception {
		ASClient client = ASClientFactory.getASClient();
		assertTrue(client.sendHeartBeat());
		ASClientFactory.freeASClient(client);
		// With pooling off, freeing closes the connection, so a heartbeat that worked before now
		// fails.
		assertFalse(client.sendHeartBeat());
	}

	@Test
	public void hostsAreTriedInOrderBeforeTheLast() throws Exception {
		// Binding port 0 and closing it at once gives a local port with no listener, so connecting
		// to it is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		// Configuration has no setter, so its static table is edited in place by reflection; the
		// test relies on getASClient reading these keys at call time.
		Field field = Configuration.class.getDeclaredField("properties");
		field.setAccessible(true);
		Properties settings = (Properties) field.get(null);
		String hosts = settings.getProperty("server.host");
		String ports = settings.getProperty("server.port");
		// 第一台和最后一台不可连接，应连上第二台
		settings.setProperty("server.host", "127.0.0.1:127.0.0.1:127.0.0.1");
		// Hosts and ports are colon-separated and paired by position: dead port, StandIn.PORT,
		// then the dead port again.
		settings.setProperty("server.port", port + ":" + StandIn.PORT + ":" + port);
		final ASClient[] client = new ASClient[1];
		// Running on a daemon thread with a 5 second join turns a hanging getASClient into a
		// failed assertion instead of a stuck run.
		Thread get = new Thread() {
			public void run() {
				client[0] = ASClientFactory.getASClient();
			}
		};
		get.setDaemon(true);
		get.start();
		get.join(5000);
		// Restored before asserting, so a failure cannot leave later tests pointed at the dead
		// port.
		settings.setProperty("server.host", hosts);
		settings.setProperty("server.port", ports);
		assertFalse(get.isAlive());
		assertTrue(client[0].sendHeartBeat());
		ASClientFactory.freeASClient(client[0]);
	}

	private static String runExample(String... args) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Output is captured as UTF-8, and System.out is restored even if main throws.
		System.setOut(new PrintStream(bos, true, "UTF-8"));
		try {
			ASClient.main(args);
		} finally {
			System.setOut(stdout);
		}
		// CRLF is folded to LF so the expected strings match on any platform.
		return bos.toString("UTF-8").replace("\r\n", "\n");
	}
}
