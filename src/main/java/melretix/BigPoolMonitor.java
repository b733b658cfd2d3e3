/*
 * Serves a small HTTP status page over raw sockets for one shared BigPool. run() binds the
 * configured port and hands each accepted connection to its own BigPoolMonitorThread. That thread
 * reads only the request line and answers only a GET of "/status", in any letter case. It builds
 * one HTML page from JVM memory figures, a summary table per pool, and a row per pooled client,
 * all read through BigPool's index accessors. The page is written as an HTTP/1.1 200 response
 * encoded in GBK, then the socket is closed. Request threads read the pool concurrently with its
 * normal users; this class takes no locks.
 */
package melretix;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * a monitor server,with functions of checking the resource status of connection pool,
 * then displays those data in webpage on request of "/status".
 * 
 * @see ASClientFactory
 * @see BigPool
 */
public class BigPoolMonitor implements Runnable{
	
	/**
	 * Every request thread reads from this same pool instance.
	 */
	private BigPool mainServer=null;
	private int port=0;
	private ServerSocket svrSocket=null;
	
	/**
	 * Only stores its arguments; the socket is not opened until run() executes on a thread.
	 */
	protected BigPoolMonitor(int port,BigPool server){
		this.mainServer=server;
		this.port=port;
	}
	
	 /**
	  * Blocks forever, so it must be started on its own thread.
	  */
	 public void run(){		 
		 try{
			svrSocket=new ServerSocket(port);	 
			// One new thread per connection, so a slow client cannot hold up the accept loop.
			while(true){
				Socket clientSocket=svrSocket.accept();
				new BigPoolMonitorThread(clientSocket).start();
			}
		}catch(Exception ex){
			// An exception from binding the port or from accept() leaves the loop, so the monitor
			// stops serving after logging it.
			logger.error("",ex);
		}
	 }
	
