/*
 * Keeps a pool of ASClient connections to one host and port. The clients are split between a queue
 * of idle clients and a queue of handed-out ones, and currentPoolSize counts the live clients in
 * both. The constructor fills the idle queue to minPoolSize and then starts three threads: one
 * probes the server and rebuilds the pool after an outage, one heartbeats idle clients and closes
 * those that fail, and one closes clients handed out longer than the pool.timeout setting.
 * getConnection moves an idle client to the used queue, creating a new one while the count is
 * below maxPoolSize. Queue moves and count changes synchronize on syncTXObject, which the check
 * threads also hold.
 */
package melretix;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

public class SmallPool {
	private static Logger debug = Logger.getLogger(SmallPool.class);
	private List sp = new ArrayList();

	// 服务端client最大的id号
	private Long maxClientID = 0L;	//最大的id号
	
	
	private String	host;		//所连接的服务器地址
	private int		port;
	private int 	minPoolSize;//连接池中连接的最小数
	private int 	maxPoolSize;//连接池中连接的最大数
	/**
	 * Raised when a new client enters the idle queue and lowered by each closeClient; the health
	 * thread resets it to 0 before rebuilding.
	 */
	private int 	currentPoolSize;//连接池中当前的连接数
	private String servername;
	
	/**
	 * Holds clients from getConnection; the used-list thread cycles through it and closes any held
	 * longer than pool.timeout.
	 */
	LinkedBlockingQueue usedSocketList =new LinkedBlockingQueue();  // 用于存储分配了的ASClient对象的队列
	LinkedBlockingQueue unsedSocketList =new LinkedBlockingQueue();  //用于存储未分配的ASClient对象的队列
	
	private Thread CheckThread = null;    // 连接池线程
	private Thread CheckUnsedSocketListThread = null;    // 未使用SocketList池线程
	private Thread CheckUsedSocketListThread = null;    // 已使用SocketList池线程
	private Thread monitorThread = null; // System Monitor Thread; 
	public int in = 0;
	public int out = 0;
	public int unsed_in = 0;
	public int unsed_out = 0;

	/**
	 * Lock for both queues and currentPoolSize; every notifyAll in this class is on this object,
	 * except the one in the id counter.
	 */
	private Object syncTXObject = new Object();
	/**
	 * Guards only maxClientID, so ids can be issued while another thread holds syncTXObject.
	 */
	private Object sync_maxclientid_Object = new Object();

	
	/**
	 * Leaves host, port and sizes unset and starts no threads.
	 */
	protected SmallPool(){
	}

	/**
	 * Loops until minPoolSize clients were created. A failed creation leaves the count unchanged,
	 * so the loop tries again after 100 ms.
	 */
	protected void initPool() 
	{
		try {
			// Counting restarts from zero, and each success raises it through
			// addNewClientToNotUsedList, so the loop ends after exactly minPoolSize successes.
			this.currentPoolSize = 0;
			while (this.currentPoolSize < this.minPoolSize) {
				ASClient iasclient = this.createASClient(host,port);
				if (iasclient != null)
				{
					this.addNewClientToNotUsedList(iasclient);
					logger.error(this.host+":"+this.port+"创建连接成功。。。");
				}
				else
				{
					logger.error(this.host+":"+this.port+"创建连接失败。。。");
					Thread.sleep(100);
				}
			}
		}
		catch (Exception e) {
			// An exception from createASClient or the sleep is only logged, and initPool returns
			// with fewer than minPoolSize clients.
			logger.error("",e);
		}
	}

	/*
	 *  构造器,针对每一服务器,服务器地址，和占用端口号
	 */
	protected SmallPool(String servername, String host, int port) {
		// Defaults are at least 10 and at most 50 clients.
		this(servername,host, port, 10, 50);
	}
	
