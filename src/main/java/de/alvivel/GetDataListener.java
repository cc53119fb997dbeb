/*
 * Two callbacks through which the fetch tasks deliver, from onPostExecute, either a reply or an
 * error text.
 */
package de.alvivel;

public interface GetDataListener 
{
	public void onDataReceived(String data);
	public void onError(String data);
}
