/*
 * Sends requests to a fixed application server over HTTP(S) and returns the results, either
 * directly on the caller's thread or by reporting back to a BaseActivity listener. The public
 * methods of the single ComManager build URLs and headers, then hand the work to the inner
 * ConnectionThread. A synchronous call runs that thread's methods on the calling thread without
 * ever starting it. An async call starts it, registers it in commQueue under its callId until
 * run() finishes, and can end early through stopRequest(), which raises the thread's stopThread
 * flag and drops its connection. An optional companion thread does the same after TIMEOUT
 * milliseconds and then notifies the listener.
 */
package com.lannezo.mobidines.components.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lannezo.mobidines.BaseActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Communications Manager;
 * Implemented as a singleton, the shared instance is obtained through the static getInstance() method
 *
 */
public class ComManager {
	
	public static final String appID = "130";
	
	public static final int IMAGE_TYPE_PNG = 1; 
	public static final int IMAGE_TYPE_JPG_GIF = 2; 
	
	//when set, request and response bodies are GZIP compressed
	private static boolean useGzipStream = false; 
	/**
	 * Both hosts can be overridden through Java system properties, which are read once when the
	 * class loads; changing the property afterwards has no effect.
	 */
	private static final String SERVER_IP_AND_PORT = System.getProperty("mobidines.server", "server.example/AppServer");
	
	private static final String SSL_SERVER_IP_AND_PORT = System.getProperty("mobidines.ssl.server", "server.example:443/AppServer");
	
    public static final String defaultChannel = "acquo124";
	
		
	/**
	 * These URLs are fixed per instance from the class-load-time hosts; only serverSSLURL uses the
	 * SSL host.
	 */
	public final String 
	serverURL = "http://"+SERVER_IP_AND_PORT+"/HandHeldMessageDispatcher",
	serverImageURL = "http://"+SERVER_IP_AND_PORT+"/ImageServlet",
	serverUploadURL = "http://"+SERVER_IP_AND_PORT+"/ImageUploadServlet",
	serverChunckedUploadURL = "http://"+SERVER_IP_AND_PORT+"/ChunckedImageUploadServlet",
	serverLocationMapURL = "http://"+SERVER_IP_AND_PORT+"/StoreMapServlet",
	mediaFileDownloadUrl = "http://" + SERVER_IP_AND_PORT + "/MediaFileDownloadServlet",
	serverSSLURL = "https://"+SSL_SERVER_IP_AND_PORT+"/HandHeldMessageDispatcher";
	
	
	/**
	 * Milliseconds slept by TimeoutTask before it abandons a request, so 80000 gives each request
	 * about 80 seconds from the moment its ConnectionThread is constructed.
	 */
	private int TIMEOUT = 80000;
	
	private static final int MAX_RETRY_FOR_CHUNCKS = 3;
	private static final int FILE_UPLOAD_MESSAGE_SIZE = 50000;
	
	private static ComManager comManager = null;	
	
	/**
	 * Maps each in-flight async callId, boxed as an Integer, to its ConnectionThread; an entry is
	 * added just before the thread starts and removed in run(), and its presence is what rejects a
	 * second request with the same callId.
	 */
	private volatile Hashtable commQueue = new Hashtable();
	
	//informations to be sent to the server via HTTP headers
	private String deviceName= null; 
	private String osVersion= ""; 
	private String osMainVersion= null; 
	private Random rnd = null;
	private String defaultConnectionString = "";
	
	/**
	 * Starts as the construction time and is replaced whenever a posted response carries a
	 * ServerTimeStamp element.
	 */
	private Date serverDate = new Date(System.currentTimeMillis());
	 
	/**
	 * Collects the device identity that is sent as the User-Agent header on every request.
	 */
	public ComManager () {
		deviceName="Android-"+android.os.Build.MODEL+"-"+android.os.Build.PRODUCT;
		osVersion = System.getProperty("os.version");
		if (osVersion == null)
			osVersion = "";
		// Only the first six characters are reported by getDeviceOSVersion(), so a value such as
		// "3.10.49-g1" becomes "3.10.4", while the User-Agent still carries the full string.
		osMainVersion = osVersion; 
		if (osMainVersion.length() > 6)
			osMainVersion = osMainVersion.substring(0, 6);
		rnd = new Random();
		
        
        // This is a process-wide system property, so it turns off HTTP keep-alive for every URL
        // connection in the application, not just this class's.
        java.lang.System.setProperty( "http.keepAlive", "false" );
	}
	
