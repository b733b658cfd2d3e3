/*
 * 应用服务器（0/A Server）的替身，并非真正的应用服务器：仅供在本机运行示例和测试。
 * 启动：java stubs/ASServer.java [端口]，端口缺省为9001。
 * 每个连接由单独的线程服务，逐个处理请求直到客户端关闭连接。
 * 应答为 0\u0001OK\u0002；带域名的请求再附加 field\u0001value\u0002，
 * 以及按顺序每组请求域名和值一条记录 域名\u0001值\u0002。心跳只应答 0\u0001OK\u0002。
 */
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ASServer {

	/**
	 * 请求数据分组头信息长度
	 */
	private static final int REQUEST_HEAD_LENGTH = 53;

	/**
	 * 应答数据分组头信息长度
	 */
	private static final int RESPONSE_HEAD_LENGTH = 45;

	private static final String SOH = "\u0001";

	private static final String STX = "\u0002";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9001;
		ServerSocket server = new ServerSocket(port);
		System.out.println("ASServer listening on port " + port);
		while (true) {
			final Socket socket = server.accept();
			new Thread(new Runnable() {
				public void run() {
					serve(socket);
				}
			}).start();
		}
	}

	/**
	 * 逐个读取请求并应答，连接关闭时安静地结束
	 */
	private static void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] head = new byte[REQUEST_HEAD_LENGTH];
			while (true) {
				in.readFully(head);
				ByteBuffer headBuf = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
				int packetType = headBuf.get(12);
				int funcNo = headBuf.getInt(13);
				byte[] body = new byte[headBuf.getInt(21)];
				in.readFully(body);
				out.write(answer(packetType, funcNo, new String(body, "GBK")));
				out.flush();
			}
		} catch (EOFException e) {
			// 客户端关闭了连接
		} catch (IOException e) {
			System.out.println("ASServer: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 组装应答：头信息45字节，其后为GBK编码的应答数据
	 */
	private static byte[] answer(int packetType, int funcNo, String request) throws IOException {
		StringBuilder builder = new StringBuilder("0" + SOH + "OK" + STX);
		int records = 0;
		String[] parts = request.split(STX, -1);
		if (packetType == 2 && parts.length > 1 && parts[0].length() > 0) {
			String[] fields = parts[0].split(SOH, -1);
			String[] values = parts[1].split(SOH, -1);
			builder.append("field" + SOH + "value" + STX);
			// 每个域名和值后都跟一个分隔符，最后一段为空
			for (int i = 0; i < fields.length - 1; i++) {
				builder.append(fields[i] + SOH + (i < values.length - 1 ? values[i] : "") + STX);
				records++;
			}
		}
		byte[] body = builder.toString().getBytes("GBK");
		ByteBuffer buf = ByteBuffer.allocate(RESPONSE_HEAD_LENGTH + body.length);
		buf.order(ByteOrder.LITTLE_ENDIAN);
		buf.position(10);// 前10个字节不用
		buf.put((byte) 0);// 不加密
		buf.put((byte) 0);// 不压缩
		buf.put((byte) packetType);
		buf.putInt(body.length);
		buf.putInt(records);// 记录数
		buf.putInt(records > 0 ? 2 : 0);// 字段数
		buf.putInt(funcNo);
		buf.putInt(0);// 明文长度，未加密时为0
		buf.position(RESPONSE_HEAD_LENGTH);
		buf.put(body);
		return buf.array();
	}
}
