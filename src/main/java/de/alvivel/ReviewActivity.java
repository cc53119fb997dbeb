/*
 * Shows the reviews stored for one place, identified by the latitude and longitude extras the
 * activity is started with. onCreate reads the coordinates and builds a GetReviews, whose
 * constructor starts the download with itself as the listener. onDataReceived then rebuilds the
 * review list from the JSON array that comes back, and onError shows a toast. The rate button
 * opens MyReviewActivity with the same coordinates, so both screens refer to the same place.
 */
package de.alvivel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReviewActivity extends Activity implements OnClickListener {
	
	private AdView adView;	
	private String latitude; 
	private String longitude; 

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.review);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Variablen einlesen
        Intent intent = getIntent();
        // Both extras must be present: get() returns null for a missing key, and toString() then
        // throws a NullPointerException that aborts onCreate.
        latitude = intent.getExtras().get("latitude").toString(); 
        longitude = intent.getExtras().get("longitude").toString();
        
        findViewById(R.id.review_rate).setOnClickListener(ReviewActivity.this);
        
        // The constructor starts the request on its own and no reference is kept here; results
        // arrive only through the listener callbacks below.
        new GetReviews(latitude, longitude);
        
        // Make the Advertising
		adView = (AdView)this.findViewById(R.id.adViewReview);
	    AdRequest adRequest = new AdRequest();
	    // The ad request is sent only when the resource string is exactly "1"; otherwise the ad
	    // view stays empty.
	    if (getString(R.string.admob_on).equals("1")) adView.loadAd(adRequest);
    }
    
    
    // OnClickListener
 	public void onClick(View v) {
 		Intent i_myreview;
 		switch (v.getId()) {
 		case R.id.review_rate:
			i_myreview = new Intent(ReviewActivity.this, MyReviewActivity.class);
			// The coordinates are passed on as strings, the same form in which they were read.
			i_myreview.putExtra("latitude", latitude);
			i_myreview.putExtra("longitude", longitude);
			startActivityForResult(i_myreview, 1);
 		break;
 		default:
 		break;
 		}
 	}
    
    // Klasse zum holen der Reviews
 	public class GetReviews implements GetDataListener {
 		
 		private String latitude;
 		private String longitude;
 		
 		public GetReviews(String latitude, String longitude) {
 			this.latitude = latitude;
 			this.longitude = longitude;
 			// The coordinates go into the query unencoded, so latitude "52.5" and longitude "13.4"
 			// give the base URL + "get_reviews.php?lat=52.5&long=13.4".
 			String url = getString(R.string.url) + "get_reviews.php?lat=" + latitude + "&long=" + longitude;
        	Log.i("Jonas", "ReviewActivity:GetReviews:GetReviews - url: " + url );
 			new GetDataVisible(this, url, 3, 1, getString(R.string.please_wait), 3, ReviewActivity.this).execute();
 		}

 		@Override
		public void onDataReceived(String json) {
			Log.i("Jonas", "ReviewActivity:GetReviews:onDataReceived - json: " + json );
			
			LinearLayout reviews = (LinearLayout) findViewById(R.id.review_reviews);
			// Old entries are cleared first so that a repeated delivery replaces the list instead
			// of appending to it.
			reviews.removeAllViews();
			// Only the exact text "[]" is treated as empty; a spaced form such as "[ ]" still
			// parses and the loop runs zero times.
			if (!json.equals("[]")) {
				try {
					JSONArray ajson = new JSONArray(json);
					for(int i=0; i < ajson.length();i++) {
						JSONObject ojson = ajson.getJSONObject(i);
						// The rating arrives as a string; text that is not an integer throws here,
						// and the entries already added stay on screen.
						int rating = Integer.parseInt(ojson.getString("rating"));
						String title = ojson.getString("title");
						String comment = ojson.getString("comment");
						View line = new View(ReviewActivity.this);
			            line.setBackgroundColor(Color.GRAY);
			            // Separator line that fills the width and is 1 pixel high, with 20 pixels
			            // above it and 10 below.
			            LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			            lp.setMargins(0, 20, 0, 10);
			            line.setLayoutParams(lp);
			            reviews.addView(line);
			            TextView tt_title = new TextView(ReviewActivity.this);
			            tt_title.setText(title);
			            tt_title.setTextAppearance(ReviewActivity.this, android.R.style.TextAppearance_Large);
			            reviews.addView(tt_title);
			            RatingBar rb_rating = new RatingBar(ReviewActivity.this, null, android.R.attr.ratingBarStyleSmall);
			            rb_rating.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			            // The star count is set equal to the rating, so every star is filled: a
			            // rating of 3 shows three filled stars and 0 shows none.
			            rb_rating.setNumStars(rating);
			            rb_rating.setRating(rating);
			            reviews.addView(rb_rating);
			            TextView tt_comment = new TextView(ReviewActivity.this);
			            tt_comment.setText(comment);
			            tt_comment.setTextAppearance(ReviewActivity.this, android.R.style.TextAppearance_Medium);
			            reviews.addView(tt_comment);
					}
				} catch (Exception e) {
					// Any parse failure ends the loop at the faulty entry; the entries before it
					// are kept.
					Log.i("Jonas", "EXCEPTION - ReviewActivity:GetReviews: - e:" + e.getMessage());
				}
			} else {
				Log.i("Jonas", "ReviewActivity:GetReviews.onDataReceived - Json leer []" );
			}
			
		}

		@Override
		public void onError(String error) {
			Log.i("Jonas", "ReviewActivity:GetReviews:onError" );
			
			// toast fehler
			Helper.getInstance().toast(ReviewActivity.this, getString(R.string.added_error));

		}
 	}
    
    
}