	/**
	 * Lazily creates the shared instance on the first call; later calls return the same object.
	 */
	public static ComManager getInstance () {
		if (comManager == null)
			comManager = new ComManager ();
		return comManager;
	}
	 
	public String getDeviceModel () {		
		return deviceName;
	}
	public String getDeviceOSVersion () {
		return osMainVersion;
	}
	
	public void setDefaultConnectionString(String connectionStr) {
		defaultConnectionString = connectionStr;
	}
	
	/**
	 * Synchronous HTTP(S) posting of XML messages to the MOBI-DINES message processor;
	 * 
	 * message - XML message
	 * url - destination url
	 * useSSL - boolean to indicate if the destination url uses SSL or not
	 */
	public String doPostURL(String url, String message, boolean useSSL) throws Exception {
		// The ConnectionThread is used only as a holder for the request logic and is never started
		// or put in commQueue, so stopRequest() cannot reach it and the post runs entirely on the
		// caller's thread.
		ConnectionThread thread = new ConnectionThread ();
		return thread.doPostURL(url, message, useSSL);
	}
	
	/**
	 * Synchronous HTTP posting of XML messages to the MOBI-DINES message processor;
	 * 
	 * message - XML message
	 * @param useSSL 
	 */
	public String doPostURL(String message, boolean useSSL) throws Exception {
		// The SSL flag chooses both the target URL and, inside ConnectionThread.doPostURL, whether
		// the connection is treated as HTTPS.
		String urlToUse = serverURL;
		if (useSSL)
			urlToUse = serverSSLURL;
		
		ConnectionThread thread = new ConnectionThread ();
		return thread.doPostURL(urlToUse, message, useSSL);
	}
	
	/**
	 * Synchronous commands for getting images in the application;
	 * 
	 * url - the url to get the data
	 */
	public Bitmap getImageURL (String url) throws Exception {
		ConnectionThread thread = new ConnectionThread ();
		return thread.getImageURL(url, new Hashtable(), IMAGE_TYPE_PNG);
	}
	
	/**
	 * Synchronous download of a file; returns null if the download was stopped
	 * 
	 * url - the url to get the data
	 */
	public ByteArrayOutputStream downloadFile (String url) throws Exception {
		//tag substitutions in URL parameters
		String value = url.replaceAll("\\{POGOSERVER\\}", SERVER_IP_AND_PORT);
		value = value.replaceAll("\\{DEVICE_MODEL\\}", getDeviceModel());
		value = value.replaceAll("\\{DEVICE_OS_VERSION\\}", getDeviceOSVersion());
		
		// Errors, including a non-200 status, propagate as exceptions; the placeholder
		// substitutions above are applied before the URL is opened.
		ConnectionThread thread = new ConnectionThread ();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		if (!thread.getFileFromURL(value, null, raw))
			raw = null;
		return raw;
	}
	
	
	
	
	/**
	 * File uploads are not supported on Android; these methods always throw
	 * @throws Exception 
	 * */
	
	public String uploadFile(String url, String fileName, String imgUID) throws Exception {
		// Each overload constructs an unused ConnectionThread and then always throws, so callers
		// must not rely on a return value.
		new ConnectionThread();
		throw new RuntimeException("Method not implemented in Droid: uploadFile");
	}
	
	public String uploadFile(String fileName, String imgUID) throws Exception {
		new ConnectionThread();
		throw new RuntimeException("Method not implemented in Droid: uploadFile");
	}
	
	public String uploadFileInChuncks(String url, String fileName, String imgUID) throws Exception {
		new ConnectionThread();
		throw new RuntimeException("Method not implemented in Droid: uploadFileInChuncks");
	}
	
