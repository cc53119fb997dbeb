/*
 * Adds a modal progress dialog to the fetch task, with an attempt counter. Each task opens its
 * dialog in onPreExecute and dismisses it in onPostExecute before it routes the result. Results
 * are routed as in GetData. A retry is a new GetDataVisible that carries the same timesTotal, text
 * and context, so only one dialog is open at a time and the counter rises.
 */
package de.alvivel;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class GetDataVisible extends GetData
{
	protected int visibleStyle;
	/**
	 * Hosts the progress dialog, so it must be able to show a window, such as an Activity.
	 */
	protected Context context;
	protected ProgressDialog progressDialog;
	protected String waitText;
	/**
	 * Number of attempts shown as the denominator. It is the first times value and is never
	 * decremented.
	 */
	protected int timesTotal;

	public GetDataVisible(GetDataListener getDataListener, String url, int times,
			int visibleStyle, String waitText, int timesTotal,
			Context context) {
		super(getDataListener, url, times);
		Log.i("GetDataVisible", "GetData (GET)");
		this.visibleStyle = visibleStyle;
		this.context = context;
		this.waitText = waitText;
		this.timesTotal = timesTotal;
	}

	public GetDataVisible(GetDataListener getDataListener, String url,
			int times, ArrayList<BasicNameValuePair> postData,
			int visibleStyle, String waitText, int timesTotal,
			Context context) {
		super(getDataListener, url, times, postData);
		Log.i("GetDataVisible", "GetData (POST)");
		this.visibleStyle = visibleStyle;
		this.context = context;
		this.waitText = waitText;
		this.timesTotal = timesTotal;
	}

	@Override
	protected void onPreExecute() 
	{
		Log.i("GetDataVisible", "onPreExecute");
		// The attempt number is timesTotal - times + 1, so timesTotal 3 with times 2 shows "2/3".
		// The dialog is indeterminate and cannot be cancelled.
		progressDialog = ProgressDialog.show(this.context, "", this.waitText + (this.timesTotal-this.times+1) + "/" + this.timesTotal, false, false);
	}

	@Override
	protected void onPostExecute(Void data) 
	{
		String dataStart = "";
		try 
		{
			dataStart = this.data.substring(0, 10);
			
		} catch (Exception e) {}
		
		Log.i("GetDataVisible", "onPostExecute - data=" + dataStart + "...");
		
		// The dismiss happens before any retry is started, because the retry shows its own dialog.
		progressDialog.dismiss();

		try 
		{
			if (!"".equals(this.data)) 
			{
				check_data(this.data);
			} 
			else if ("".equals(this.data) && this.times > 1) 
			{
				Log.i("GetData", "onPostExecute - times: " + this.times);
				this.times--;
				if (this.method == "get") 
				{
					// The retry keeps timesTotal unchanged, so the counter advances with each
					// attempt.
					new GetDataVisible(this.getDataListener, this.url, this.times, this.visibleStyle, this.waitText, this.timesTotal, this.context).execute();
				} 
				else if (this.method == "post") 
				{
					new GetDataVisible(this.getDataListener, this.url, this.times, this.postData, this.visibleStyle, this.waitText, this.timesTotal, this.context).execute();
				}
			} 
			else
			{
				// Reached after the last empty attempt; the listener gets the generic text
				// "error".
				getDataListener.onError("error");
			}
			
		} catch (Exception e) 
		{
			Log.i("GetData", "###EXCEPTION### - onPostExecute" + e.toString());
			e.printStackTrace();
		}
		
	}

}