	/*
	 *  构造器,针对每一服务器,服务器地址，和占用端口号
	 *  同时在此设定
	 *  线程的最大值与最小值
	 */
	protected SmallPool(String servername,String host, int port, int minPoolSize, int maxPoolSize) {
		this.servername = servername;
		this.host = host;
		this.port = port;
		this.minPoolSize = minPoolSize;
		this.maxPoolSize = maxPoolSize;
		// Runs before the threads start, so the constructor blocks until minPoolSize clients pass
		// a heartbeat or creation throws.
		initPool();

		CheckThread = new SmallPoolCheckThread(this);
		CheckThread.start();
		
		CheckUnsedSocketListThread = new SmallPoolCheckUnsedSocketListThread(this);
		CheckUnsedSocketListThread.start();
		
		CheckUsedSocketListThread = new SmallPoolCheckUsedSocketListThread(this);
		CheckUsedSocketListThread.start();
		
	}

     /*
	*  从未使用队列中取得一个连接，没有时尝试扩展连接池
	 */
	protected synchronized ASClient getConnection() throws Exception {
		// This method and takeOneNotUsedAndMoveToUsed both synchronize on this pool, so concurrent
		// getConnection calls are served one at a time.
		ASClient client = this.takeOneNotUsedAndMoveToUsed();
		if (client == null) {
			// Growth stops at maxPoolSize. A new client goes to the idle queue and is handed out
			// from there.
			if ((currentPoolSize < maxPoolSize)) {
				ASClient c = this.createASClient(host,port);
				if (c != null) 
				{
					this.addNewClientToNotUsedList(c);
					client = this.takeOneNotUsedAndMoveToUsed();
				}
				else
				{
					logger.error("无法创建新的连接！无法扩展连接池！请检查到中间件服务器的连通性！");
				}
				// Null here means creation failed, so a caller must handle a null result as well
				// as an exception from createASClient.
				return client;
			} 
			else 
			{
				
				logger.debug("线程池中不存在空闲的链接");
				// Example: with maxPoolSize 50, 50 live clients and none idle, callers get null at
				// once rather than waiting.
				return null;
			}
		} 
		else 
		{
			
			return client;
		}
	}
	


	  /*
	 *  关闭连接池,关闭线程
	 * */
	protected void shutdown() {
		// 关闭连接
		try {
			// 先停止三个检查线程
			CheckThread.interrupt();
			// interrupt() does not wait for the threads to stop; a thread blocked in sleep leaves
			// through its InterruptedException handler.
			CheckUnsedSocketListThread.interrupt();
			CheckUsedSocketListThread.interrupt();
			// 再将现在空闲的client关闭
			Iterator iter = unsedSocketList.iterator();
			while(iter.hasNext())
			{
				// 得到的客户端为空闲客户端
				ASClient client = (ASClient)iter.next();
				closeClient(client);
			}
			// 再将现在正在用的client关闭
			Iterator iter1 = usedSocketList.iterator();
			while(iter1.hasNext())
			{
				// 得到的客户端为正在使用的客户端
				ASClient client = (ASClient)iter1.next();
				// closeClient lowers currentPoolSize for each client; the queues themselves are
				// emptied only by the clear calls that follow.
				closeClient(client);
			}
			unsedSocketList.clear();
			usedSocketList.clear();
		} 
		catch (Exception ex) 
		{
			logger.error("",ex);
		}
	}

