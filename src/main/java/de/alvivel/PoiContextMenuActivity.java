/*
 * Shows the action screen for one point of interest, whose coordinates, average rating and yes/no
 * "exists" vote counts arrive as intent extras. onCreate stores those extras in fields, wires
 * every button to onClick, then draws the rating and vote panels. Button taps either start other
 * screens with the coordinates or create one of three inner listener objects. Each of these builds
 * a request URL, starts GetDataVisible in its constructor, then reacts in onDataReceived or
 * onError. AddExists and DeleteExists change the shared vote counters and the local HelperDB
 * record, then call refresh_exists so the screen matches them.
 */
package de.alvivel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class PoiContextMenuActivity extends Activity implements OnClickListener {
	
	/**
	 * Coordinates are kept as strings because they go straight into extras and request URLs;
	 * get(...).toString() accepts an extra of any type.
	 */
	private String latitude, longitude;
	private double rating;
	/**
	 * Vote tallies shown on screen; after each successful server reply they are changed locally by
	 * one instead of being reloaded from the server.
	 */
	private int exists_yes, exists_no;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poicontextmenu);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Log.i("PoiApp", "PoiContextMenuActivity:onCreate");

		//Google AdMob
		AdView adView = (AdView)findViewById(R.id.adViewPoiContextMenu);
		AdRequest adRequest = new AdRequest();
		// The ad is requested only when the admob_on string resource is exactly "1"; any other
		// value leaves the ad view without an ad.
		if(getString(R.string.admob_on).equals("1")) adView.loadAd(adRequest);
		
		findViewById(R.id.btn_exists_yes).setOnClickListener(this);
		findViewById(R.id.btn_exists_no).setOnClickListener(this);
		findViewById(R.id.btn_exists_undo).setOnClickListener(this);
		findViewById(R.id.poi_context_menu_rating).setOnClickListener(this);
		findViewById(R.id.poicontextmenu_information).setOnClickListener(this);
		findViewById(R.id.poicontextmenu_reviews).setOnClickListener(this);
		findViewById(R.id.poicontextmenu_route).setOnClickListener(this);		
		findViewById(R.id.poicontextmenu_edit).setOnClickListener(this);
		
		//Get latitude, longitude from intent
		Intent intent = getIntent();
		// The launching intent must carry latitude and longitude extras, or get(...) returns null
		// and toString() throws.
		latitude = intent.getExtras().get("latitude").toString();
		longitude = intent.getExtras().get("longitude").toString();		
		// A missing rating or vote extra reads as 0, which refresh_rating shows as "no rating".
		rating = intent.getExtras().getDouble("rating");
		exists_yes = intent.getExtras().getInt("exists_yes");
		exists_no = intent.getExtras().getInt("exists_no");
		Log.i("PoiApp", "PoiContextMenuActivity:onCreate - lat:" + latitude + " long:" + longitude + " rating:" + rating + " exists_yes:" + exists_yes + " exists_no:" + exists_no);
		
		// Both refresh calls read the fields set above, so they must stay after the extras are
		// read.
		refresh_rating();
		refresh_exists();	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		Log.i("PoiApp", "PoiContextMenuActivity:onActivityResult");
		// The request code is not checked, so result code 10 from any screen started for a result
		// clears the cached POI JSON, sets the selection update flag and hides both rating views.
		if(resultCode == 10) {
			Helper.getInstance().setPoisJson("");
			Helper.getInstance().setSelectionUpdateFlag(true);
			findViewById(R.id.poi_context_menu_rating_bar).setVisibility(View.GONE);
			findViewById(R.id.poi_context_menu_no_rating).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.poi_context_menu_rating:
				Intent i_myreview = new Intent(this, MyReviewActivity.class);
				i_myreview.putExtra("latitude", latitude);
				i_myreview.putExtra("longitude", longitude);
				// Request code 1 is for the own-review screen; the reviews and edit screens both
				// use 2, and onActivityResult does not tell them apart.
				startActivityForResult(i_myreview, 1);
			break;
			case R.id.poicontextmenu_information:
				// The GetInformation constructor starts the request itself; the object needs no
				// further call.
				new GetInformation(latitude, longitude);
			break;
		    case R.id.poicontextmenu_reviews:
		    	Intent i_review = new Intent(this, ReviewActivity.class);
		    	i_review.putExtra("latitude", latitude);
		    	i_review.putExtra("longitude", longitude);
		    	startActivityForResult(i_review, 2);	    	
		    break;
		    case R.id.poicontextmenu_route:
		    	// Opens a directions view with the POI coordinates as destination, in whichever
		    	// app handles this map web link.
		    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" 
		    			+ latitude + "," + longitude));
		    	startActivity(intent);
		    break;	   
		    case R.id.poicontextmenu_edit:
		    	Intent i_edit = new Intent(this, EditActivity.class);
		    	i_edit.putExtra("latitude", latitude);
		    	i_edit.putExtra("longitude", longitude);
		    	startActivityForResult(i_edit, 2);	    	
		    break;		
		    case R.id.btn_exists_yes:		    	
		    	// AddExists sends the vote at once; true counts as "yes", false as "no".
		    	new AddExists(this, true, latitude, longitude);
		    break;
		    case R.id.btn_exists_no:
		    	new AddExists(this, false, latitude, longitude);
		    break;		    
		    case R.id.btn_exists_undo:
		    	// Undo removes this user's vote on the server; DeleteExists works out locally
		    	// which counter to lower.
		    	new DeleteExists(this);
		    break;
			default:
			break;
		}
	}
	
	public void refresh_rating() {
	   // Ratings below 1, including the 0 default, count as unrated: 0.0 shows the "no rating"
	   // text, while 3.5 sets the bar to 3.5 stars and hides that text.
	   if(rating >= 1) {
		RatingBar ratingBar = (RatingBar)findViewById(R.id.poi_context_menu_rating_bar);
		ratingBar.setRating((float)rating);
		findViewById(R.id.poi_context_menu_no_rating).setVisibility(View.GONE);
	  }else{
		findViewById(R.id.poi_context_menu_no_rating).setVisibility(View.VISIBLE);
	  }
	}
	
	public void refresh_exists() {		
		// When HelperDB holds a vote for these coordinates, the selected-yes layout is shown with
		// the stored choice as yes or no text; otherwise the selected-no layout is shown instead.
		if(HelperDB.getInstance().isExists(this, latitude, longitude)) {
			findViewById(R.id.ll_exists_selected_yes).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_exists_selected_no).setVisibility(View.GONE);

			if(HelperDB.getInstance().getExistsValue(this, latitude, longitude)) {
				((TextView)findViewById(R.id.exists_your_choice)).setText(R.string.yes);
			}else{
				((TextView)findViewById(R.id.exists_your_choice)).setText(R.string.no);
			}
		}else{
			findViewById(R.id.ll_exists_selected_yes).setVisibility(View.GONE);
			findViewById(R.id.ll_exists_selected_no).setVisibility(View.VISIBLE);
		}
		
		((TextView)findViewById(R.id.user_say_yes)).setText(String.valueOf(exists_yes));
		((TextView)findViewById(R.id.user_say_no)).setText(String.valueOf(exists_no));
		// Label wording follows the count: exactly 1 picks the singular string, while 0, 2 or more
		// pick the plural.
		if(exists_yes == 1) {
			((TextView)findViewById(R.id.user_say_yes_label)).setText(R.string.user_say_yes_singular);
		}else{
			((TextView)findViewById(R.id.user_say_yes_label)).setText(R.string.user_say_yes_plural);
		}
		if(exists_no == 1) {
			((TextView)findViewById(R.id.user_say_no_label)).setText(R.string.user_say_no_singular);
		}else{
			((TextView)findViewById(R.id.user_say_no_label)).setText(R.string.user_say_no_plural);
		}

	}
	
	/**
	 * Sends one yes/no vote for the current POI. The constructor builds the add_exists request
	 * with the value as "1" or "0" plus the user id from HelperDB, and runs it through
	 * GetDataVisible with this object as listener.
	 */
	public class AddExists implements GetDataListener {
		
		private Context context;
		private String latitude;
		private String longitude;
		private boolean value;
		
		public AddExists(Context context, boolean value, String latitude, String longitude) {
			this.context = context;
			this.latitude = latitude;
			this.longitude = longitude;
			this.value = value;
			
			String v;
			if(value) {
				v = "1";
			}else{
				v = "0";
			}
			
            //Prepare the url
			String url = getString(R.string.url) + "add_exists.php?lat=" + PoiContextMenuActivity.this.latitude
					+ "&long=" + PoiContextMenuActivity.this.longitude + "&userid=" + HelperDB.getInstance().getInformation(PoiContextMenuActivity.this, "1") 
					+ "&value=" + v;
			Log.i("PoiApp", "PoiContextMenuActivity:AddExists:AddExists - url: " + url);
			new GetDataVisible(this, url, 3, 1, getString(R.string.please_wait), 3, context).execute();
		}

		@Override
		public void onDataReceived(String data) {
			Log.i("PoiApp", "PoiContextMenuActivity:AddExists:onDataReceived - data: " + data);
			
			// Any reply that reaches here counts as success and its text is only logged. The
			// matching counter goes up by one, e.g. exists_yes from 4 to 5, the vote is saved in
			// HelperDB, and the panel is redrawn.
			Helper.getInstance().toast(PoiContextMenuActivity.this, getString(R.string.added));
			if(value) {
				exists_yes++;
			}else{
				exists_no++;
			}			
			// Saving the vote locally is what makes refresh_exists show the selected state
			// afterwards.
			HelperDB.getInstance().addExists(PoiContextMenuActivity.this, latitude, longitude, value);
			refresh_exists();
		}

		@Override
		public void onError(String error) {
			Log.i("PoiApp", "PoiContextMenuActivity:AddExists:onError");
			
			Helper.getInstance().toast(PoiContextMenuActivity.this, getString(R.string.added_error));
		}
	}
	
	/**
	 * Removes the user's vote for the current POI on the server, then undoes it locally; the
	 * constructor sends the delete_exists request with the coordinates and user id.
	 */
	public class DeleteExists implements GetDataListener {

		public DeleteExists(Context context) {			
            //Prepare the url
			String url = getString(R.string.url) + "delete_exists.php?lat=" + PoiContextMenuActivity.this.latitude + "&long=" + PoiContextMenuActivity.this.longitude
					+ "&userid=" + HelperDB.getInstance().getInformation(PoiContextMenuActivity.this, "1");
			Log.i("PoiApp", "PoiContextMenuActivity:DeleteExists:DeleteExists - url: " + url);
			new GetDataVisible(this, url, 3, 1, getString(R.string.please_wait), 3, context).execute();
		}

		@Override
		public void onDataReceived(String data) {
			Log.i("PoiApp", "PoiContextMenuActivity:DeleteExists:onDataReceived - data: " + data);
			
			// The stored choice must be read before the local record is deleted, or it can't be
			// known which counter to lower; e.g. a stored "no" turns exists_no from 3 to 2.
			boolean value = HelperDB.getInstance().getExistsValue(PoiContextMenuActivity.this, latitude, longitude);
			if(value) {
				exists_yes--;
			}else{
				exists_no--;
			}
			
			// The local record is removed and the toast shown only when a record is stored.
			if(HelperDB.getInstance().isExists(PoiContextMenuActivity.this, latitude, longitude)) {
				HelperDB.getInstance().deleteExists(PoiContextMenuActivity.this, latitude, longitude);
				Helper.getInstance().toast(PoiContextMenuActivity.this, getString(R.string.deleted));
			}
			refresh_exists();
		}

		@Override
		public void onError(String error) {
			Log.i("PoiApp", "PoiContextMenuActivity:DeleteExists:onError");
			
			Helper.getInstance().toast(PoiContextMenuActivity.this, getString(R.string.deleted_error));
		}
		
	}
	
	/**
	 * Fetches the detail record for the given coordinates and opens InformationActivity with the
	 * raw reply as the poiInformationJson extra; on failure it shows the message through
	 * Helper.alert instead of a toast.
	 */
	public class GetInformation implements GetDataListener {
		
		private String latitude;
		private String longitude;

		//Constructor that starts the request through GetDataVisible
		public GetInformation(String latitude, String longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
			
            //Prepare the url
			String url = getString(R.string.url) + "get_information.php?lat=" + this.latitude + "&long=" + this.longitude;				
			Log.i("PoiApp", "PoiContextMenuActivity:GetInformation:GetInformation - url: " + url);
			new GetDataVisible(this, url, 3, 1, getString(R.string.please_wait), 3, PoiContextMenuActivity.this).execute();
		}

		@Override
		public void onDataReceived(String data) {
			Log.i("PoiApp", "PoiContextMenuActivity:GetInformation:onDataReceived - data: " + data);
					
			Intent intent = new Intent(PoiContextMenuActivity.this, InformationActivity.class);
			intent.putExtra("poiInformationJson", data);
			startActivity(intent);
		}

		@Override
		public void onError(String error) {
			Log.i("PoiApp", "PoiContextMenuActivityn:GetInformation:onError");

			Helper.getInstance().alert(PoiContextMenuActivity.this, getString(R.string.information_error));
		}
		
	}	

}
