/*
 * Launches the StandIn server once per JVM as a child java process running the stubs source file,
 * with its output in target/asserver.log. start blocks until the port accepts connections, and a
 * shutdown hook kills the process when the JVM exits.
 */
package melretix;

import java.io.File;
import java.net.Socket;

/**
 * 测试辅助：以子进程启动替身服务器 stubs/ASServer.java（端口同测试配置）
 */
class StandIn {

	static final int PORT = 19001;

	private static Process process;

	/**
	 * 启动替身服务器并等待其可连接，JVM退出时结束它
	 */
	static synchronized void start() throws Exception {
		// Later calls skip the launch and only wait for the port, so test classes share one
		// process.
		if (process == null) {
			process = new ProcessBuilder(System.getProperty("java.home")
					+ "/bin/java", "stubs/ASServer.java", String.valueOf(PORT))
					.redirectErrorStream(true)
					.redirectOutput(new File("target/asserver.log")).start();
			final Process p = process;
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				public void run() {
					try {
						p.destroyForcibly().waitFor();
					} catch (InterruptedException e) {
					}
				}
			}));
		}
		waitForPort(PORT);
	}

	/**
	 * 等待端口可连接，最多30秒
	 */
	static void waitForPort(int port) throws Exception {
		for (int i = 0; i < 300; i++) {
			try {
				// The probe connection is closed at once; only whether connecting succeeds
				// matters.
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new Exception("端口" + port + "无法连接");
	}
}
