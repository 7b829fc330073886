/*
 * Finds the game's main server by asking one or more start servers for a server list, and keeps
 * the result in a process-wide singleton. getMainServerInfo picks a language area and the start
 * host or hosts from the SDK's client language and service area, then starts one background HTTP
 * GET per host through sendMessage. The first reply with cmd 4101 and errortype 0 reaches
 * getMainServerInfoBack, which fills servers, points host and port at the first entry, starts any
 * queued request and notifies the UI. Failed requests share timeoutCount and reCounts under the
 * instance lock to drive retry rounds and, after the last one, a timeout notice. Callers set
 * requestURL, flag and requestHandler beforehand if a request should run once the server is known.
 */
package com.cyverel.sdk.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.component.MultiplexingComponent;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.define.StartServerStatus;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.Server;
import com.cyverel.sdk.net.UserAuthNetManager;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.thread.RequestThread;
import com.cyverel.sdk.thread.SecretRequestThread;
import com.cyverel.sdk.util.ClientLanguage;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.Resource;
import com.cyverel.tsdk.R;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 连接服务器选服务类
 *
 */
public class CyveRelStartServer {
	/**
	 * Created on the first getInstance call; every request thread reads and writes this one
	 * object's fields.
	 */
	private static CyveRelStartServer instance = null;
	private String host;
	private int port;
	private List<Server> servers;
	/**
	 * Position in servers of the entry copied into host and port; set to 0 whenever a new list is
	 * stored.
	 */
	private int serversIndex;
	private StartServerStatus serverStatus;
	private String[] startServerArr;//启动服务器地址列表
	/**
	 * Requests in the current round that have not yet failed; each failure decrements it, and a
	 * value below 1 means the whole round failed.
	 */
	private int timeoutCount;//超时重发次数
	private String requestURL; //请求接口URL
	private Handler requestHandler; //主线程句柄
	/**
	 * Must be AUTH or SECRET whenever requestURL is non-empty, since it picks which thread runs
	 * requestURL once the list arrives.
	 */
	private String flag;
	private ServiceArea serviceArea;
	
	private String languageArea;  //语言地址
	/**
	 * Retry rounds started after the first round; the timeout notice comes only once this reaches
	 * 5.
	 */
	private int reCounts; //重新请求次数
	
	public static final String CHINASERVICEAREA = "China";
	public static final String USSERVICEAREA = "US";
	public static final String XJPSERVICEAREA = "xjp";
	public static final String ARABSERVICEAREA = "Arab";
	public static final String ARABSHATESERVICEAREA = "arab_shate";
	
	private CyveRelHandler cyverelHandler;
	
	public static final String SECRET = "secret";
	public static final String AUTH = "auth";
	
	private CyveRelStartServer(){
		
	}
	
	/**
	 * The handler field is built together with the instance, so the thread making this first call
	 * must have a Looper, and the handler's messages run on that thread.
	 */
	public static CyveRelStartServer getInstance(){
		if(instance == null){
			instance = new CyveRelStartServer();
		}
		return instance;
	}
	