	public String uploadFileInChuncks(String fileName, String imgUID) throws Exception {
		new ConnectionThread();
		throw new RuntimeException("Method not implemented in Droid: uploadFileInChuncks");
	}
	
	
	/*
	* Asynchronous HTTP(S) posting of XML messages to the MOBI-DINES message processor;
	* 
	* message - XML message
	* @param url
	* @param listener
	* listener - UI Screen to receive the data
	* callID - used to identify the calling process (this is passed though the entire process and the calling class can use this number for their own control purposes, this number isn't interpreted anywhere in this implementation)
	* context - generic object that may be used to hold context information that the calling object may need for an async invocation (this isn't interpreted anywhere in this implementation)
	* @param callId
	* @param context
	*/
	public void doAsyncPostURL(String url, String message, BaseActivity listener, int callId, Object context, boolean useTimeout, boolean useSSL) {
		// A callId may have only one running request at a time; a duplicate raises an unchecked
		// exception before any thread is created.
		Integer intCallId = new Integer(callId);
		if (commQueue.containsKey(intCallId)) {
			throw new RuntimeException("There's already a communication thread running for callId: "+callId);
		}
		//create a new thread for this specific request and keep a reference to it
		//will be removed when the request either is completed, in error or stopped
		ConnectionThread thread = new ConnectionThread(listener, callId, ConnectionThread.OPR_DO_POST_URL, url, message, context, useTimeout, useSSL);
		// Constructing the thread may already have started its timeout countdown, so the countdown
		// begins slightly before the request thread starts.
		commQueue.put(new Integer(callId), thread);
		thread.start();
	}
	
	
	/**
	 * Asynchronous HTTP(S) posting of XML messages to the MOBI-DINES message processor;
	 * 
	 * message - XML message
	 * @param message
	 * listener - UI Screen to receive the data
	 * @param listener
	 * callID - used to identify the calling process (this is passed though the entire process and the calling class can use this number for their own control purposes, this number isn't interpreted anywhere in this implementation)
	 * @param callId
	 * context - generic object that may be used to hold context information that the calling object may need for an async invocation (this isn't interpreted anywhere in this implementation)
	 * @param context
	 * @param useTimeout
	 * @param useSSL
	 */
	public void doAsyncPostURL (String message, BaseActivity listener, int callId, Object context, boolean useTimeout, boolean useSSL) {
		Integer intCallId = new Integer(callId);
		if (commQueue.containsKey(intCallId)) {
			throw new RuntimeException("There's already a communication thread running for callId: "+callId);
		}
		
		// Same flow as the overload above, with the URL chosen from the SSL flag as in the
		// synchronous variant.
		String urlToUse = serverURL;
		if (useSSL)
			urlToUse = serverSSLURL;
		
		//create a new thread for this specific request and keep a reference to it
		//will be removed when the request either is completed, in error or stopped
		ConnectionThread thread = new ConnectionThread(listener, callId, ConnectionThread.OPR_DO_POST_URL, urlToUse, message, context, useTimeout, useSSL);
		commQueue.put(new Integer(callId), thread);
		thread.start();
		
	}
	
	public Date getServerDate() {
		return serverDate;
	}
	
	/**
	 * network coverage check; always reports coverage
	 * */
	
	public boolean hasNetworkCoverage() {
		return true;
	}
	
	/**
	 * Image requests always get a timeout, because the image constructor of ConnectionThread
	 * starts TimeoutTask unconditionally.
	 */
	public void getAsyncImageURL(String url, Hashtable parameters, int imageType, BaseActivity listener, int callId, Object context) {
		Integer intCallId = new Integer(callId);
		if (commQueue.containsKey(intCallId)) {
			throw new RuntimeException("There's already a communication thread running for callId: "+callId);
		}
		//create a new thread for this specific request and keep a reference to it
		//will be removed when the request either is completed, in error or stopped
		ConnectionThread thread = new ConnectionThread(listener, callId, ConnectionThread.OPR_GET_IMAGE_URL, url, parameters, imageType, context);
		commQueue.put(new Integer(callId), thread);
		thread.start();
	}
	
