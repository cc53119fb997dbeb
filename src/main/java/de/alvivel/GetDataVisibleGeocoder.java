/*
 * Replaces the HTTP fetch with a lookup through the platform Geocoder, which turns free-text
 * addresses into coordinates. It encodes the first match as "latitudeE6###longitudeE6" and ignores
 * the url. The dialog and attempt counter come from GetDataVisible, and onPostExecute repeats the
 * retry logic so that each retry is again a geocoder task for the same address. A lookup with no
 * match or an error leaves data empty, which counts as a failed attempt.
 */
package de.alvivel;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetDataVisibleGeocoder extends GetDataVisible
{
	/**
	 * Passed unchanged to every retry.
	 */
	String stringAddress;
	
	public GetDataVisibleGeocoder(	GetDataListener getDataListener,
									String url,
									int times,
									ArrayList<BasicNameValuePair> postData,
									int visibleStyle,
									String waitText,
									int timesTotal,
									Context context,
									String stringAddress ) 
	{
		super(getDataListener, url, times, postData, visibleStyle, waitText, timesTotal, context);
		this.stringAddress = stringAddress;
	}

	public GetDataVisibleGeocoder(	GetDataListener getDataListener,
									String url,
									int times,
									int visibleStyle,
									String waitText,
									int timesTotal,
									Context context,
									String stringAddress ) 
	{
		super(getDataListener, url, times, visibleStyle, waitText, timesTotal, context);
		this.stringAddress = stringAddress;
	}

	
	@Override
	protected Void doInBackground(Void... params) 
	{
		Log.i("Jonas", "doInBackground");
		try 
		{
			Geocoder geocoder = new Geocoder(this.context);
			Log.i("Jonas", stringAddress);
			// Asks for at most one match. With no match, get(0) below throws, the catch keeps data
			// at "", and the attempt counts as failed.
			List<Address> address = geocoder.getFromLocationName(this.stringAddress, 1);
			Log.i("Jonas", stringAddress);

			// "latitudeE6###longitudeE6"
			data = String.valueOf((int)(address.get(0).getLatitude() * 1E6)) + "###" + String.valueOf((int)(address.get(0).getLongitude() * 1E6));
			Log.i("Jonas", stringAddress);
			Log.i("data", data);
		} 
		catch (Exception e) {Log.i("Jonas",  "###EXCEPTION### - doInBackround "+e.toString());}

		return null;
	}
	
	
	@Override
	protected void onPostExecute(Void data) 
	{
		String dataStart = "";
		try 
		{
			dataStart = this.data.substring(0, 10);
			
		} catch (Exception e) {}
		
		Log.i("Jonas", "onPostExecute - data=" + dataStart + "...");
		
		progressDialog.dismiss();

		try 
		{
			// data is either the untouched "" literal from GetData, which is the same interned
			// object as this literal, or a string that contains "###", so this reference
			// comparison separates success from failure.
			if (this.data != "") 
			{
				// A short reply such as "0###0" fails the ten-character check and is still passed
				// to onDataReceived.
				check_data(this.data);
			} 
			else if (this.data == "" && this.times > 1) 
			{
				Log.i("Jonas", "onPostExecute - times: " + this.times);
				this.times--;
				if (this.method == "get") 
				{
					new GetDataVisibleGeocoder(this.getDataListener, this.url, this.times, this.visibleStyle, this.waitText, this.timesTotal, this.context, this.stringAddress).execute();
				} 
				else if (this.method == "post") 
				{
					new GetDataVisibleGeocoder(this.getDataListener, this.url, this.times, this.postData, this.visibleStyle, this.waitText, this.timesTotal, this.context, this.stringAddress).execute();
				}
			} 
			else
			{
				getDataListener.onError("error");
			}
			
		} catch (Exception e) {Log.i("Jonas", "###EXCEPTION### - onPostExecute");}
	}

	
}
