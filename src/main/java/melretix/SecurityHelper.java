package melretix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 安全辅助类
 */
public class SecurityHelper {

	/**
	 * 计算字符串的MD5摘要
	 * 
	 * @param str
	 *            原始字符串
	 * @return 16字节的MD5摘要
	 * @throws NoSuchAlgorithmException
	 *             不支持MD5时抛出
	 */
	public static byte[] getMD5(String str) throws NoSuchAlgorithmException {
		return MessageDigest.getInstance("MD5").digest(str.getBytes());
	}
}