	public void getAsyncImageURL(Hashtable parameters, int imageType, BaseActivity listener, int callId, Object context) {
		Integer intCallId = new Integer(callId);
		if (commQueue.containsKey(intCallId)) {
			throw new RuntimeException("There's already a communication thread running for callId: "+callId);
		}
		//create a new thread for this specific request and keep a reference to it
		//will be removed when the request either is completed, in error or stopped
		ConnectionThread thread = new ConnectionThread(listener, callId, ConnectionThread.OPR_GET_IMAGE_URL, serverImageURL, parameters, imageType, context);
		commQueue.put(new Integer(callId), thread);
		thread.start();
	}
	
	

	
	/**
	 * Stop a request running in a different thread.
	 * @param callId
	 */
	public void stopRequest(int callId) {
		Integer intCallId = new Integer(callId);
		//flag the running thread (if there is one) to stop and drop its connection
		if (commQueue.containsKey(intCallId)) {
			// The entry is not removed here; the thread removes itself when run() ends, and
			// because stopThread is set, it then skips every listener callback.
			ConnectionThread m_thread = (ConnectionThread) commQueue.get(intCallId);
			m_thread.stopThread = true;
			try {
				// The connection may not have been opened yet, in which case httpConn is null; the
				// resulting exception is swallowed, and the flag alone stops the thread at its
				// next check.
				m_thread.httpConn.disconnect();
			} catch (Exception ex) {
				
			}
		}		
	}
	
	/**
	 * Stop all active requests.
	 */
	public void stopAllRequests() {
		// Hashtable enumerations do not fail on concurrent change, so threads that finish and
		// remove themselves during this loop do not break the iteration.
		Enumeration keys = commQueue.keys();
		while (keys.hasMoreElements()) {
			stopRequest((Integer)keys.nextElement());   
		}
	}
	
	public void coverageStatusChanged(int newCoverage) {
	}
	
	
	/*-------------------------------------------------------------------------------------------------------------------------*/
	
	private class ConnectionThread extends Thread {
		//operation options
		public final static int OPR_DO_POST_URL = 1;
		/**
		 * The operation code selects the branch taken in run(): a posted XML message or a fetched
		 * image.
		 */
		public final static int OPR_GET_IMAGE_URL = 2;
				
		//instance parameters
		private int operation = -1;
		private BaseActivity listener = null;
		private int callId = 0;
		private String url = null;
		private Hashtable parameters = null;
		private int imageType = -1;
		private String message = null;
		private Object context = null;
		/**
		 * Shared between this thread, TimeoutTask and stopRequest(); once true, no further
		 * listener callback is made and the read loops return early.
		 */
		private boolean stopThread = false;
		private boolean useSSL = false;
		/**
		 * Holds the connection currently being used so that another thread can disconnect it to
		 * interrupt a blocking read.
		 */
		private HttpURLConnection httpConn = null;
		private Thread timeoutTask;
		
		private class TimeoutTask implements Runnable {
			/**
			 * If the request has not been stopped when the sleep ends, this marks it stopped,
			 * disconnects it and reports requestTimeOut; run() interrupts the sleep once the
			 * request finishes, which lands in the catch below and does nothing.
			 */
			public void run() {
				try {
					Thread.sleep(TIMEOUT);
					if (!stopThread) {
						stopThread = true;
						try {
							httpConn.disconnect();
						} catch (Exception ex) {
							
						}
						listener.requestTimeOut(callId);
					}
				}catch (Exception ex) {
					//interrupted when the request finished in time
				}
			}
		}
		
		/**
		 * Used by the synchronous entry points, which call the request methods directly with no
		 * listener, timeout or queue entry.
		 */
		public ConnectionThread () {}
		
		public ConnectionThread (BaseActivity listener, int callId, int operation,
				String url, String message, Object context, boolean useTimeout, boolean useSSL) {
			this.listener = listener;
			this.callId = callId;
			this.operation = operation;
			this.url = url;
			this.message = message;
			this.context = context;
			this.useSSL = useSSL;
			stopThread = false;
			
			// Without a timeout, a post can run until the server responds or stopRequest() is
			// called.
			if (useTimeout) {
				timeoutTask = new Thread(new TimeoutTask());
				timeoutTask.start();
			}
		}
		
