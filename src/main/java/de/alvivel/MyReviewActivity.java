/*
 * Lets the user rate and comment on a POI identified by the latitude and longitude strings passed
 * in the Intent. A review already saved on the device for that pair fills in the form. OK sends
 * the rating to the server through AddReview. Only when the server answers "OK" is the local
 * review replaced and the activity finished with result code 10.
 */
package de.alvivel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public class MyReviewActivity extends Activity implements View.OnClickListener{
	/**
	 * Kept as strings; they are both the key for local reviews and the values sent to the server.
	 */
	private String latitude;
	private String longitude;

	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myreview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   
    	Intent intent = getIntent();
    	// Both extras must be present, or onCreate throws.
    	latitude=intent.getExtras().get("latitude").toString();
    	longitude=intent.getExtras().get("longitude").toString();
    	
    	findViewById(R.id.myreview_ok).setOnClickListener(this);
    	findViewById(R.id.myreview_cancel).setOnClickListener(this);
    	
    	if (HelperDB.getInstance().isReview(this, latitude, longitude)){
    		((RatingBar)findViewById(R.id.myreview_ratingbar)).setRating(HelperDB.getInstance().getReviewRating(this, latitude, longitude));
    		((TextView)findViewById(R.id.myreview_title)).setText(HelperDB.getInstance().getReviewTitle(this, latitude, longitude));
    		((TextView)findViewById(R.id.myreview_comment)).setText(HelperDB.getInstance().getReviewComment(this, latitude, longitude));
    	}
    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId() ) {
			case R.id.myreview_ok:
			Log.i("Tobias","MyReviewActivity:onClick"+" "+
			"Rating:"+
			String.valueOf((int)((RatingBar)findViewById(R.id.myreview_ratingbar)).getRating())
			);
				
			// getRating is truncated, so 0.5 stars counts as no rating and 3.5 stars is sent as 3.
			if ((int)((RatingBar)findViewById(R.id.myreview_ratingbar)).getRating()>0){
				// The constructor sends the request at once; the outcome arrives through
				// AddReview's callbacks.
				new AddReview(latitude,
						longitude,
						(int)((RatingBar)findViewById(R.id.myreview_ratingbar)).getRating(),
						((TextView)findViewById(R.id.myreview_title)).getText().toString(),
						((TextView)findViewById(R.id.myreview_comment)).getText().toString()
				);
			}
			else{
				Helper.getInstance().alert(this, this.getString(R.string.please_rate));
			}
			 break;
			case R.id.myreview_cancel:
				// Cancel finishes without setting a result.
				finish();
			 break;
		}
		
	}
	
    /**
     * Holds the submitted values so onDataReceived can save them locally after the server accepts
     * them.
     */
    public class AddReview implements GetDataListener{
        private String latitude;
        private String longitude;
        private int rating;
        private String title;
        private String comment;
    	
        public AddReview(String latitude, String longitude, int rating, String title, String comment) {
    	    this.latitude=latitude;
    	    this.longitude=longitude;
    	    this.rating=rating;
    	    this.title=title;
    	    this.comment=comment;
        
    	    String url=getString(R.string.url)+
    			   "add_review.php?"+
    			   "lat="+latitude+
    			   "&long="+longitude+
    			   "&userid="+HelperDB.getInstance().getInformation(MyReviewActivity.this, "1")+
    			   "&rating="+String.valueOf(rating);
    		
    		Log.i("Tobias","MyReviewActivity:AddReview:AddReview - url: "+url);
    		        	  
    		// Title and comment go in the POST body as name-value pairs rather than in the URL.
    		ArrayList<BasicNameValuePair>postData=new ArrayList<BasicNameValuePair>();
    		postData.add(new BasicNameValuePair("title", title));
    		postData.add(new BasicNameValuePair("comment", comment));
    		
    		new GetDataVisible(this,
    		url,
    		3,
    		postData,1,MyReviewActivity.this.getString(R.string.please_wait),
    		3,MyReviewActivity.this
        	).execute();					

    	}
    	
   	   	public void onDataReceived(String data) {
    		Log.i("Tobias","MyReviewActivity:AddReview:onDataReceived - data: "+data);
    		
    	   	// Any reply other than exactly "OK" does nothing: no message, and the activity stays
    	   	// open.
    	   	if (data.equals("OK")==true){
      		
    	   		Helper.getInstance().toast(MyReviewActivity.this,getString(R.string.added));
      			// Deleting first keeps a single local review per coordinate pair.
      			if (HelperDB.getInstance().isReview(MyReviewActivity.this,latitude,longitude)) HelperDB.getInstance().deleteReview(MyReviewActivity.this,latitude,longitude);
      		
    	   		HelperDB.getInstance().addReview(MyReviewActivity.this,latitude,longitude,rating,title,comment);
    	   		
    	   		// Result code 10 tells the caller a review was saved.
    	   		MyReviewActivity.this.setResult(10);
    	   		MyReviewActivity.this.finish();   
    	   	}
        }
    	
    	@Override
		public void onError(String fehlermeldung) {
    		Log.i("Tobias","MyReviewActivity:AddReview:onError");	
    		// The activity stays open, so the user can try again.
    		Helper.getInstance().toast(MyReviewActivity.this,MyReviewActivity.this.getString(R.string.added_error));
    		
    	} 
    	
    }    	
    	
    
}
