package melretix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import org.apache.log4j.Logger;

/**
 * ASClient类负责与0/A Server进行连接和通信
 * 
 */
public class ASClient {

	private static Logger debug = Logger.getLogger(ASClient.class);
	/**
	 * DES加密解密辅助类，负责将原始数据加密或解密
	 */
	private DESHelper desHelper = new DESHelper();

	private SmallPool smallpool;

	private int DEFAULT_ERRORNO = -3;

	/**
	 * 定义请求数据分组头信息长度。
	 */
	private static int REQUEST_HEAD_LENGTH = 53;

	/**
	 * 定义应答数据分组头信息长度。
	 */
	private static int RESPONSE_HEAD_LENGTH = 45;

	/**
	 * 定义字段间分隔符
	 */
	private static String SOH = "\u0001";

	/**
	 * 定义记录间分隔符
	 */
	private static String STX = "\u0002";

	/**
	 * 0/S的主机IP地址
	 */
	private String host = "";

	/**
	 * 0/S的主机端口
	 */
	private int port = 0;

	/**
	 * 已连接的套接字
	 */
	private Socket socket = null;

	/**
	 * 分支机构号
	 */
	private int branch = 0;

	/**
	 * 功能号
	 */
	private int funcNo = 0;

	/**
	 * 输入输出对象的数量
	 */
	private int range = 0;

	/**
	 * 应答数据缓冲
	 */
	private String strAnsData = "";

	/**
	 * 请求域名
	 */
	private List reqFieldList = new ArrayList();

	/**
	 * 请求值
	 */
	private List reqValueList = new ArrayList();

	/**
	 * 错误号
	 */
	private int errorNo = 0;

	/**
	 * 错误消息
	 */
	private String errorMsg = "";

	/**
	 * 应答域名队列
	 */
	private List fieldList = new ArrayList();

	/**
	 * 应答数据值（每个元素列表为一条记录）
	 */
	private List valueList = new ArrayList();

	/**
	 * 当前游标位置
	 */
	private int position = -1;

	private int packetType = 0;
	private String packetKey = "";
	private String hostString = "";// 连接地址串
	private String portString = "";// 连接端口串
	private String maxnumString = "";
	private String minnumString = "";
	private String servernameString = "";
	private String[] hosts;
	private String[] ports;
	private String[] maxnums;
	private String[] minnums;
	private String[] servernames;

	private Long clientID;// asclient唯一标识
	private long connectedTime;// 连接时间
	private long handedOutCount;// 累计被使用的次数
	private long handedOutSince;// 上次被使用时间
	private boolean handedOut;// 是否正在被使用

	private Object sync = new Object();
	private int status = 1;// 当前状态

	private int version;// 请求版本
	private int encrypt;// 是否加密
	private int deflate;// 是否压缩

