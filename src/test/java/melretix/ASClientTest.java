package melretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * sendReceive按应答头信息解密、解压缩并解析应答
 */
public class ASClientTest {

	private static final String ANSWER = "0\u0001OK\u0002名称\u0001数量\u0002苹果\u00013\u0002梨\u00015\u0002";

	@Test
	public void answerIsDecodedAsItsHeaderSays() throws Exception {
		byte[] deflated = deflate(ANSWER.getBytes("GBK"));
		// 既压缩又加密：明文长度为压缩后的长度
		byte[] encrypted = des(deflated);
		checkRecords(exchange(encrypted, 1, 1, deflated.length, encrypted.length));
		// 只压缩
		checkRecords(exchange(deflated, 0, 1, 0, deflated.length));
	}

	@Test
	public void malformedAnswerThrows() throws Exception {
		byte[] deflated = deflate(ANSWER.getBytes("GBK"));
		byte[] encrypted = des(deflated);
		assertThrows("读取数据出错，不正确的数据长度", encrypted, 1, 1, encrypted.length + 1, encrypted.length);
		// 应答数据比头信息所说的短
		assertThrows("读取数据出错，不正确的数据结束", deflated, 0, 1, 0, deflated.length + 10);
	}

	private void checkRecords(ASClient client) {
		assertEquals(0, client.getErrorNo());
		assertEquals("OK", client.getErrorMsg());
		assertEquals(2, client.getFieldNum());
		assertEquals("数量", client.getFieldName((short) 1));
		assertTrue(client.next());
		assertEquals("苹果", client.fieldByName("名称"));
		assertEquals("3", client.fieldByName("数量"));
		assertTrue(client.next());
		assertEquals("梨", client.fieldByName("名称"));
		assertFalse(client.next());
	}

	private void assertThrows(String message, byte[] body, int encrypt, int deflate, int plainLength, int totalLength) {
		try {
			exchange(body, encrypt, deflate, plainLength, totalLength);
			fail("应抛出异常：" + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * 测试中的服务端读取一个请求，写回给定的应答后关闭连接；返回完成sendReceive的ASClient
	 */
	private ASClient exchange(final byte[] body, final int encrypt, final int deflate, final int plainLength,
			final int totalLength) throws Exception {
		final ServerSocket server = new ServerSocket(0);
		Thread thread = new Thread() {
			public void run() {
				try {
					Socket socket = server.accept();
					DataInputStream in = new DataInputStream(socket.getInputStream());
					byte[] head = new byte[53];
					in.readFully(head);
					in.readFully(new byte[ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(21)]);
					ByteBuffer answer = ByteBuffer.allocate(45 + body.length).order(ByteOrder.LITTLE_ENDIAN);
					answer.position(10);
					answer.put((byte) encrypt).put((byte) deflate).put((byte) 2);
					answer.putInt(totalLength).putInt(2).putInt(2).putInt(100).putInt(plainLength);
					answer.position(45);
					answer.put(body);
					socket.getOutputStream().write(answer.array());
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
		try {
			ASClient client = new ASClient("127.0.0.1", server.getLocalPort());
			client.setHead(1, 100);
			client.setRange(1);
			client.setField("名称");
			client.setValue("苹果");
			client.sendReceive();
			return client;
		} finally {
			server.close();
			thread.join();
		}
	}

	private static byte[] deflate(byte[] data) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(bos);
		out.write(data);
		out.close();
		return bos.toByteArray();
	}

	/**
	 * 以测试配置的packet.key前8个字节做DES加密
	 */
	private static byte[] des(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("testkey1".getBytes(), "DES"));
		return cipher.doFinal(data);
	}
}