	/**
	 * Handles exactly one connection and then closes it.
	 */
	protected class BigPoolMonitorThread extends Thread{
		private Socket clientSocket=null;
		public BigPoolMonitorThread(Socket socket){
			clientSocket=socket;
		}
		public void run(){
			BufferedReader reader=null;
			PrintWriter writer=null;
						
			try{
				reader=new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
				// Autoflush is on, and the response bytes are encoded as GBK to match the charset
				// named in the HTTP header.
				writer=new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream(),"GBK"),true);
				// Request headers after the first line are never read; the request line alone
				// decides the response.
				String firstLine=reader.readLine();				
				String url=getURL(firstLine);
				// Any other path gets no response at all; the finally block just closes the
				// connection.
				if("/status".equalsIgnoreCase(url)){
					showServerStatus(writer);
				}
			}catch(Exception ex){
				ex.printStackTrace();
				logger.error("",ex);
			}finally{
				// Close failures are swallowed, so a broken client cannot make the thread throw
				// after the response is sent.
				try{
					if(reader!=null)reader.close();
					if(writer!=null)writer.close();
					if(clientSocket!=null)clientSocket.close();
				}catch(Exception e){}
			}
		}
		/**
		 * Given "GET /status HTTP/1.1", it drops the first four characters to leave "/status
		 * HTTP/1.1", cuts at the space (pos 7) and returns "/status". A non-GET line gives "" and
		 * so never matches. A query string stays attached, so "/status?x" is not recognised.
		 */
		private String getURL(String line){
			if(!line.startsWith("GET"))return "";
			line=line.substring(4);
			int pos=line.indexOf(" ");
			if(pos>0)line=line.substring(0, pos);
			return line;
		}
		/**
		 * Builds the entire page in memory first, then sends it in one write. If a pool lookup
		 * throws partway through, nothing is sent.
		 */
		private void showServerStatus(PrintWriter writer)throws Exception{
			
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat hourFormat=new SimpleDateFormat("HH:mm:ss");
					
			
			StringBuffer buf=new StringBuffer();
			buf.append("<html>\n");
			buf.append("<head>\n");
			buf.append("  <meta http-equiv=\"Content-Language\" content=\"zh-cn\">\n");
			buf.append("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\">\n");
			buf.append("  <title>状态监控</title>\n");
			buf.append("</head>\n");
			buf.append("<body>\n");
			
			buf.append("  <br>\n");
			buf.append("  <br>\n");
			buf.append("  <br>\n");
			// Memory figures are whole mebibytes by integer division: 268435456 bytes gives 256M,
			// and anything below 1048576 bytes shows as 0M.
			Runtime rt=Runtime.getRuntime();
			buf.append("  <table width=\"465\"  align=\"center\" cellpadding=\"2\" cellspacing=\"1\" bgcolor=\"#969696\" height=\"66\">\n");
			buf.append("    <tr bgcolor=\"#ffffff\">\n");
			buf.append("      <td width=\"121\">总内存数:</td>\n");
			buf.append("      <td width=\"103\">"+((int)(rt.totalMemory()/1024/1024))+"M</td>\n");
			buf.append("      <td width=\"133\">可用最大内存数：</td>\n");
			buf.append("      <td width=\"87\">"+((int)(rt.maxMemory()/1024/1024))+"M</td>\n");
			buf.append("    </tr>\n");
			buf.append("    <tr bgcolor=\"#ffffff\">\n");
			buf.append("      <td width=\"121\">空闲内存数:</td>\n");
			buf.append("      <td width=\"103\">"+((int)(rt.freeMemory()/1024/1024))+"M</td>\n");
			buf.append("      <td width=\"133\">处理器个数：</td>\n");
			buf.append("      <td width=\"87\">"+(rt.availableProcessors())+"</td>\n");
			buf.append("    </tr>\n");
			buf.append("  </table>\n");
			
			buf.append("  <br>\n");
			buf.append("  <br>\n");
			buf.append("  <table width=\"465\"  align=\"center\" cellpadding=\"2\" cellspacing=\"1\" bgcolor=\"#969696\" height=\"66\">\n");
			buf.append("    <tr bgcolor=\"#ffffff\">\n");
			buf.append("      <td width=\"121\">连接池数量:</td>\n");
			buf.append("      <td width=\"103\">"+mainServer.getSmallPoolNum()+"</td>\n");
			buf.append("    </tr>\n");
			buf.append("  </table>\n");
			
			// Loop bounds come from getSmallPoolNum(), so indexes stay within the keys that
			// BigPool.init created.
			for(int i=0;i<mainServer.getSmallPoolNum();i++){
				String spstatus="";
				if(mainServer.getSmallPool(i).isServerCanConnect())
					spstatus="<font color=\"red\">主机正常</font>";
				else
					spstatus="<font color=\"red\">主机异常!请检查!</font>";
				// Both counts are read before the table is built and are not taken at the same
				// instant. Under load, used plus unused may not equal the current pool size shown
				// in the same table.
				int usedSize=mainServer.getSmallPoolUsedSocketListSize(i);
				int unsedSize=mainServer.getSmallPoolUnsedSocketListSize(i);
				buf.append("  <br>\n");
				buf.append("  <table width=\"465\"  align=\"center\" cellpadding=\"2\" cellspacing=\"1\" bgcolor=\"#969696\" height=\"66\">\n");
				buf.append("    <tr height=\"29\" bgcolor=\"#ffffff\">\n");
				buf.append("      <td width=\"121\">连接池IP:</td>\n");
				buf.append("      <td width=\"103\">"+mainServer.getSmallPoolHost(i)+"</td>\n");				
				buf.append("      <td width=\"133\">连接池端口：</td>\n");
				buf.append("      <td width=\"87\">"+mainServer.getSmallPoolPort(i)+"</td>\n");
				buf.append("    </tr>\n");
				buf.append("    <tr height=\"29\" bgcolor=\"#ffffff\">\n");
				buf.append("      <td width=\"121\">最小连接数:</td>\n");
				buf.append("      <td width=\"103\">"+mainServer.getMinPoolSize(i)+"</td>\n");				
				buf.append("      <td width=\"133\">最大连接数：</td>\n");
				buf.append("      <td width=\"87\">"+mainServer.getMaxPoolSize(i)+"</td>\n");
				buf.append("    </tr>\n");
				buf.append("    <tr height=\"29\" bgcolor=\"#ffffff\">\n");
				buf.append("      <td width=\"121\">当前连接数:</td>\n");
				buf.append("      <td width=\"103\">"+mainServer.getCurrentPoolSize(i)+"</td>\n");				
				buf.append("      <td width=\"133\">最大ID：</td>\n");
				buf.append("      <td width=\"87\">"+mainServer.getMaxClientID(i)+"</td>\n");
				buf.append("    </tr>\n");
				buf.append("    <tr height=\"29\" bgcolor=\"#ffffff\">\n");
				buf.append("      <td width=\"121\">已使用连接数:</td>\n");
				buf.append("      <td width=\"103\">"+usedSize+"</td>\n");				
				buf.append("      <td width=\"133\">未使用连接数：</td>\n");
				buf.append("      <td width=\"87\">"+unsedSize+"</td>\n");
				buf.append("    </tr>\n");
				buf.append("    <tr height=\"29\" bgcolor=\"#ffffff\">\n");
				buf.append("      <td width=\"121\">当前连接池状态:</td>\n");
				buf.append("      <td width=\"103\">"+spstatus+"</td>\n");				
				buf.append("      <td width=\"133\">检测时间：</td>\n");
				// The check time is the moment each table row is formatted, not when the request
				// arrived.
				buf.append("      <td width=\"87\">"+dateFormat.format(new Date())+"</td>\n");
				buf.append("    </tr>\n");
				buf.append("  </table>\n");
			}			
			buf.append("  <br>\n");
			buf.append("  <br>\n");
			for(int i=0;i<mainServer.getSmallPoolNum();i++){
				// toArray copies each list once, so the row loops below work on a fixed snapshot
				// even if connections are handed out meanwhile.
				Object[] unused=mainServer.getSmallPool(i).getUnsedSocketList().toArray();
				Object[] used=mainServer.getSmallPool(i).getUsedSocketList().toArray();
				buf.append("  <br>\n");
		        buf.append("          <table width=\"900\"  align=\"center\" cellpadding=\"2\" cellspacing=\"1\" bgcolor=\"#969696\" height=\"66\">\n");
		          buf.append("            <tr height=\"29\" bgcolor=\"#ffffff\">\n");
		          buf.append("                 <td width=\"100\" align=\"center\">IP地址</td>\n");
		          buf.append("                 <td width=\"100\" align=\"center\">端口</td>\n");
		          buf.append("                 <td width=\"100\" align=\"center\">ID</td>\n");
		          buf.append("                 <td width=\"100\" align=\"center\">首次访问时间</td>\n");
		          buf.append("                 <td width=\"100\" align=\"center\">最后访问时间</td>\n");
	      		  buf.append("      \t\t\t<td width=\"100\" align=\"center\">连接时间(秒)</td>\n");
	      		  buf.append("      \t\t\t<td width=\"100\" align=\"center\">总访问次数</td>\n");
	      		  buf.append("      \t\t\t<td width=\"100\" align=\"center\">状态</td>\n");
	      		  buf.append("      \t\t\t<td width=\"100\" align=\"center\">功能号</td>\n");
	    		  buf.append("    \t\t\t</tr>\n");
	    		  ASClient asclient=null;
	    		  // Idle clients: the first-access column shows getConnectedTime and the
	    		  // last-access column shows getHandedOutSince.
	    		  for(int j=0;j<unused.length;j++){
	    			  asclient=(ASClient)unused[j];
	    			  String host=asclient.getHost();
	    			  int port=asclient.getPort();
	    			  Long clientID=asclient.getClientID();
	    			  long conntime=asclient.getConnectedTime();
	    			  long lastaccesstime=asclient.getHandedOutSince();
	    			  long conncounted=asclient.getHandedOutCount();
	    			  buf.append("            <tr height=\"29\" bgcolor=\"#ffffff\">\n");
					  buf.append("                 <td width=\"100\" align=\"center\">"+host+"</td>\n");
					  buf.append("                 <td width=\"100\" align=\"center\">"+port+"</td>\n");
					  buf.append("                 <td width=\"100\" align=\"center\">"+clientID+"</td>\n");
					  buf.append("                 <td width=\"100\" align=\"center\">"+dateFormat.format(new Date(conntime))+"</td>\n");
					  buf.append("                 <td width=\"100\" align=\"center\">"+dateFormat.format(new Date(lastaccesstime))+"</td>\n");
					  // Idle clients always show 0 in the connection-time column and a blank
					  // function number.
					  buf.append("      \t\t\t<td width=\"100\" align=\"center\">0</td>\n");
					  buf.append("      \t\t\t<td width=\"100\" align=\"center\">"+conncounted+"</td>\n");
					  buf.append("      \t\t\t<td width=\"100\" align=\"center\">未使用</td>\n");
					  buf.append("      \t\t\t<td width=\"100\" align=\"center\"></td>\n");
					  buf.append("    \t\t\t</tr>\n");
	    		  } 
	    		  // Busy clients also show the function number from getFuncNo.
	    		  for(int j=0;j<used.length;j++){
	    			      asclient=(ASClient)used[j];
		    			  String host=asclient.getHost();
		    			  int port=asclient.getPort();
		    			  Long clientID=asclient.getClientID();
		    			  long conntime=asclient.getConnectedTime();
		    			  long lastaccesstime=asclient.getHandedOutSince();
		    			  long conncounted=asclient.getHandedOutCount();
		    			  int funcno=asclient.getFuncNo();
		    			  buf.append("            <tr height=\"29\" bgcolor=\"#ffffff\">\n");
						  buf.append("                 <td width=\"100\" align=\"center\">"+host+"</td>\n");
						  buf.append("                 <td width=\"100\" align=\"center\">"+port+"</td>\n");
						  buf.append("                 <td width=\"100\" align=\"center\">"+clientID+"</td>\n");
						  buf.append("                 <td width=\"100\" align=\"center\">"+dateFormat.format(new Date(conntime))+"</td>\n");
						  buf.append("                 <td width=\"100\" align=\"center\">"+dateFormat.format(new Date(lastaccesstime))+"</td>\n");
						  // Seconds since the client was last handed out, as a double: 1500 ms
						  // elapsed prints 1.5.
						  buf.append("      \t\t\t<td width=\"100\" align=\"center\">"+((System.currentTimeMillis()-lastaccesstime)*1.0/1000.0)+"</td>\n");
						  buf.append("      \t\t\t<td width=\"100\" align=\"center\">"+conncounted+"</td>\n");
						  buf.append("      \t\t\t<td width=\"100\" align=\"center\">已使用</td>\n");
						  buf.append("      \t\t\t<td width=\"100\" align=\"center\">"+funcno+"</td>\n");
						  buf.append("    \t\t\t</tr>\n");
		    		  } 	        
		          buf.append("          </table>\n");
	    		  
			}
		  buf.append("  <br>\n");
		  buf.append("  <br>\n");
		  buf.append("</body>\n");
		  buf.append("</html>");
			
		  printHTML(writer,buf.toString());
		}
		
	    /**
	     * No Content-Length is sent, so the client finds the end of the body when the connection
	     * closes in run()'s finally block.
	     */
	    private void printHTML(PrintWriter writer,String content){		    
		    writer.print("HTTP/1.1 200 OK\r\n");
		    writer.print("Server: Think AppServer\r\n");
		    writer.print("Content-Type: text/html; charset=GBK\r\n");
		    // The empty CRLF line ends the headers; everything after it is the body.
		    writer.print("\r\n");		    
		    writer.print(content);  	    
		    // Pushes everything out before the caller closes the socket, since print alone does
		    // not trigger PrintWriter's autoflush.
		    writer.flush();
	    }		
	}
}
