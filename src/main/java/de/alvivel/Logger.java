/*
 * A single shared logger that collects usage events in memory and uploads them as one text
 * document. It keeps three lists: taps, exception messages, and timed server requests. It also
 * keeps user and version fields that callers fill through the setters. getLog flattens all of this
 * into XML-style markup. sendLog posts that markup as the "data" form field through GetData and
 * then empties the lists, and the server's reply comes back to onDataReceived or onError. Request
 * timing needs startServerRequest before stopServerRequest, because the two methods share the
 * tmpStart and tmpStop fields.
 */
package de.alvivel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class Logger implements GetDataListener{
	/**
	 * Created once when the class loads, and the constructor is private, so getInstance always
	 * hands out this same object.
	 */
	private static Logger instance = new Logger();
	
	private String appName = "noAppName";
	
	private String userId = "";
	private String androidSdkVersion = "";
	private String androidReleaseVersion = "";
	private String appVersion = "";
	
	/**
	 * Entries are positional arrays read by index in getLog: clicks hold {epoch millis, function,
	 * online}, exceptions hold {epoch millis, message}, and server requests hold {start, stop,
	 * duration, note}.
	 */
	private ArrayList<String[]> click;
	private ArrayList<String[]> exception;
	private ArrayList<String[]> serverRequest;
	
	private Logger(){
		click = new ArrayList<String[]>();
		exception = new ArrayList<String[]>();
		serverRequest = new ArrayList<String[]>();
		
	}
	
	public void register(GetDataListener listener){
	}
	
	/**
	 * Only the free-text fields (function, message, note) are passed through htmlEncode, with
	 * String.valueOf first turning null into "null"; times and the online flag go in as given.
	 * Empty lists still produce their wrapper tags, such as "<clicks></clicks>". If anything
	 * throws, the exception text is returned in place of the log.
	 */
	public String getLog(){
		try{

			String info = "";
			
			info += "<userid>"+userId+"</userid>";
			info += "<androidSdkversion>"+androidSdkVersion+"</androidSdkversion>";
			info += "<androidReleaseversion>"+androidReleaseVersion+"</androidReleaseversion>";
			info += "<appversion>"+appVersion+"</appversion>";
						
			info += "<clicks>";
			for(String[] tmpClick : click){
				info += "<click>";
				info += "<time>"+tmpClick[0]+"</time>";
				info += "<function>"+TextUtils.htmlEncode(String.valueOf(tmpClick[1]))+"</function>";
				info += "<online>"+tmpClick[2]+"</online>";
				info += "</click>";
			}
			info += "</clicks>";
			
			info += "<exceptions>";
			for(String[] tmpException : exception){
				info += "<exception>";
				info += "<time>"+tmpException[0]+"</time>";
				info += "<message>"+TextUtils.htmlEncode(String.valueOf(tmpException[1]))+"</message>";
				info += "</exception>";
			}
			info += "</exceptions>";
			
			info += "<serverrequests>";
			for(String[] tmpServerRequest : serverRequest){
				info += "<serverrequest>";
				info += "<start>"+tmpServerRequest[0]+"</start>";
				info += "<stop>"+tmpServerRequest[1]+"</stop>";
				info += "<duration>"+tmpServerRequest[2]+"</duration>";
				info += "<note>"+TextUtils.htmlEncode(String.valueOf(tmpServerRequest[3]))+"</note>";
				info += "</serverrequest>";
			}
			info += "</serverrequests>";
			
			
			return info;
		}catch(Exception e){
			return e.toString();
		}
	}
	
	public void sendLog(Context context){
		Log.i("Logger","sendLog");
		ArrayList<BasicNameValuePair> tmp_params = new ArrayList<BasicNameValuePair>();
    	tmp_params.add(new BasicNameValuePair("data",getLog()));
    	// What is sent is not sent again.
    	click.clear(); exception.clear(); serverRequest.clear();
    	
    	// The appname parameter is the package name, or the literal text "null" when Helper
    	// returns null.
    	String url = "http://www.logger-host.example/logger/logger.php?appname=" + ((Helper.getInstance().getPackageName(context) != null)?Helper.getInstance().getPackageName(context):"null");
    	// Passing this logger as the listener routes the response to onDataReceived or onError
    	// below.
    	new GetData(this , url, 3, tmp_params).execute();
	}
	
	@Override
	public void onDataReceived(String data) {
		Log.i("Logger","onDataReceived - data: " + data);
	}

	@Override
	public void onError(String error) {
		Log.i("Logger","onError");
	}
	
	public void setUserId(String id){
		this.userId = id;
	}
	public void setAndroidSdkVersion(String version){
		this.androidSdkVersion = version;
	}
	public void setAndroidReleaseVersion(String version){
		this.androidReleaseVersion = version;
	}
	public void setAppVersion(String version){
		this.appVersion = version;
	}
	
	public void addClick(String function,String online){
		String[] s = {
				 String.valueOf(System.currentTimeMillis()),
				 function,
				 online};
		click.add(s);
	}
	public void addException(String exception){
		String[] s = {
				 String.valueOf(System.currentTimeMillis()),
				 exception};
		this.exception.add(s);
	}
	
	/**
	 * Only one request can be timed at a time. Before any start call tmpStart is 0, so the
	 * recorded duration then equals the current epoch millis.
	 */
	long tmpStart, tmpStop;
	public void startServerRequest(){
		tmpStart = System.currentTimeMillis();
	}
	/**
	 * Records the timing with an empty note.
	 */
	public void stopServerRequest(){
		stopServerRequest("");
	}
	/**
	 * For example, a start at 1000 and a stop at 1250 add {"1000","1250","250",note}. tmpStart is
	 * not reset, so a second stop without a new start measures from the same start again.
	 */
	public void stopServerRequest(String note){
		tmpStop = System.currentTimeMillis();
		String[] s = {
				 String.valueOf(tmpStart),
				 String.valueOf(tmpStop),
				 String.valueOf(tmpStop-tmpStart),
				 note};
		serverRequest.add(s);
	}
	
	public static Logger getInstance(){
		return instance;
	}

}