		public ConnectionThread (BaseActivity listener, int callId, int operation,
				String url, Hashtable parameters, int imageType, Object context) {
			this.listener = listener;
			this.callId = callId;
			this.operation = operation;
			this.url = url;
			this.parameters = parameters;
			this.imageType = imageType;
			this.context = context;
			stopThread = false;
			
			timeoutTask = new Thread(new TimeoutTask());
			timeoutTask.start();
		}
		
		/**
		 * Takes both query parameters and the SSL and timeout options, but sets no image type, so
		 * the image type stays -1.
		 */
		public ConnectionThread (BaseActivity listener, int callId, int operation,
				String url, Hashtable parameters, Object context, boolean useTimeout, boolean useSSL) {
			this.listener = listener;
			this.callId = callId;
			this.operation = operation;
			this.url = url;
			this.parameters = parameters;
			this.context = context;
			this.useSSL = useSSL;
			stopThread = false;
			
			if (useTimeout) {
				timeoutTask = new Thread(new TimeoutTask());
				timeoutTask.start();
			}
		}
		
		
		
		/**
		 * Runs one async request and reports exactly one outcome to the listener unless the
		 * request was stopped or timed out: an error, a timeout (from TimeoutTask) or a
		 * completion.
		 */
		public void run () {
			Integer intCallId = new Integer(callId);
			if (operation == ConnectionThread.OPR_DO_POST_URL) {
				String retrievedData = null;
				try {
					// On failure, the catch block interrupts the timeout and reports the error
					// before the finally block removes the queue entry, so a listener that
					// reissues the same callId inside requestError() is still rejected as a
					// duplicate.
					retrievedData = doPostURL(url, message, useSSL);
				} catch (Exception ex) {
					if (timeoutTask != null) {
						timeoutTask.interrupt();
						timeoutTask = null;
					}
					if (!stopThread) {
						listener.requestError(ex, callId, context);
					}
					return;
				} finally {
					//remove the current thread from the active communications queue (if there is one)
					commQueue.remove(intCallId);
				}
				// On success, the finally block has already freed the callId, so the callbacks
				// below may start a new request under the same id.
				if (timeoutTask != null) {
					timeoutTask.interrupt();
					timeoutTask = null;
				}
				
					if (!stopThread) {
						int pushFlag = 0;
						boolean updatedAccepted = false;
						// The combined status sets pushFlag, which sends the response to both
						// appUpdateRequest() and pushMessageReceived(); the normal completion
						// callback runs only when appUpdateRequest() was not called or returned
						// false.
						if (retrievedData.indexOf("<MessageStatus>SUCESS_WITH_APPUPDATE_PUSHMESSAGE</MessageStatus>") > 0) {
							pushFlag = 1;
						}
						if (retrievedData.indexOf("<MessageStatus>SUCESS_WITH_APPUPDATE</MessageStatus>") > 0 || pushFlag==1)
							updatedAccepted = listener.appUpdateRequest(retrievedData, callId, context);
						if (!updatedAccepted)
							listener.urlPostRequestCompleted(retrievedData, callId, context);
						if (retrievedData.indexOf("<MessageStatus>SUCESS_WITH_PUSHMESSAGE</MessageStatus>") > 0 || pushFlag==1)
							listener.pushMessageReceived(retrievedData, callId, context);
						
						//the server timestamp starts with a MM/dd/yyyy date
						int startIndex = retrievedData.indexOf("<ServerTimeStamp>");
						if (startIndex >= 0) {
							// Skips the 17 characters of the opening tag and takes the text up to
							// the closing tag.
							String tmpStr = retrievedData.substring(
									startIndex + 17, retrievedData.indexOf("</ServerTimeStamp>"));
							// The month is read from positions 0-1, the day from 3-4 and the year
							// from 6-9; one is subtracted because Calendar months are zero-based.
							int month = Integer.parseInt(tmpStr.substring(0, 2)) - 1;
							int day = Integer.parseInt(tmpStr.substring(3, 5));
							int year = Integer.parseInt(tmpStr.substring(6, 10));
							// Only the date fields are replaced, so serverDate keeps the device's
							// current time of day.
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.DAY_OF_MONTH, day);
							calendar.set(Calendar.MONTH, month);
							calendar.set(Calendar.YEAR, year);
							serverDate = calendar.getTime();
						}
					}
				
			} else if (operation == ConnectionThread.OPR_GET_IMAGE_URL) {
				Bitmap retrievedBitMap = null;
				try {
					retrievedBitMap = getImageURL(url, parameters, imageType);
				} catch (Exception ex) {
					if (timeoutTask != null) {
						timeoutTask.interrupt();
						timeoutTask = null;
					}
					if (!stopThread) {
						listener.requestError(ex, callId, context);
					}
					return;
				} finally {
					//remove the current thread from the active communications queue (if there is one)
					commQueue.remove(intCallId);
				}
				if (timeoutTask != null) {
					timeoutTask.interrupt();
					timeoutTask = null;
				}
				if (!stopThread)
					listener.getImageRequestCompleted(retrievedBitMap, callId, context);
			} else {
				// An unknown operation code just frees its callId without calling the listener.
				commQueue.remove(intCallId);
			}
		}		
		
