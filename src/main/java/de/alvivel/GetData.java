/*
 * Fetches a URL on a background thread, by GET or by a form POST depending on the constructor
 * used, and reports the result to a GetDataListener on the UI thread. An empty result marks a
 * failed attempt. While times is above 1, a failed attempt starts a fresh task with times reduced
 * by one; after the last attempt, onError("error") is called. A non-empty reply that starts with
 * "EXCEPTION:" goes to onError with the rest of the text. Any other non-empty reply goes to
 * onDataReceived.
 */
package de.alvivel;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GetData extends AsyncTask<Void, Integer, Void>
{
	protected GetDataListener getDataListener;
	protected String url;
	/**
	 * An empty string means failure everywhere in this class and its subclasses.
	 */
	protected String data = "";
	/**
	 * Attempts left, counting the current one.
	 */
	protected int times;
	/**
	 * Holds the literal "get" or "post". The == comparisons below use the same literals, which are
	 * the same interned String objects.
	 */
	protected String method;
	/**
	 * Null for GET tasks.
	 */
	protected ArrayList<BasicNameValuePair> postData;

	public GetData(GetDataListener getDataListener, String url, int times) 
	{
		Log.i("GetData", "GetData (GET)");
		this.getDataListener = getDataListener;
		this.url = url;
		this.times = times;
		this.method = "get";
	}

	public GetData(GetDataListener getDataListener, String url, int times,
			ArrayList<BasicNameValuePair> postData) 
	{
		Log.i("GetData", "GetData (POST)");
		this.getDataListener = getDataListener;
		this.url = url;
		this.times = times;
		this.postData = postData;
		this.method = "post";
	}

	@Override
	protected void onPreExecute()
	{
		Log.i("GetData", "onPreExecute");
	}

	@Override
	protected Void doInBackground(Void... params) 
	{
		Log.i("GetData", "doInBackground");

		try 
		{
			// Every exception is caught, so data stays "" and onPostExecute counts the attempt as
			// failed.
			if (this.method == "get")
				data = this.get(this.url);
			else if (this.method == "post")
				data = this.post(this.url, this.postData);

			Log.i("data", data);

		} catch (Exception e) {
			Log.i("GetData", "###EXCEPTION### - doInBackround "+e.toString());
		}

		return null;
	}

	
	@Override
	protected void onProgressUpdate(Integer... timeProcess) 
	{
	}

	
	@Override
	protected void onPostExecute(Void data) 
	{
		String dataStart = "";
		try 
		{
			// Replies shorter than ten characters throw here, so only the log prefix stays empty.
			dataStart = this.data.substring(0, 10);
		}catch (Exception e) {}
		
		Log.i("GetData", "onPostExecute - data=" + dataStart + "...");
		
		try 
		{
			// Example with times 3: an empty reply starts a task with 2, then 1; a third empty
			// reply calls onError. The retry is a new instance because an AsyncTask can be
			// executed only once.
			if (!"".equals(this.data)) 
			{
				check_data(this.data);
			}
			
			else if ("".equals(this.data) && this.times > 1) 
			{
				Log.i("GetData", "onPostExecute - times: " + this.times);
				this.times--;
				
				if (this.method == "get")
					new GetData(this.getDataListener, this.url, this.times).execute();
				
				else if (this.method == "post")
					new GetData(this.getDataListener, this.url, this.times, this.postData).execute();
			}
			
			else
				getDataListener.onError("error");
				
		}catch (Exception e) {Log.i("GetData", "###EXCEPTION### - onPostExecute");}
	}

	/**
	 * Splits errors from data by the first ten characters. For example, "EXCEPTION:not found"
	 * calls onError("not found"). A reply shorter than ten characters throws
	 * StringIndexOutOfBoundsException and is treated as data.
	 */
	public void check_data(String httpAnswer) 
	{
		try 
		{
			String exception = httpAnswer.substring(0, 10);
			if (exception.equals("EXCEPTION:")) 
			{
				String exception_text = httpAnswer.substring(10);
				getDataListener.onError(exception_text);
				
			} else 
			{
				getDataListener.onDataReceived(httpAnswer);
			}
		} catch (StringIndexOutOfBoundsException e) 
		{
			getDataListener.onDataReceived(httpAnswer);
		}
	}

	/**
	 * Static and stateless. Any exception, timeout or non-200 status returns "". Connect and read
	 * timeouts are 8 seconds each. The lines are joined without separators, so line breaks in the
	 * reply are lost.
	 */
	public static String get(String url) throws Exception 
	{
		Log.i("GetData", "get");
		String data = null;

		HttpGet httpGet = new HttpGet(url);
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 8000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 8000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient(httpParameters);

		try 
		{
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			if (statusCode == 200) 
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));

				String line;
				while ((line = reader.readLine()) != null) 
				{
					builder.append(line);
				}
			} 
			else 
			{
				Log.i("R", "EXCEPTION - getJSON - kein 200 Status");
				// Caught by the catch just below, which turns it into the empty result.
				throw new Exception("get ERROR statusCode: "+String.valueOf(statusCode));
			}
		} 
		
		catch (Exception e) 
		{
			Log.i("R", "EXCEPTION - get");
			return "";
		}
		
		data = builder.toString();
		Log.i("GetData", "Data: "+data);
		return data;
	}

	/**
	 * Works like get, except that the form entity is built before the try, so an encoding error
	 * propagates to the caller. In doInBackground that also leaves data empty.
	 */
	public static String post(String url, ArrayList<BasicNameValuePair> postData) throws Exception 
	{
		Log.i("GetData", "post");
		String data=null;
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(postData));
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 8000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 8000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		StringBuilder builder = new StringBuilder();
		HttpClient client = new DefaultHttpClient(httpParameters);
	
		try 
		{

			HttpResponse response = client.execute(httpPost);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();

			if (statusCode == 200) 
			{
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) 
				{
					builder.append(line);
				}
			} 
			else 
			{
				Log.i("R", "EXCEPTION - post - kein 200 Status");
				throw new Exception("Post ERROR statusCode: "+String.valueOf(statusCode));
			}
		} 	
		catch (Exception e) 
		{
			Log.i("R", "EXCEPTION - post");
			return "";
		}
		
		data = builder.toString();
		Log.i("GetData", "Data: "+data);
		return data;
	}

	/**
	 * Returns "" until a background fetch has stored a reply.
	 */
	public String getData() 
	{
		return this.data;
	}

}