	  /*
	 *  针对端口与服务地址，建立个性化的new ASClient
	 */
	protected ASClient createASClient(String host,int port) throws Exception
	{
		ASClient client = new ASClient(host,port);
		// A client gets this pool and an id only after its heartbeat succeeds; a failed client is
		// closed, consumes no id, and null is returned.
		if (this.isNormal(client)) 
		{
			client.setSmallpool(this);
			Long clientid = this.getNextClientID();
			client.setClientID(clientid);
			logger.error("创建新连接"+client.getHost()+":"+client.getPort()+":"+client.getClientID());
			return client;
		} 
		else 
		{
			logger.error("创建新连接"+client.getHost()+":"+client.getPort()+"失败");
			client.close();
			return null;
		}
	}
	/*
	 *  检查服务器之使用。
	 */
	protected ASClient createASClient_checkServer(String host,int port) throws Exception
	{
		// Same steps as createASClient; the health thread calls this one while holding
		// syncTXObject.
		ASClient client = new ASClient(host,port);
		if (this.isNormal(client)) 
		{
			client.setSmallpool(this);
			Long clientid = this.getNextClientID();
			client.setClientID(clientid);
			logger.error("创建新连接"+client.getHost()+":"+client.getPort()+":"+client.getClientID());
			return client;
		} 
		else 
		{
			logger.error("创建新连接"+client.getHost()+":"+client.getPort()+"失败");
			client.close();
			return null;
		}
	}
    /*
	*  检查连接是否有没有用空的
	 */
	protected boolean isNormal(ASClient client) throws Exception
	{
		// A null client counts as not normal and nothing is sent; otherwise the heartbeat result
		// decides.
		if (client != null) {
			if (client.sendHeartBeat())
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		return false;
	}

	protected int getCurrentPoolSize() {
		return currentPoolSize;
	}
	
	protected void setCurrentPoolSizeAddOne() {
		// Updated under syncTXObject so it cannot interleave with queue moves or the health
		// thread's reset; notifyAll wakes any thread waiting on that lock.
		synchronized(this.getSyncTXObject()){
			this.currentPoolSize = this.getCurrentPoolSize()+1;
			this.getSyncTXObject().notifyAll();
		}
	}
	
	protected void setCurrentPoolSizeMinusOne() {
		synchronized(this.getSyncTXObject()){
			this.currentPoolSize = this.getCurrentPoolSize()-1;
			this.getSyncTXObject().notifyAll();
		}
	}
	
	
	protected int getMaxPoolSize() {
		return maxPoolSize;
	}

	protected void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	protected int getMinPoolSize() {
		return minPoolSize;
	}

	protected void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	protected String getHost() {
		return host;
	}

	protected void setHost(String host) {
		this.host = host;
	}

	protected int getPort() {
		return port;
	}

	protected void setPort(int port) {
		this.port = port;
	}

	protected int getUsedSocketListSize() {
		return this.getUsedSocketList().size();
	}

	protected int getUnsedSocketListSize() {
		return this.getUnsedSocketList().size();
	}
	
	protected Long getMaxClientID()
	{
		return this.maxClientID;
	}
	protected Long getNextClientID()
	{
		synchronized(sync_maxclientid_Object)
		{
			// Returns the old value and then increments: with maxClientID at 0 the caller gets 0
			// and the field becomes 1.
			long temp = this.maxClientID;
			this.maxClientID++;
			sync_maxclientid_Object.notifyAll();
			return temp;
		}
	}
	/**
	 * Health-check thread: it probes the server with a plain TCP connect and, once the server
	 * answers again after being unreachable, discards every client and rebuilds the pool to
	 * minPoolSize.
	 */
	private class SmallPoolCheckThread extends Thread
	{
		// 持有自己所管理的smallpool的参照
		SmallPool smallp = null;
		SmallPoolCheckThread(SmallPool s)
		{
			this.smallp = s;
		}

		public void run() 
		{
			// The outer loop restarts the check after any exception other than an interrupt.
			while (true) {
				try {
					while(true)
					{
						// 先检查服务器是否存活，不在就不断重复直到再次连通
						if(!isServerCanConnect())
						{
							// Probes again every 100 ms until a connect succeeds, logging each
							// failure.
							while(!isServerCanConnect())
							{
								logger.error(this.getSmallPool().getServername()+":"+this.getSmallPool().getHost()+":"+this.getSmallPool().getPort()+"端口：服务器不可连接");
								this.sleep(100);
							}
							// 当服务器再次找到后，，此时连接池里的情况要更新 也就是说所有的连接，让他全部死去
							synchronized(this.getSmallPool().getSyncTXObject())
							{
								// 把空余连接放光,并关闭改连接
								int unusedCount = this.getSmallPool().getUnsedSocketListSize();
								int usedCount = this.getSmallPool().getUsedSocketListSize();
								// Both counts are read before draining, so each loop stops after
								// that many takes or at the first empty poll.
								for(int i = 0;i<unusedCount;i++)
								{
									// The _checkServer helpers take no lock of their own; the
									// whole drain and rebuild runs inside this block, so methods
									// that lock syncTXObject wait until it ends.
									ASClient client = this.getSmallPool().takeOneNotUsed_checkServer();
									if(client == null)
									{
										break;
									}
									this.getSmallPool().closeClient(client);
								}
								
								for(int i = 0;i<usedCount;i++)
								{
									ASClient client = this.getSmallPool().takeOneUsed_checkServer();
									if(client == null)
									{
										break;
									}
									this.getSmallPool().closeClient(client);
								}
								// 把现有全部的连接全部清空，现有connection的数量改为0
								this.getSmallPool().getUnsedSocketList().clear();
				        		this.getSmallPool().getUsedSocketList().clear();
				        		// The count is forced to 0 whatever closeClient left it at, so the
				        		// rebuild starts from an empty pool.
				        		this.getSmallPool().setCurrentPoolSize(0);
								// 根据minsize 重新构造一次连接池！
					        	int poolSize = this.getSmallPool().getCurrentPoolSize();
					        	// poolSize++ compares before incrementing: with minSize 10 the
					        	// body runs for poolSize 0 through 9, ten creations, and the first
					        	// failed creation stops the rebuild early.
					        	int minSize = this.getSmallPool().getMinPoolSize();
					        	// 当添加的数目小于minSize时，增加
					        	while(poolSize++<minSize)
					        	{
									// 添加新连接的操作全部改为CHECK SERVER SMALLPOOL
									ASClient client = this.getSmallPool().createASClient_checkServer(smallp.host,smallp.port);
				        			if(client!=null)
				        			{
			        					// Uses the unlocked add, which still raises
			        					// currentPoolSize by one.
			        					smallp.addNewClientToNotUsedList_checkServer(client);
				        			}
				        			else
				        			{
				        				break;
				        			}
					        	}
					            this.getSmallPool().getSyncTXObject().notifyAll();
				        	}
						}
						else
						{
          					logger.error("检查连接池对应的服务器是否正常，服务器名称：" +
        							this.getSmallPool().getServername()+"可以正常连接");
							// 此等待为检查服务器的时间间隔！
							this.sleep(ASClientFactory.getTime_check_server());
						}
					}
				} 
				catch (InterruptedException ex) 
				{
					// shutdown发出的中断结束本线程，其他异常只重新开始外层循环
					return;
				}
				catch (Exception ex) 
				{
					logger.error("",ex);
				}
			}
		}

		/**
		 * True only if a TCP connection opens; the socket is closed at once and nothing is sent.
		 */
		private boolean isServerCanConnect() 
		{
			Socket socket = null;
			try
			{
				// 此步主要判断服务器是否正常
				socket = new Socket(smallp.host,smallp.port);
			}
			catch(Exception e)
			{
				return false;
			}
			finally
			{
				if(socket!=null)
				{
					try
					{
						socket.close();
					}
					catch(Exception e){}
				}
			}
			return true;
		}
		
		public SmallPool getSmallPool()
		{
			return this.smallp;
		}
	}
	/**
	 * Idle-list thread: each pass takes idle clients one at a time and heartbeats them, returning
	 * live ones to the idle queue and closing the rest, then sleeps
	 * ASClientFactory.getTime_check_unsed() ms.
	 */
	private class SmallPoolCheckUnsedSocketListThread extends Thread
	{
		// 持有自己所管理的smallpool的参照
		SmallPool smallp = null;
		SmallPoolCheckUnsedSocketListThread(SmallPool s)
		{
			this.smallp = s;
		}

		public void run() 
		{
			while (true) {
				try {
						while(true)
						{
							logger.error("检查未使用队列，未使用连接数：" + this.getSmallPool().getUnsedSocketListSize() + 
									"已经连接数：" + this.getSmallPool().getUsedSocketListSize());
							// 逐个检查未使用的连接，不可用的释放掉
							for(int i=0;i<this.getSmallPool().getUnsedSocketListSize();i++)
							{
								// 取出一个未使用的连接
								ASClient client = this.getSmallPool().takeOneNotUsed();
								// The loop bound re-reads the idle size on each iteration; a null
								// take means another thread emptied the queue meanwhile.
								if(client==null)
								{
									logger.error("检测未使用：连接池"+this.getSmallPool().getHost()+"："+this.getSmallPool().getPort()+"时,连接池无可用连接");
									break;
								}
								
								// 发送心跳检查连接是否可用
								if(client.sendHeartBeat())
								{
									
									// takeOneNotUsed marked the client handed out;
									// addToNotUsedList clears that flag and puts it back at the
									// tail of the queue.
									this.getSmallPool().addToNotUsedList(client);
								}
								else
								{
									logger.error("检测未使用：连接"+client.getHost()+"："+client.getPort()+":"+client.getClientID()+"发送侦测包失败，从未使用连接池中删除NewASClient对象");
									// closeClient lowers currentPoolSize, so getConnection can
									// later create a replacement up to maxPoolSize.
									this.getSmallPool().closeClient(client);
								}
							}
							this.sleep(ASClientFactory.getTime_check_unsed());
						}
				} 
				catch (InterruptedException ex) 
				{
					// shutdown时结束本线程
					return;
				}
				catch (Exception ex) 
				{
					logger.error("",ex);
				}
			}
		}

		/**
		 * Same probe as the health thread's, but it also logs connect and close failures.
		 */
		private boolean isServerCanConnect() 
		{
			Socket socket = null;
			try
			{
				// 此步主要判断服务器是否正常
				socket = new Socket(smallp.host,smallp.port);
			}
			catch(Exception e)
			{
				logger.error("",e);
				return false;
			}
			finally
			{
				if(socket!=null)
				{
					try
					{
						socket.close();
					}
					catch(Exception e)
					{
						logger.error("",e);
					}
				}
			}
			return true;
		}
		
		public SmallPool getSmallPool()
		{
			return this.smallp;
		}
		
	}
	/**
	 * Used-list thread: after each sleep of ASClientFactory.getTime_check_used() ms it cycles
	 * through the handed-out clients and closes those held past pool.timeout.
	 */
	private class SmallPoolCheckUsedSocketListThread extends Thread
	{
		// 持有自己所管理的smallpool的参照
		SmallPool smallp = null;
		SmallPoolCheckUsedSocketListThread(SmallPool s)
		{
			this.smallp = s;
		}

		public void run() 
		{
			while (true) {
				try {
						while(true)
						{
							logger.error("检查已使用队列,未使用连接数："+this.getSmallPool().getUnsedSocketListSize()+"已使用连接数："+this.getSmallPool().getUsedSocketListSize());
							this.sleep(ASClientFactory.getTime_check_used());
							// 检查已分配的连接，超时的关闭掉
							int temp = usedSocketList.size();
							// At most the counted number of clients are taken per pass, so clients
							// put back at the tail are not rechecked within the same pass.
							for(int i=0;i<temp;)
							{
								ASClient client;
								// The lock is taken once per client, so getConnection and other
								// queue moves can run between checks.
								synchronized(getSmallPool().getSyncTXObject())
								{
									// takeOneUsedWithoutLock takes no lock itself and relies on the
									// syncTXObject held here.
									client = this.getSmallPool().takeOneUsedWithoutLock();
									if(client!=null)
									{
										// Example: with pool.timeout 30000 and a client handed out
										// 45000 ms ago, 45000 > 30000, so the client is closed and
										// given status 0; at 20000 ms it gets status 1 and goes
										// back to the tail of the used queue.
										long lastAccessTime = client.getHandedOutSince();
										// pool.timeout is read and parsed for every client; a
										// non-numeric value throws NumberFormatException, which
										// the outer handler logs before the next pass.
										if (System.currentTimeMillis() - lastAccessTime > 
												Integer.parseInt(Configuration.getString("pool.timeout"))) 
										{
											// 超时则关闭连接
											this.getSmallPool().closeClient(client);
											client.setStatus(0);
										} 
										else 
										{
											client.setStatus(1);
											this.getSmallPool().addToUsedList(client);
										}
										// i counts only clients actually taken; an empty poll ends
										// the pass instead.
										i++;
									}
									else
									{
										logger.error("检测已使用：连接池"+this.getSmallPool().getHost()+"："+this.getSmallPool().getPort()+"时,连接池无连接");
										break;
									}
								}
							}
						}
				} 
				catch (InterruptedException ex) 
				{
					// shutdown时结束本线程
					return;
				}
				catch (Exception ex) 
				{
					logger.error("",ex);
				}
			}
		}
		public SmallPool getSmallPool()
		{
			return this.smallp;
		}
	}

	/**
	 * Same TCP probe as the health thread's, against this pool's host and port.
	 */
	protected boolean isServerCanConnect() {
		Socket socket = null;
		try {
			socket = new Socket(host, port);
		} catch (Exception e) {
			return false;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}
		return true;
	}
	
	protected String getServername() {
		return servername;
	}

	protected void setServername(String servername) {
		this.servername = servername;
	}

	/**
	 * Marks the client handed out without adding it to the used queue, so the caller must return
	 * it with addToNotUsedList or close it; returns null when no client is idle.
	 */
	public synchronized ASClient takeOneNotUsed() 
	{
		ASClient client = null;
		
		//删除空闲队列中的一个对象
		synchronized(syncTXObject)
		{
			client = (ASClient)this.unsedSocketList.poll();
			if(client!=null)
			{
				client.setHandedOut(true);
			}
			syncTXObject.notifyAll();
		}
		return client;
	}
	
/**
 * Same as takeOneNotUsed with no locking; the health thread calls it inside its syncTXObject
 * block.
 */
public ASClient takeOneNotUsed_checkServer() 
{
	ASClient client = null;
	
	//删除空闲队列中的一个对象
		client = (ASClient)this.unsedSocketList.poll();
		if(client!=null)
		{
			client.setHandedOut(true);
		}
	return client;
}

	//take an unused Socket and make it used.
	public synchronized ASClient takeOneNotUsedAndMoveToUsed() 
	{
		ASClient client = null;
		
		//删除空闲队列中的一个对象
		synchronized(syncTXObject)
		{
			// Poll and offer happen under one hold of syncTXObject, so code taking that lock never
			// sees the client in neither queue.
			client = (ASClient)this.unsedSocketList.poll();
			if(client!=null)
			{
				client.setHandedOut(true);
				this.usedSocketList.offer(client);
			}
			syncTXObject.notifyAll();
		}
		return client;
	}
	
	// 得到已经从连接池取出的一个对象。
	// 得到一个，从数组中删除
	public ASClient takeOneUsed()
	{
		ASClient client = null;
		synchronized(syncTXObject)
		{
			// Removes the head of the used queue without touching its handed-out flag, or returns
			// null when the queue is empty.
			client = (ASClient)this.usedSocketList.poll();
			syncTXObject.notifyAll();
		}
		return client;
	}
	
	/**
	 * Unlocked; called from the health thread inside its syncTXObject block.
	 */
	public ASClient takeOneUsed_checkServer()
	{
		return (ASClient)this.usedSocketList.poll();
	}
	// 得到一个，从数组中删除，不加锁
	public ASClient takeOneUsedWithoutLock()
	{
		return (ASClient)this.usedSocketList.poll();
	}
	//用于关闭一个通信客户端
	public void closeClient(ASClient client)
	{
		// Does not remove the client from either queue: callers in this class poll it out first,
		// except shutdown, which clears both queues afterwards. Each call lowers currentPoolSize
		// by one.
		client.freePack();
		client.close();
		this.setCurrentPoolSizeMinusOne();
	}
	
	//用于将一个新的通信客户端加入到未使用队列
	//and the current SmallPool add 1;
	public synchronized void addNewClientToNotUsedList(ASClient client)
	{
		// For newly created clients only: this raises currentPoolSize, whereas addToNotUsedList
		// returns an existing client without counting it.
		if(client!=null)
		{
			this.addToNotUsedList(client);
			this.setCurrentPoolSizeAddOne();
		}
	}
	/**
	 * 不检查客户端的连接数量，直接将客户端连接加入未使用列表
	 * @param client
	 */
	public void addToNotUsedList(ASClient client)
	{
		if (client != null) {
			synchronized(syncTXObject)
			{	
				// freePack and the cleared flag reset the client before it waits at the tail of
				// the idle queue.
				client.freePack();
				client.setHandedOut(false);
				this.unsedSocketList.add(client);
				syncTXObject.notifyAll();
			}
		}
	}
	
	public void addToNotUsedList_checkServer(ASClient client)
	{
		if (client != null) {
				client.freePack();
				client.setHandedOut(false);
				this.unsedSocketList.add(client);
		}
	}
	public void addNewClientToNotUsedList_checkServer(ASClient client)
	{
		if(client!=null)
		{
			this.addToNotUsedList_checkServer(client);
			this.setCurrentPoolSizeAddOne_checkServer();
		}
	}
	/**
	 * Unsynchronized increment, called only from the health thread's rebuild, which holds
	 * syncTXObject.
	 */
	protected void setCurrentPoolSizeAddOne_checkServer() 
	{
			this.currentPoolSize = this.getCurrentPoolSize()+1;
	}
	
	/**
	 * 把client加入到正在使用的队列中
	 * @param client
	 */
	public void addToUsedList(ASClient client)
	{
		// Re-queues a client without changing currentPoolSize or its handed-out flag; the
		// used-list thread uses it for clients that have not timed out.
		if (client != null) {
				synchronized(syncTXObject)
				{	
					this.usedSocketList.offer(client);
					syncTXObject.notifyAll();
				}
		}
	}
	
	protected LinkedBlockingQueue getUnsedSocketList() {
		return unsedSocketList;
	}

	protected void setUnsedSocketList(LinkedBlockingQueue unsedSocketList) {
		this.unsedSocketList = unsedSocketList;
	}

	protected LinkedBlockingQueue getUsedSocketList() {
		return usedSocketList;
	}

	protected void setUsedSocketList(LinkedBlockingQueue usedSocketList) {
		this.usedSocketList = usedSocketList;
	}

	protected Thread getCheckThread() {
		return CheckThread;
	}

	protected void setCheckThread(Thread checkThread) {
		CheckThread = checkThread;
	}

	protected Thread getCheckUnsedSocketListThread() {
		return CheckUnsedSocketListThread;
	}

	protected void setCheckUnsedSocketListThread(Thread checkUnsedSocketListThread) {
		CheckUnsedSocketListThread = checkUnsedSocketListThread;
	}

	protected Thread getCheckUsedSocketListThread() {
		return CheckUsedSocketListThread;
	}

	protected void setCheckUsedSocketListThread(Thread checkUsedSocketListThread) {
		CheckUsedSocketListThread = checkUsedSocketListThread;
	}

	protected Thread getMonitorThread() {
		return monitorThread;
	}

	protected void setMonitorThread(Thread monitorThread) {
		this.monitorThread = monitorThread;
	}

	protected List getSp() {
		return sp;
	}

	protected void setSp(List sp) {
		this.sp = sp;
	}

	/**
	 * The check threads synchronize on this same object, so queue and count changes made here and
	 * there exclude each other.
	 */
	protected Object getSyncTXObject() {
		return syncTXObject;
	}

	protected void setSyncTXObject(Object syncTXObject) {
		this.syncTXObject = syncTXObject;
	}

	/**
	 * The health thread uses this to reset the count before rebuilding; it takes no lock itself.
	 */
	protected void setCurrentPoolSize(int currentPoolSize) {
		this.currentPoolSize = currentPoolSize;
	}
}