		/**
		 * Synchronous HTTP(S) posting of XML messages to the MOBI-DINES message processor;
		 * 
		 * message - XML message
		 * url - destination url
		 * @param useSSL - boolean to indicate if the destination url uses SSL or not
		 * messsage - XML string to be sent 
		 */
		public String doPostURL (String url, String message, boolean useSSL) throws Exception {
			// hasNetworkCoverage() always returns true, so this check never throws.
			if (!hasNetworkCoverage())
				throw new RuntimeException("There's no network coverage to send data, please try again later.");
			
			// The https check looks anywhere in the lowercased URL, and it is combined with useSSL
			// below to decide whether the connection is treated as HTTPS.
			boolean urlHasHttps = ((url.toLowerCase().indexOf("https://")) >= 0);
			
			// getAvaliableNetworkURL() returns an empty string, so the URL is opened unchanged.
			String urlToOpen = url + getAvaliableNetworkURL ();
			
			URL urlObj = new URL (urlToOpen);
			
		    // create an httpURLConnection
		    httpConn = null;
		    
		    // An https URL opened through the plain branch still gets an HTTPS connection, since
		    // HttpsURLConnection extends HttpURLConnection; the cast differs only in the declared
		    // type.
		    if (useSSL && urlHasHttps) {
			    HttpsURLConnection httpsConn  = (HttpsURLConnection) urlObj.openConnection();
			    httpConn = httpsConn;
			} else {
				httpConn = (HttpURLConnection) urlObj.openConnection();
			}
		    
		    
		    
		    // set method
		    // use POST
		    httpConn.setDoInput(true);
		    httpConn.setDoOutput(true);
		    httpConn.setRequestMethod("POST");
		    
		    // The length is that of the bytes written; a compressed body is left to the connection.
		    buildHttpHeader(httpConn, "text/xml; charset=utf-8", useGzipStream ? 0 : message.getBytes().length, false);
		    
		    // get connection output stream from httpConn
		    OutputStream os = httpConn.getOutputStream();
		    
		    //put message into os
			OutputStream zipOutput = os;
			// When compression is on, the same bytes are written through a GZIP wrapper; when it
			// is off, they are written straight to the connection.
			if (useGzipStream)
				zipOutput = new GZIPOutputStream(os);
		    
		    zipOutput.write(message.getBytes());
		    
		    // Closing the GZIP wrapper first writes its trailer and closes the underlying stream,
		    // so the following close has nothing left to flush.
		    zipOutput.close();
		    os.close();
		    
		    String content = "";
		    
		    // A request stopped while the body was being sent returns an empty string instead of
		    // reading the response.
		    if (stopThread) {
		    	httpConn.disconnect();
		    } else {
			    
			    // get response code
			    int status = httpConn.getResponseCode();
			    // Any status other than 200 becomes an exception, which run() reports through
			    // requestError() unless the request was stopped.
			    if (status == HttpURLConnection.HTTP_OK) {
			      	// get connecion input stream from httpConn
				    InputStream input = httpConn.getInputStream();
				    
				    InputStream zipInput = input;
					if (useGzipStream)
						zipInput = new GZIPInputStream(input);
					
					if (!stopThread) {					
					
						// The response is read 256 bytes at a time and checked against stopThread
						// between reads, so a stop takes effect within one read.
						byte[] data = new byte[256];
					    ByteArrayOutputStream raw = new ByteArrayOutputStream();
					    
						while (true) {
						   int count = zipInput.read(data);
						   
						    // check if done reading input stream
						    if (-1 == count) {
						    	break;
						    } else {
					    	
						    	//check if the thread has been interrupted
						    	if (stopThread) {
							    	// A stop during the read discards the partial data and returns
							    	// an empty string; run() then suppresses the completion
							    	// callback.
							    	zipInput.close();
							        input.close();
							        httpConn.disconnect();
							        
							        return "";
						    	}
						        
						        // append data to raw buffer; it is decoded once, whole, below
						        raw.write(data, 0, count);
						    }
						}
					    
					    // place raw buffer in string data
					    content = raw.toString();
					    
					    // close input stream, and disconnect httpConn    
					    zipInput.close(); 
					    input.close();
					    httpConn.disconnect();
					} else {
						zipInput.close(); 
					    input.close();
					    httpConn.disconnect();
					    //no message to be returned
					    content = "";
					}
				} else {
			      throw new RuntimeException("Server returned an invalid HTTP response: "+status);
			    }
		    }
		    // The result is an empty string when the request was stopped, and otherwise the whole
		    // response body.
		    return content;
		    
		}	
		
		
		/**
		 * Synchronous commands for getting any kind of file from the server
		 * 
		 * url - the url to get the data
		 * @throws Exception 
		 */
		public boolean getFileFromURL (String url, Hashtable parameters, ByteArrayOutputStream raw) throws Exception {
			if (!hasNetworkCoverage())
				throw new RuntimeException("There's no network coverage to send data, please try again later.");
			
			//EXTRACT PARAMETERS
			String encodedParameters = parseUrlParameters (parameters); 

			URL urlObj = null;
			// The query string is added only when it is non-blank; for {id: "7 a"} the URL becomes
			// url + "?id=7+a&", trailing separator included.
			if (parameters != null && encodedParameters != null && !encodedParameters.trim().equals("")) {
				urlObj = new URL(url+"?"+encodedParameters+getAvaliableNetworkURL ());
			} else {
				urlObj = new URL (url + getAvaliableNetworkURL ());
			}
			
		    // create an httpURLConnection
		    httpConn = (HttpURLConnection) urlObj.openConnection();
		    
		    // use GET
		    httpConn.setRequestMethod("GET");		    
		    
		    // A zero length and the GET option skip every header except User-Agent and the
		    // message-version header.
		    buildHttpHeader(httpConn, "text/xml; charset=utf-8", 0, true);
		    
		    // The return value is false only when the request was stopped; a non-200 status throws
		    // instead.
		    if (stopThread) {
		    	httpConn.disconnect();
		    	return false;
		    }else {
			    
			    // get response code
			    int status = httpConn.getResponseCode();
			    // Only a 200 status is accepted; the body is appended to the caller-supplied raw
			    // buffer as it arrives.
			    if (status == HttpURLConnection.HTTP_OK) {
			      	// get connecion input stream from httpConn
				    InputStream input = httpConn.getInputStream()	;
				    
				    if (!stopThread) {
						byte[] data = new byte[256];
						    
						while (true) {
						    int count = input.read(data);
						    
						    // check if done reading input stream
						    if (-1 == count) {
						        break;
						    } else {
						    	//check if the thread has been interrupted
						    	if (stopThread) {
							    	input.close();
							        httpConn.disconnect();
							        
							        return false;
						    	}
						    }
						
						    // Appending happens after the stop check, so a stopped download
						    // returns false while raw keeps whatever was read before the stop.
						    raw.write(data, 0, count);
						}
					    
					    // close input stream, and disconnect httpConn   
					    input.close();
					    httpConn.disconnect();
					    
						return true;
					} else {
						input.close();
					    httpConn.disconnect();
					    return false;
					}
				} else {
			      throw new RuntimeException("Server returned an invalid HTTP response: "+status);
			    }
		    }
		    
		}
		
		
		/**
		 * Synchronous commands for getting images in the application;
		 * 
		 * url - the url to get the data
		 * @throws Exception 
		 */
		public Bitmap getImageURL (String url, Hashtable parameters, int imageType) throws Exception {
			if (!hasNetworkCoverage())
				throw new RuntimeException("There's no network coverage to send data, please try again later.");
			
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			
			Bitmap contentImage = null;
			
			// A stopped download yields a null Bitmap, which run() does not deliver because
			// stopThread is set.
			if (!getFileFromURL(url, parameters, raw))
				return null;
				
			//transforms the data into a valid Image
			InputStream is = new ByteArrayInputStream(raw.toByteArray());
			
			// Both image types are decoded the same way; BitmapFactory returns null when the bytes
			// are not a decodable image.
			if (imageType == IMAGE_TYPE_PNG) {
				contentImage = BitmapFactory.decodeStream(is);
			} else {
				contentImage = BitmapFactory.decodeStream(is);
			}
			    
			return contentImage;
		}
		
		
		private void buildHttpHeader (HttpURLConnection httpConn, String contentType, int contentLenght, boolean optimizeForGet) throws IOException {
		    // The User-Agent combines the device model with the untruncated OS version.
		    httpConn.setRequestProperty("User-Agent", getDeviceModel() + "/" + osVersion);
			
		    // For POST, the headers announce the charsets, the content type and whether the body
		    // is compressed.
		    if (!optimizeForGet) {
			    httpConn.setRequestProperty("Connection", "Close");
				httpConn.setRequestProperty("Accept-Charset", "ISO-8859-1,UTF-8,US-ASCII,UTF-16BE,windows-1252,UTF-16LE,windows-1250");
				httpConn.setRequestProperty("Accept-Language", "en-GB,en;q=0.5");
				
			    httpConn.setRequestProperty(
			            "Content-Type", contentType
			          );
			    
			    if (useGzipStream)
			    	httpConn.setRequestProperty("X-Pogo-Compressed", "1");
				else
					httpConn.setRequestProperty("X-Pogo-Compressed", "0");
				
			    // must set content length!
			    if (contentLenght > 0) {
			    	httpConn.setRequestProperty("Content-Length", String.valueOf(contentLenght));
			    }
		    }
		    
		    // Every request, GET or POST, carries this fixed message-version header.
		    String pogoServerVersion = "2.0.0";
		    httpConn.setRequestProperty("X-Pogo-MessageVersion", pogoServerVersion);
		}
		
		
		
		
		