	ASClient() {
		getConfigure();
		try {
			connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用给定的主机地址和端口建立连接，供连接池使用。
	 * 
	 * @param host
	 *            主机地址
	 * @param port
	 *            主机端口
	 */
	protected ASClient(String host, int port) {
		getConfigure();
		this.connectedTime = System.currentTimeMillis();
		this.handedOutCount = 0;
		this.handedOutSince = -1;
		this.handedOut = false;
		this.setHost(host);
		this.setPort(port);
		try {
			connect2();
		} catch (Exception e) {
			Util.formatPrintln("构造ASClient时出现的异常类型：" + errorNo);
			e.printStackTrace();
		}
	}

	/**
	 * 读取配置信息。
	 */
	private void getConfigure() {
		Configuration cf = new Configuration();
		this.packetType = cf.getInt("packet.type");
		this.packetKey = cf.getString("packet.key");
		this.hostString = cf.getString("server.host");// 连接地址串
		this.portString = cf.getString("server.port");// 连接端口串
		this.maxnumString = cf.getString("server.maxnum");
		this.minnumString = cf.getString("server.minnum");
		this.servernameString = cf.getString("server.servername");

		this.hosts = this.hostString.split(":");
		this.ports = this.portString.split(":");
		this.maxnums = this.maxnumString.split(":");
		this.minnums = this.minnumString.split(":");
		this.servernames = this.servernameString.split(":");
	}

	/**
	 * 与0/A Server进行心跳发送。
	 * 
	 * @return boolean
	 */
	public boolean sendHeartBeat() {
		ByteBuffer bBuffer = ByteBuffer.allocate(REQUEST_HEAD_LENGTH);
		bBuffer.order(ByteOrder.LITTLE_ENDIAN);
		bBuffer.put((byte) 67).put((byte) 74);
		bBuffer.putInt(this.version);
		bBuffer.putInt(0);
		bBuffer.put((byte) this.encrypt);
		bBuffer.put((byte) this.deflate);
		bBuffer.put((byte) 1);
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.flip();

		try {
			OutputStream outStream = this.socket.getOutputStream();
			outStream.write(bBuffer.array());
			outStream.flush();// 强制写入

			InputStream inStream = this.socket.getInputStream();
			byte[] recHeadBuffer = new byte[RESPONSE_HEAD_LENGTH];
			this.readFixedLenToBuffer(inStream, recHeadBuffer);

			ByteBuffer receiveBuf = ByteBuffer.wrap(recHeadBuffer);// 按字节直接装入
			receiveBuf.order(ByteOrder.LITTLE_ENDIAN);
			receiveBuf.position(10);// 跳过前10个字节

			int encrypt = receiveBuf.get();
			int deflate = receiveBuf.get();
			int packetType = receiveBuf.get();

			int totalLength = receiveBuf.getInt();
			int totalRecord = receiveBuf.getInt();
			int columnlength = receiveBuf.getInt();
			int funcCode = receiveBuf.getInt();

			int mingwenLength2 = receiveBuf.getInt();
			byte[] bodyBuffer = this.readFixedLen(inStream, totalLength);
			byte[] mingwen = null;// 解压缩后的字节数组
			// 需要解密的话
			if (encrypt == 1) {
				bodyBuffer = desHelper.decrypt(bodyBuffer);// 开始解密
			}
			// 需要解压缩，压缩是在加密之前的，所以当前需要解压缩的是已经解密完成的数据。
			if (encrypt == 1 && deflate == 1) {
				if (mingwenLength2 < 0 || mingwenLength2 > bodyBuffer.length) {
					throw new Exception("读取数据出错，不正确的数据长度");
				}
				mingwen = new byte[mingwenLength2];
				System.arraycopy(bodyBuffer, 0, mingwen, 0, mingwenLength2);// 如果是既加密了
																			// 也压缩了
																			// 那么，原来的数据就是解密结果的前mingwenLength2个字节。
				mingwen = inflate(mingwen);
			} else if (deflate == 1) {
				// 如果没加密 而是单纯的 解压缩
				bodyBuffer = inflate(bodyBuffer);
			}
			// 开始解析收到的数据

			// 先确定是否是压缩又加密了 如果是我们只有上面取得mingwen数据
			// 否则，我们只有上面取得的bodyBuffer
			if (encrypt == 1 && deflate == 1) {
				strAnsData = new String(mingwen, "GBK");
			} else {
				strAnsData = new String(bodyBuffer, "GBK");
			}

			String[] rowArray = strAnsData.split(STX);
			if (rowArray.length > 0) {
				String resultStr = rowArray[0];
				String[] colArray = resultStr.split(SOH);
				if (colArray.length == 2) {
					this.errorNo = Integer.parseInt(colArray[0]);
					this.errorMsg = colArray[1];
				}
			}
			if (rowArray.length >= 3) {
				String fieldStr = rowArray[1];
				String[] fieldArray = fieldStr.split(SOH);// 这个会直接放入一个数组中去。

				for (int i = 0; i < fieldArray.length; i++) {
					fieldList.add(fieldArray[i]);
				}

				Map valueMap;
				for (int i = 2; i < rowArray.length; i++) {

					valueMap = new HashMap();
					String valueStr = rowArray[i];
					String[] valueArray = valueStr.split(SOH);
					for (int n = 0; n < valueArray.length; n++) {
						valueMap.put(fieldArray[n], valueArray[n]);// 这个会取每个数组中的值。
					}
					valueList.add(valueMap);
				}
				position = -1;// 重置游标位置
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 设置连接参数
	 * 
	 * @param host
	 *            0/A Server的主机IP
	 * @param port
	 *            0/A Server的端口
	 */
	protected void setConnect(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * 连接到0/A Server
	 * 
	 * @throws Exception
	 *             连接不通时抛出
	 */
	protected void connect() throws Exception {

			int i = 0;// 默认从第一台服务器连起
			for (; i < hosts.length - 1; i++) {// 预留最后一台主备机
				try {
					socket = new Socket(hosts[i], Util.strToInt(ports[i]));
					return;
				} catch (Exception e) {
				}
			}
			socket = new Socket(hosts[hosts.length - 1],
					Util.strToInt(ports[hosts.length - 1]));
	}

	/**
	 * 连接到0/A Server.该连接为私有，调用者自己控制。连接失败时不断重试。
	 * 
	 * @throws Exception
	 *             连接不通时抛出
	 */
	protected void connect2() throws Exception {
		while (true) {
			try {
				socket = new Socket(host, port);
				break;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 断开连接
	 */
	protected void disConnect() {
		try {
			socket.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 根据指定字段名从本次应答数据中提取字段值。
	 * */
	public String fieldByName(String name) {
		if ((position >= 0) && (position < this.valueList.size())) {
			Map valueMap = (Map) this.valueList.get(position);
			return (String) valueMap.get(name);
		} else {
			return "";
		}
	}

	/**
	 * 将ASClient当前记录游标指向下一条记录，本方法通常用于多属性返回时提取多条应答记录。
	 * 若返回false说明已经没有下一条记录。
	 * 
	 * @return 有下一条记录返回true,否则返回false.
	 */
	public boolean next() {
		if (this.valueList.size() == 0) {
			return false;
		} else {
			position++;

			if (position >= this.valueList.size()) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 清空ASClient对象的请求和应答数据。
	 * 
	 */
	public void freePack() {
		branch = 0;
		funcNo = 0;
		range = 0;
		strAnsData = "";

		reqFieldList.clear();
		reqValueList.clear();

		errorNo = 0;
		errorMsg = "";
		fieldList.clear();
		valueList.clear();
		position = -1;
	}

	/**
	 * 获得组装或收发数据缓冲中的数据串。
	 * */
	public String getBuffer() {
		return strAnsData;
	}

	/**
	 * 获得错误号。
	 * 
	 * @return 调用sendReceive与Server交互后的错误号。
	 * 
	 */
	public int getErrorNo() {
		return errorNo;
	}

	/**
	 * 获得错误信息
	 * 
	 * @return 调用sendReceive与Server交互后的错误信息。
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	/**
	 * 获取指定应答项域名。
	 * 
	 * @param field
	 *            域名顺序号。
	 * @return 第field项应答域名。
	 */
	public String getFieldName(short field) {
		int num = fieldList.size();
		if ((num >= 0) && (field < num)) {
			return (String) fieldList.get(field);
		} else {
			return "";
		}
	}

	/**
	 * 获得应答域个数。
	 * 
	 * @return 应答域个数
	 */
	public int getFieldNum() {
		return fieldList.size();
	}

	/**
	 * 将已设置的请求域名和值发送给Server并接收应答。
	 * 域名、值的数量应与setRange方法一致，否则不发送并设置错误号。
	 * 
	 * @throws Exception
	 */
	public void sendReceive() throws Exception {
		if (this.range != this.reqFieldList.size()) {
			this.errorNo = this.DEFAULT_ERRORNO;
			this.errorMsg = "请求字段数量不足";
			return;
		}

		if (this.range != this.reqValueList.size()) {
			this.errorNo = this.DEFAULT_ERRORNO;
			this.errorMsg = "请求值数量不足";
			return;
		}

		String field;
		String value;
		StringBuilder builder = new StringBuilder();
		if (this.range > 0) {
			for (int i = 0; i < this.reqFieldList.size(); i++) {
				field = (String) this.reqFieldList.get(i);
				builder.append(field + SOH);
			}
			builder.append(STX);

			for (int i = 0; i < this.reqValueList.size(); i++) {
				value = (String) this.reqValueList.get(i);
				builder.append(value + SOH);
			}
			builder.append(STX);
		}

		byte[] data = builder.toString().getBytes("GBK");
		// 如果压缩了 应该先压缩 再加密
		int mingwenLength = 0;// 给服务器的头字段 明文长度
		try {

			if (this.deflate == 1) {
				data = this.deflate(data);// 压缩完成后数据
			}

			if (this.encrypt == 1) {
				mingwenLength = data.length;
				data = desHelper.encrypt(data);// 完成加密
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		ByteBuffer bBuffer = ByteBuffer
				.allocate(REQUEST_HEAD_LENGTH + data.length);
		bBuffer.order(ByteOrder.LITTLE_ENDIAN);
		bBuffer.put((byte) 67).put((byte) 74);
		bBuffer.putInt(this.version);
		bBuffer.putInt(0);
		bBuffer.put((byte) this.encrypt);
		bBuffer.put((byte) this.deflate);
		bBuffer.put((byte) 2);

		bBuffer.putInt(this.funcNo);
		bBuffer.putInt(this.branch);// branch分支机构号
		bBuffer.putInt(data.length);// 长度通过字节数组的长度确定
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.putInt(0);
		bBuffer.putInt(mingwenLength);// 加密时为加密前数据的长度，否则为0
		bBuffer.putInt(123);
		bBuffer.putInt(123);
		bBuffer.putInt(123);
		bBuffer.put(data);
		bBuffer.flip();

		// 数据包发送
		OutputStream outStream = socket.getOutputStream();
		outStream.write(bBuffer.array());
		outStream.flush();// 发送给服务器了

		InputStream inStream = socket.getInputStream();
		byte[] recHeadBuffer = new byte[RESPONSE_HEAD_LENGTH];
		this.readFixedLenToBuffer(inStream, recHeadBuffer);

		// 读取应答头数据
		ByteBuffer receiveBuf = ByteBuffer.wrap(recHeadBuffer);// 按字节直接装入
		receiveBuf.order(ByteOrder.LITTLE_ENDIAN);
		receiveBuf.position(10);// 跳过前10个字节

		int encrypt = receiveBuf.get();// 第十一字节 是否加密
		int deflate = receiveBuf.get();// 第十二字节 是否压缩
		int packetType = receiveBuf.get();
		int totalLength = receiveBuf.getInt();// 字节数据长度
		int totalRecord = receiveBuf.getInt();// 总记录数
		int columnlength = receiveBuf.getInt();// 字段长度
		int funcCode = receiveBuf.getInt();// 功能代码

		int mingwenLength2 = receiveBuf.getInt();
		byte[] bodyBuffer = this.readFixedLen(inStream, totalLength);
		byte[] mingwen = null;// 解压缩后的字节数组

		// 需要解密的话
		if (encrypt == 1) {
			bodyBuffer = desHelper.decrypt(bodyBuffer);// 开始解密

		}
		// 需要解压缩，先解密再解压缩
		if (encrypt == 1 && deflate == 1) {
			if (mingwenLength2 < 0 || mingwenLength2 > bodyBuffer.length) {
				throw new Exception("读取数据出错，不正确的数据长度");
			}
			mingwen = new byte[mingwenLength2];
			System.arraycopy(bodyBuffer, 0, mingwen, 0, mingwenLength2);// 如果是既加密了
																		// 也压缩了
																		// 那么，原来的数据就是解密结果的前mingwenLength2个字节。
			mingwen = inflate(mingwen);
		} else if (deflate == 1) {
			// 如果没加密 而是单纯的 解压缩
			bodyBuffer = inflate(bodyBuffer);
		}

		// 开始解析收到的数据

		// 先确定是否是压缩又加密了 如果是我们只有 上面取得mingwen数据
		// 否则，我们只有上面取得的bodyBuffer
		if (encrypt == 1 && deflate == 1) {
			this.strAnsData = new String(mingwen, "GBK");
		} else {
			this.strAnsData = new String(bodyBuffer, "GBK");
		}

		String[] rowArray = this.strAnsData.split(STX);// 按记录分隔
		if (rowArray.length > 0) {
			String resultStr = rowArray[0];
			String[] colArray = resultStr.split(SOH);
			if (colArray.length == 2) {
				this.errorNo = Integer.parseInt(colArray[0]);// 得到错误编号
				this.errorMsg = colArray[1];
			}
		}

		if (rowArray.length >= 3) {
			String fieldStr = rowArray[1];
			String[] fieldArray = fieldStr.split(SOH);// 这个会直接放入一个数组中去。

			for (int i = 0; i < fieldArray.length; i++) {
				fieldList.add(fieldArray[i]);// 在list中加入字段 字段作为key
			}

			Map valueMap;
			for (int i = 2; i < rowArray.length; i++) {
				valueMap = new HashMap();
				String valueStr = rowArray[i];
				String[] valueArray = valueStr.split(SOH);
				for (int n = 0; n < valueArray.length; n++) {
					valueMap.put(fieldArray[n], valueArray[n]);// 这个会取每个数组中的值。
				}
				this.valueList.add(valueMap);
			}
			this.position = -1;// 重置游标位置
		}
	}

	/**
	 * 向ASClient对象中追加需查询或交易的域名，调用次数应与setValue方法相同，否则执行sendReceive会失败。
	 * 本方法必须与setHead、setRange和setValue配合使用，setHead和setRange在sendReceive前已调用过。
	 * 
	 * @param field
	 *            请求字段名
	 */
	public void setField(String field) {
		this.reqFieldList.add(field);
	}

	/**
	 * 在使用ASClient对象前设置分支号和功能号。
	 * 
	 * @param branch
	 *            分支号
	 * @param funcNo
	 *            功能号
	 * 
	 */
	public void setHead(int branch, int funcNo) {
		this.branch = branch;
		this.funcNo = funcNo;
	}

	/**
	 * 在使用ASClient对象前设置需与Server交互流程的输入输出对象数量，本方法会将应答数据缓冲清空。
	 * 
	 * @param range
	 *            输入输出对象数量
	 */
	public void setRange(int range) {
		this.range = range;
		this.strAnsData = "";
	}

	/**
	 * 向ASClient对象中追加需查询或交易的值，调用次数应与setField相同，否则执行sendReceive会失败。
	 * 本方法必须与setHead、setRange和setField配合使用，setHead和setRange在sendReceive前已调用过。
	 * 
	 * @param value
	 *            请求值
	 */
	public void setValue(String value) {
		this.reqValueList.add(value);
	}

	/**
	 * 从数据流中读取定长字节到缓冲区
	 * 
	 * @param inStream
	 *            数据流
	 * @param buffer
	 *            读取数据存放的缓冲区
	 * @throws Exception
	 *             读取异常时抛出
	 */
	private void readFixedLenToBuffer(InputStream inStream, byte[] buffer)
			throws Exception {
		int count = 0;
		int remainLength = buffer.length;
		int bufLength = buffer.length;
		int readLength = 0;
		while (true) {
			count = inStream.read(buffer, readLength, remainLength);
			if ((count == -1) && (readLength != bufLength)) {
				throw new Exception("读取数据出错，不正确的数据结束");
			}

			readLength += count;
			if (readLength == bufLength) {
				return;
			}

			remainLength = bufLength - readLength;
		}
	}

	/**
	 * 从数据流中读取指定长度的字节，缓冲区随实际收到的数据增长
	 * 
	 * @param inStream
	 *            数据流
	 * @param length
	 *            需读取的字节数
	 * @return 读取到的数据
	 * @throws Exception
	 *             读取异常时抛出
	 */
	private byte[] readFixedLen(InputStream inStream, int length)
			throws Exception {
		if (length < 0) {
			throw new Exception("读取数据出错，不正确的数据长度");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[Math.min(length, 8192)];
		int remain = length;
		while (remain > 0) {
			int count = inStream.read(chunk, 0, Math.min(remain, chunk.length));
			if (count == -1) {
				throw new Exception("读取数据出错，不正确的数据结束");
			}
			bos.write(chunk, 0, count);
			remain -= count;
		}
		return bos.toByteArray();
	}

	/**
	 * 加密
	 * 
	 * @param data
	 *            待加密数据
	 * @return 加密数据
	 * @throws Exception
	 *             加密异常时抛出
	 */
	private byte[] encrypt(byte[] data) throws Exception {
		String encryptKey = this.packetKey;
		byte[] passwordBuffer = SecurityHelper.getMD5(encryptKey);
		int passwordLength = passwordBuffer.length;

		byte[] resultBuffer = new byte[data.length];
		int pos = 0;
		for (int i = 0; i < data.length; i++) {
			if ((i % passwordLength) == 0) {
				pos = 0;
			}

			byte a = data[i];
			byte b = passwordBuffer[pos++];
			resultBuffer[i] = (byte) (a ^ b);
		}
		return resultBuffer;
	}

	/**
	 * 解密
	 * 
	 * @param data
	 *            加密后的数据
	 * @return 解密后的数据
	 * @throws Exception
	 *             解密异常时抛出
	 */
	private byte[] decrypt(byte[] data) throws Exception {
		String decryptKey = this.packetKey;
		byte[] passwordBuffer = SecurityHelper.getMD5(decryptKey);
		int passwordLength = passwordBuffer.length;

		byte[] resultBuffer = new byte[data.length];
		int pos = 0;
		for (int i = 0; i < data.length; i++) {
			if ((i % passwordLength) == 0) {
				pos = 0;
			}

			byte a = data[i];
			byte b = passwordBuffer[pos++];
			resultBuffer[i] = (byte) (a ^ b);
		}
		return resultBuffer;
	}

	/**
	 * 压缩
	 * 
	 * @param data
	 *            待压缩数据
	 * @return 压缩后数据
	 * @throws IOException
	 *             IO异常时抛出
	 */
	private byte[] deflate(byte[] data) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DeflaterOutputStream zos = new DeflaterOutputStream(bos);
		zos.write(data);
		zos.close();
		return bos.toByteArray();

	}

	/**
	 * 将服务器发送过来的压缩数据解压缩。
	 * 
	 * @param bodyData
	 *            发送过来的数据
	 * @return 解压缩之后的数据
	 * @throws IOException
	 */

	private byte[] inflate(byte[] bodyData) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InflaterOutputStream zos = new InflaterOutputStream(bos);
		zos.write(bodyData);
		zos.close();
		return bos.toByteArray();
	}

	public String getHost() {
		return host; // 服务器地址
	}

	private void setHost(String h) {
		this.host = h;
	}

	public int getPort() {

		return port;
	}

	private void setPort(int p) {
		this.port = p;
	}

	private void setpacketType(int packetType) {
		this.packetType = packetType;
	}

	private int getpacketType() {
		return packetType;
	}

	/**
	 * 将可用的连接从使用中列表移回未使用列表，并唤醒等待的线程
	 */
	protected void freepackAndMoveToUnusedList() {
		synchronized (smallpool.getSyncTXObject()) {
			synchronized (sync) {
				if (this.getStatus() == 1) {
					smallpool.getUsedSocketList().remove(this);
					smallpool.getUnsedSocketList().offer(this);
					this.setHandedOut(false);
				}
				sync.notifyAll();
			}
			smallpool.getSyncTXObject().notifyAll();
		}
	}

	protected void close(){
		freePack();
		disConnect();
	}
	protected long getConnectedTime() {
		return connectedTime;
	}

	protected void setConnectedTime(long connectedTime) {
		this.connectedTime = connectedTime;
	}


	protected boolean isHandedOut() {
		return handedOut;
	}

	protected void setHandedOut(boolean handedOut) {
		this.handedOut = handedOut;
		if (handedOut == true) {
			this.handedOutCount++;
			this.handedOutSince = System.currentTimeMillis();
		}
	}

	protected long getHandedOutCount() {
		return handedOutCount;
	}

	protected long getHandedOutSince() {
		return handedOutSince;
	}

	protected void setHandedOutCount(int handedOutCount) {
		this.handedOutCount = handedOutCount;
	}

	protected void setHandedOutSince(long handedOutSince) {
		this.handedOutSince = handedOutSince;
	}

	/**
	 * 示例：java melretix.ASClient 分支号 功能号 域名=值 ...
	 * 不带“=”的参数只设置域名，不设置值。
	 */
	public static void main(String[] args) throws Exception {
		ASClient client = ASClientFactory.getASClient();
		client.setHead(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		client.setRange(args.length - 2);
		for (int i = 2; i < args.length; i++) {
			int pos = args[i].indexOf('=');
			client.setField(pos < 0 ? args[i] : args[i].substring(0, pos));
			if (pos >= 0) {
				client.setValue(args[i].substring(pos + 1));
			}
		}
		client.sendReceive();
		System.out.println("errorNo=" + client.getErrorNo());
		System.out.println("errorMsg=" + client.getErrorMsg());
		while (client.next()) {
			StringBuilder record = new StringBuilder();
			for (short i = 0; i < client.getFieldNum(); i++) {
				String name = client.getFieldName(i);
				record.append(name + "=" + client.fieldByName(name) + " ");
			}
			System.out.println(record.toString().trim());
		}
		ASClientFactory.freeASClient(client);
	}

	protected Long getClientID() {
		return clientID;
	}

	protected void setClientID(Long clientID) {
		this.clientID = clientID;
	}

	protected SmallPool getSmallpool() {
		return smallpool;
	}

	protected void setSmallpool(SmallPool smallpool) {
		this.smallpool = smallpool;
	}

	protected Object getSync() {
		return sync;
	}

	protected void setSync(Object sync) {
		this.sync = sync;
	}

	protected int getStatus() {
		return status;
	}

	protected void setStatus(int status) {
		this.status = status;
	}

	protected int getFuncNo() {
		return funcNo;
	}

	protected void setFuncNo(int funcNo) {
		this.funcNo = funcNo;
	}

}