	/**
	 * 获取游戏服务器最新信息
	 */
	public void getMainServerInfo(CyveRelHandler oCyverelHandler){
		
		// Each call resets the host list, the per-round failure count (one per host) and reCounts,
		// so it begins a fresh series of retry rounds.
		this.startServerArr = new String[]{"start-a.example","start-b.example"};
		
		this.timeoutCount = startServerArr.length;
		this.reCounts = 0;
		this.cyverelHandler = oCyverelHandler;
		
		// The language only picks language_area; an initialized service area below overwrites it.
		if(CyveRelSDK.getInstance().getClientLanguage() == ClientLanguage.zhCN_Language){
			languageArea = CHINASERVICEAREA;
			
		} else if(CyveRelSDK.getInstance().getClientLanguage() == ClientLanguage.ar_Language){
			languageArea = ARABSERVICEAREA;
			
		} else if(CyveRelSDK.getInstance().getClientLanguage() == ClientLanguage.tr_Language){
			languageArea = ARABSERVICEAREA; 
			
		} else if(CyveRelSDK.getInstance().getClientLanguage() == ClientLanguage.fr_Language){
			languageArea = ARABSHATESERVICEAREA;
			
		} else if(CyveRelSDK.getInstance().getClientLanguage() == ClientLanguage.zhCHT_Language){
			
			languageArea = ARABSHATESERVICEAREA;
		} else {
			languageArea = XJPSERVICEAREA;
		}
		
		// An initialized service area fixes language_area, host and port, and narrows each round
		// to that one host, so timeoutCount becomes 1.
		if(CyveRelSDK.getInstance().getServiceArea() != ServiceArea.UnInitializedService) {
			if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.ChinaService) {
				languageArea = CHINASERVICEAREA;
				this.host = "start-b.example";
				this.port = 80;
			} else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.ArabService) { 
				languageArea = ARABSERVICEAREA;
				this.host = "start-a.example";
				this.port = 18080;
			} else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.USService) {
				languageArea = USSERVICEAREA;
				this.host = "start-b.example";
				this.port = 80;
			} else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.ArabShateService) { 
				languageArea = ARABSHATESERVICEAREA;
				this.host = "start-a.example";
				this.port = 18080;
			} else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.XJP_Service) { 
				languageArea = XJPSERVICEAREA;
				this.host = "start-c.example";
				this.port = 80;
			} else if(CyveRelSDK.getInstance().getServiceArea() == ServiceArea.HUAWEI_Service) { 
				languageArea = ARABSHATESERVICEAREA;
				this.host = "start-d.example";
				this.port = 18080;
			}
			//只请求所选服务区的启动服务器
			this.startServerArr = new String[]{this.host};
			this.timeoutCount = startServerArr.length;
		}

		// With no active network no request starts, so neither retries nor the timeout notice
		// follow.
		for(String host : startServerArr){
			
			String url = "http://" + host + ":" + this.port + "/MainServerInfo?" + "language_area=" + languageArea;
			
			if(this.isNetworkConnected()){
				this.sendMessage(url);
			}
    	}
	}
	
	/**
	 * 发送请求消息
	 * @param url
	 * 
	 */
	private void sendMessage(final String url){
 		// Each request gets its own thread, keeping the blocking GET and the retry logic off the
 		// caller's thread.
 		Thread t = new Thread(new Runnable() {
			public void run() {
				 HttpGet httpGet = new HttpGet(url); 
				 
				 HttpClient client = new DefaultHttpClient();
				 String result = "";
				 
                 try {
                	 
                	 // Reads and connects give up after 15000 ms, ending in the failure path
                	 // below.
                	 client.getParams().setParameter("http.socket.timeout", 15000); //设置读取数据的超时时间  
                	 client.getParams().setParameter("http.connection.timeout", 15000); //设置连接的超时时间  
                	 client.getParams().setParameter("http.connection-manager.timeout", 100000000L); //设置从连接池获取连接的超时时间  
                	 
                     HttpResponse httpResponse = client.execute(httpGet);
                     HttpEntity entity = httpResponse.getEntity();
                     InputStream in = entity.getContent();
                     BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                     
                     // Each body line is parsed as its own JSON object; other cmd values are
                     // skipped, and a line that is not JSON or lacks cmd throws into the failure
                     // path.
                     while ((result = bufferedReader.readLine()) != null) {
                    	   JSONObject jsonObject = new JSONObject(result);
                    	   int cmd = jsonObject.getInt("cmd");
                    	   
                    	   // 4101: 获取主服务器信息
                    	   if(cmd == 4101){
                    		   //回调服务端数据
                    		   getMainServerInfoBack(jsonObject);
                    	   }
                     }
                     
                 } catch (Exception e) {
                	 // Connection or read errors, bad JSON, and the JSONException that
                	 // getMainServerInfoBack throws for a nonzero errortype all count as one
                	 // failed request here.
                	 CyveRelLog.i("CyverelSDK", "StartServer SendMessage Exception:" + e.getMessage());

                	 //各请求线程共用计数和列表
                	 synchronized (CyveRelStartServer.this) {
	                	 // Once any thread has filled servers, later failures are ignored. Example
	                	 // with two hosts: failures bring timeoutCount from 2 to 1 to 0, a new
	                	 // round restarts both hosts and reCounts becomes 1, and after the fifth
	                	 // retry round (reCounts 5) its exhaustion reports a timeout.
	                	 if(servers == null || servers.size() == 0){
                		
	                		 //重新发送消息
	                		 timeoutCount--;
                		 
	                		 if(timeoutCount < 1){
	                			 //重发次数小于5次重发
	                			 if(reCounts < 5){

	                				timeoutCount = startServerArr.length;
	                				for(String host : startServerArr){
	                					String url = "http://" + host + ":" + port + "/MainServerInfo?" + "language_area=" + languageArea;
                					
	                					if(isNetworkConnected()){
	                						sendMessage(url);
	                					}
	                				} 
	                				reCounts++;
	                				// Returning skips the timeout notice; the new round's threads
	                				// report their own results.
	                				return;
	                			 }
                			 
	                			 //超时
	                			 serverStatus = StartServerStatus.RequestTimeout;
                			 
	                			 // After the first round and five retries have all failed, the
	                			 // waiting dialog is dismissed (what 4), a connect-timeout toast
	                			 // is shown (what 1) and cyverelHandler, if given, also gets what
	                			 // 4.
	                			 CyveRelLog.i("CyverelSDK", "网络超时");
                			 
	                			 //通知更新界面取消等待
			                     Message wMessage = new Message();
			                     wMessage.what = 4;
			                	 handler.sendMessage(wMessage);
		                	 
			                	 //通知提示
			                	 Message sMessage = new Message();
			                     sMessage.what = 1;
			                     sMessage.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_connectTimeout",WholeVariable.activity, R.string.class));
			                     handler.sendMessage(sMessage);
		                     
			                     if(cyverelHandler != null){
		                        	 Message message = new Message();
				                     message.what = 4;
				                     cyverelHandler.sendMessage(message);
			                     }
							}
						}
                	 }
                }
	        }
       });
       t.start();
	}
	
	
	/**
	 * Shares the instance lock with the failure path, so only one reply builds servers. The list
	 * is assigned before parsing: a reply that fails before any entry is added leaves it empty and
	 * retries stay possible, while one that fails after adding entries keeps them and ends
	 * retrying.
	 */
	private synchronized void getMainServerInfoBack(JSONObject jsonObject) throws JSONException {
	
		if(servers == null || servers.size() == 0){
        	//服务器列表为空
        	
        	servers = new ArrayList<Server>();
            CyveRelLog.i("CyverelSDK", jsonObject.toString());
     	   
            int errortype;
            
            try {
		 		// A missing errortype also throws JSONException and counts as a failed request.
		 		errortype = jsonObject.getInt("errortype");
		 		
		 		if(errortype == 0){
		 			serverStatus = StartServerStatus.RequestSuccess;
		 			JSONArray serversArray = jsonObject.getJSONArray("servers");
		 			
		 			for(int i = 0; i < serversArray.length(); i++){
		 				JSONObject serverObject = (JSONObject)serversArray.get(i);
		 				Server server = new Server(serverObject.getString("server_address"), serverObject.getInt("server_port"));
		 				
		 				servers.add(server);
		 			}
		 			
		 			// An empty servers array still counts as success, but host and port keep their
		 			// start-server values and the list stays empty, so a later reply can still be
		 			// processed.
		 			if(servers.size() >0){
		 				host = servers.get(0).getHost();
		 				port = servers.get(0).getPort();
		 				serversIndex = 0;
		 				CyveRelLog.i("CyverelSDK", "host=" + host +",port=" + port);
		 			}
		 			
		 			//执行指定异步
		 			if(requestURL != null && !requestURL.equals("")){
                                                                
		 				// For AUTH the requestHandler must be a CyveRelHandler, because it is cast
		 				// before starting RequestThread.
		 				if(flag.equals(AUTH)){
		 					new RequestThread(requestURL, (CyveRelHandler)requestHandler).start();
		 				} else if(flag.equals(SECRET)){
		 					new SecretRequestThread(requestURL, requestHandler).start();
		 				}
		 			}

		 			//通知更新界面
		 			Message message1 = new Message();
		 			// What 14 makes the handler load the stored user list on its own thread.
		 			message1.what = 14;
		 			handler.sendMessage(message1);
		 			
		 			UserAuthNetManager.getInstance().checkHandle();
		 			AuthLogicController.getInstance().saveFirstOpenApp(WholeVariable.activity);
		 			
		 		} else{
		 			CyveRelLog.i("CyverelSDK", "getMainServerInfo failed");
		 			// The nonzero errortype leaves as a JSONException, so sendMessage counts it as
		 			// a failed request and may start another round.
		 			throw new JSONException("errortype " + errortype);
                                                
		 		}
		 		
             } catch (JSONException e){
            	 //交给sendMessage按请求失败处理，重新请求
            	 throw e;
             }
		}

	}
	
	/**
	 * A null activity or no active network counts as offline.
	 */
	public boolean isNetworkConnected() {
		Context context = WholeVariable.activity;
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * Messages: 1 shows msg.obj as a short toast, 4 dismisses the waiting dialog, 14 loads the
	 * user list; other codes are ignored.
	 */
	private Handler handler = new Handler(){
		/*
	     * 最好把刷新界面等操作写在该方法中 不要放在线程中 不然不能刷新界面操作
	     * @see android.os.Handler#handleMessage(android.os.Message)
	     */
		public void handleMessage(android.os.Message msg) {
			//处理消息
			switch (msg.what) {
			case 1:
				//提示消息
				Toast.makeText(WholeVariable.activity.getApplicationContext(), (String)msg.obj,Toast.LENGTH_SHORT).show();
				break;
			case 4:
				//取消等待
				MultiplexingComponent.getInstance().dismissWaitingDialog();
				break;
			case 14:
 
				//取用户记录
				AuthLogicController.getInstance().ObtainUsersList(WholeVariable.activity);
				
				break;
			default:
				break;
			}
		}
	};

	
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Returns the shared list itself; a non-empty list passed to setServers makes
	 * getMainServerInfoBack ignore replies and stops failures from retrying.
	 */
	public List<Server> getServers() {
		return servers;
	}

	public void setServers(List<Server> servers) {
		this.servers = servers;
	}

	public int getServersIndex() {
		return serversIndex;
	}

	public void setServersIndex(int serversIndex) {
		this.serversIndex = serversIndex;
	}

	public StartServerStatus getServerStatus() {
		return serverStatus;
	}

	public void setServerStatus(StartServerStatus serverStatus) {
		this.serverStatus = serverStatus;
	}

	public String[] getStartServerArr() {
		return startServerArr;
	}

	public void setStartServerArr(String[] startServerArr) {
		this.startServerArr = startServerArr;
	}

	public int getTimeoutCount() {
		return timeoutCount;
	}

	/**
	 * Changing this while requests are running changes how many more failures end the current
	 * round.
	 */
	public void setTimeoutCount(int timeoutCount) {
		this.timeoutCount = timeoutCount;
	}

	public String getRequestURL() {
		return requestURL;
	}

	public void setRequestURL(String requestURL) {
		this.requestURL = requestURL;
	}

	public Handler getRequestHandler() {
		return requestHandler;
	}

	public void setRequestHandler(Handler requestHandler) {
		this.requestHandler = requestHandler;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public ServiceArea getServiceArea() {
		return serviceArea;
	}

	public void setServiceArea(ServiceArea serviceArea) {
		this.serviceArea = serviceArea;
	}
}
