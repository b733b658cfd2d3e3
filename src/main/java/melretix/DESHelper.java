package melretix;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加密解密辅助类（ECB模式，PKCS5填充），密钥为配置项packet.key的前8个字节
 */
public class DESHelper {

	/**
	 * DES密钥
	 */
	private SecretKeySpec key;

	public DESHelper() {
		this.key = new SecretKeySpec(Configuration.getString("packet.key")
				.getBytes(), 0, 8, "DES");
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
	public byte[] encrypt(byte[] data) throws Exception {
		return this.doFinal(Cipher.ENCRYPT_MODE, data);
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
	public byte[] decrypt(byte[] data) throws Exception {
		return this.doFinal(Cipher.DECRYPT_MODE, data);
	}

	private byte[] doFinal(int mode, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, this.key);
		return cipher.doFinal(data);
	}
}