		/**
		 * Copies the input to the output in 5000-byte chunks until end of stream, holding the
		 * input's monitor for the whole copy.
		 */
		private void pipe(InputStream in, OutputStream out) throws IOException {
			byte[] buf = new byte[5000];
			int total = 0;
			synchronized(in) {
				while(true) {
					int nread = in.read(buf, 0, buf.length);
					if (nread < 0)
						break;
					else if (nread > 0)
						out.write(buf, 0, nread);
						total += nread;
				}
			}
		}
		
		
		private String parseUrlParameters (Hashtable parameters) {
			//EXTRACT PARAMETERS
			StringBuffer ret = new StringBuffer("");
			if (parameters != null) {
				String keyName = null;
				String valueName = null;
				Enumeration keys = parameters.keys();
				Enumeration values = parameters.elements();
				
				// Hashtable's keys() and elements() walk the same internal order, so each key is
				// paired with its own value; both are cast to String.
				while (keys.hasMoreElements()) {
					keyName = (String) keys.nextElement();
					// Only values are URL-encoded, using the platform default encoding, so keys
					// must already be safe for a query string.
					valueName = (String) values.nextElement();
					//adds the parameters and value to the ret (that should be converted into a string later);
					valueName = URLEncoder.encode(valueName);
					ret.append(keyName);
					ret.append("=");
					ret.append(valueName);
					ret.append("&");
				}
			}
			// A null or empty table returns an empty string; otherwise every pair ends with "&".
			return ret.toString();
		}
		
		
		
		/**
		 * Always returns an empty string, so the URLs built by the callers stay exactly as given.
		 */
		private String getAvaliableNetworkURL () {
			return "";
		}
	}
	
}
