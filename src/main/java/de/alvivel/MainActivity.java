/*
 * Home screen of the app, held in portrait. Every button in the layout gets this activity as its
 * touch listener, not a click listener. onTouch dims the pressed image and, when the finger lifts,
 * passes the view to onClick. onClick starts other screens, opens store pages, or shows the
 * pro-version dialog. The vote button is tied to the stored information key "2": onResume shows
 * the button while that value is "notvoted", and tapping it stores "voted" and hides it.
 */
package de.alvivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MainActivity extends Activity implements View.OnTouchListener{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	    View b;
	    
	    // Each of these ids must exist in R.layout.main and be an ImageView. A missing id would
	    // make setOnTouchListener fail on null, and onTouch casts every view it receives to
	    // ImageView.
	    b = findViewById(R.id.mainMapSearchButton);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainMapGpsButton);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainOptionsButton);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainHelpButton);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAddButton);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainVoteButton);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingButtonMore);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingmcdonaldsfindereurope);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingtoiletsfinder);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingcampingfinder);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingvisafinder);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingmcdonaldsfinderuk);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingpizzahutfinderuk);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingkfcfinderuk);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingFastfoodFinder);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingsupermarktfinderfree);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingbaumarktfinderpro);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingmcdonaldsfindergermany);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingdrogeriemarktfinderfree);
	    b.setOnTouchListener(this);
	    b = findViewById(R.id.mainAdvertisingcashgroupfinder);
	    b.setOnTouchListener(this);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		Log.i("MainActivity","onStart");
		
		super.onStart();
	}
	
    @Override
	public void onResume(){
		super.onResume();
		
		Log.i("DevLog","onResume - vote: " + HelperDB.getInstance().getInformation(this, "2"));
		// Returns early unless the stored value is exactly "notvoted", so in any other state the
		// vote button keeps the visibility it has in the layout or was last given.
		if(!HelperDB.getInstance().getInformation(this, "2").equals("notvoted")) return;
		
	    View b = findViewById(R.id.mainVoteButton);
	    b.setVisibility(View.VISIBLE);
		
	}
    
	/**
	 * Not registered as a click handler. onTouch calls it on ACTION_UP, and it picks the action by
	 * view id. The request codes 1, 3, 4 and 5 tell the started screens apart.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.mainMapSearchButton:
			onlyProVersion(getString(R.string.mapsearch_onlypro));
			break;
		case R.id.mainOptionsButton:
			Intent i = new Intent(this, SearchSettingsActivity.class);
			startActivityForResult(i, 3);
			break;
		case R.id.mainMapGpsButton:
			// The GPS map opens only when Helper reports a connection; otherwise an alert shows
			// the notOnline text and nothing starts.
			if(Helper.getInstance().isOnline(this)){
				Intent i2 = new Intent(this, MapGpsActivity.class);
				startActivityForResult(i2, 1);
				
			}else{
				Helper.getInstance().alert(this, getString(R.string.notOnline));
				
			}
			break;
		case R.id.mainAddButton:
			Intent i9 = new Intent(this, AddActivity.class);
			startActivityForResult(i9, 5);
			break;
		case R.id.mainHelpButton:
			Intent i2 = new Intent(this, HelpActivity.class);
			startActivityForResult(i2, 4);
			break;
		case R.id.mainVoteButton:
			Intent i_vote = new Intent(Intent.ACTION_VIEW);
	    	i_vote.setData(Uri.parse("market://details?id="+getPackageName()));
	    	// Storing "voted" and hiding the button before the store opens keeps the check in
	    	// onResume from showing the button again on return.
	    	HelperDB.getInstance().setInformation(this, "2", "voted");
		    View b = findViewById(R.id.mainVoteButton);
		    b.setVisibility(View.INVISIBLE);
	    	startActivity(i_vote);
			
			break;
			
        case R.id.mainAdvertisingmcdonaldsfindereurope:
	    	Intent iMcdonaldsfindereurope = new Intent(Intent.ACTION_VIEW);
	    	iMcdonaldsfindereurope.setData(Uri.parse("market://details?id=com.alvivel.mcdonaldsfinder.europe"));
	    	startActivity(iMcdonaldsfindereurope);
        	break;
        	
        case R.id.mainAdvertisingButtonMore:
        	Intent i4 = new Intent(Intent.ACTION_VIEW);
        	// Opens a store search for the publisher, not a single app page.
        	i4.setData(Uri.parse("market://search?q=pub:YouCorp"));
        	startActivity(i4);
        	break;
        	
        	
        case R.id.mainAdvertisingsupermarktfinderfree:
	    	Intent iSupermarktfinderfree = new Intent(Intent.ACTION_VIEW);
	    	iSupermarktfinderfree.setData(Uri.parse("market://details?id=de.alvivel"));
	    	startActivity(iSupermarktfinderfree);
        	break;
        case R.id.mainAdvertisingFastfoodFinder:
	    	Intent iFastfoodFinder = new Intent(Intent.ACTION_VIEW);
	    	iFastfoodFinder.setData(Uri.parse("market://details?id=com.alvivel.fastfoodfinder.germany"));
	    	startActivity(iFastfoodFinder);
        	break;
        case R.id.mainAdvertisingbaumarktfinderpro:
	    	Intent iBaumarktfinderpro = new Intent(Intent.ACTION_VIEW);
	    	iBaumarktfinderpro.setData(Uri.parse("market://details?id=com.alvivel.baumarktfinder.pro"));
	    	startActivity(iBaumarktfinderpro);
        	break;
        case R.id.mainAdvertisingdrogeriemarktfinderfree:
	    	Intent iDrogeriemarktfinderfree = new Intent(Intent.ACTION_VIEW);
	    	iDrogeriemarktfinderfree.setData(Uri.parse("market://details?id=com.alvivel.drogeriemarktfinder.free"));
	    	startActivity(iDrogeriemarktfinderfree);
        	break;
        case R.id.mainAdvertisingmcdonaldsfindergermany:
	    	Intent iMcdonaldsfindergermany = new Intent(Intent.ACTION_VIEW);
	    	iMcdonaldsfindergermany.setData(Uri.parse("market://details?id=com.alvivel.mcdonaldsfinder.germany"));
	    	startActivity(iMcdonaldsfindergermany);
        	break;
        case R.id.mainAdvertisingkfcfinderuk:
	    	Intent iKfcfinderuk = new Intent(Intent.ACTION_VIEW);
	    	iKfcfinderuk.setData(Uri.parse("market://details?id=com.alvivel.kfcfinder.uk"));
	    	startActivity(iKfcfinderuk);
        	break;
        case R.id.mainAdvertisingmcdonaldsfinderuk:
	    	Intent iMcdonaldsfinderuk = new Intent(Intent.ACTION_VIEW);
	    	iMcdonaldsfinderuk.setData(Uri.parse("market://details?id=com.alvivel.mcdonaldsfinder.uk"));
	    	startActivity(iMcdonaldsfinderuk);
        	break;
        case R.id.mainAdvertisingpizzahutfinderuk:
	    	Intent iPizzahutfinderuk = new Intent(Intent.ACTION_VIEW);
	    	iPizzahutfinderuk.setData(Uri.parse("market://details?id=com.alvivel.pizzahutfinder.uk"));
	    	startActivity(iPizzahutfinderuk);
        	break;
        case R.id.mainAdvertisingcashgroupfinder:
	    	Intent iCashgroupfinder = new Intent(Intent.ACTION_VIEW);
	    	iCashgroupfinder.setData(Uri.parse("market://details?id=com.alvivel.cashgroupfinder"));
	    	startActivity(iCashgroupfinder);
        	break;
        case R.id.mainAdvertisingvisafinder:
	    	Intent iVisafinder = new Intent(Intent.ACTION_VIEW);
	    	iVisafinder.setData(Uri.parse("market://details?id=com.alvivel.visafinder"));
	    	startActivity(iVisafinder);
        	break;
        case R.id.mainAdvertisingtoiletsfinder:
	    	Intent iToiletsfinder = new Intent(Intent.ACTION_VIEW);
	    	iToiletsfinder.setData(Uri.parse("market://details?id=com.alvivel.toiletsfinder"));
	    	startActivity(iToiletsfinder);
        	break;
        case R.id.mainAdvertisingcampingfinder:
	    	Intent iCampingfinder = new Intent(Intent.ACTION_VIEW);
	    	iCampingfinder.setData(Uri.parse("market://details?id=com.alvivel.campingfinder"));
	    	startActivity(iCampingfinder);
        	break;
        }
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("DevLog"," MainActivity:onTouch");
		ImageView imageView = (ImageView) v;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			imageView.setAlpha(128);
			break;
		case MotionEvent.ACTION_UP:
			imageView.setAlpha(255);
			onClick(v);
			break;
		case MotionEvent.ACTION_CANCEL:
			imageView.setAlpha(255);
			break;
		}
		return true;
	}
	
	/**
	 * Shows a yes/no dialog with the given message. Yes opens the store page for the package id in
	 * the proversionlink string, and no just closes the dialog.
	 */
	public void onlyProVersion(String aMessage){
    	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	Intent i = new Intent(Intent.ACTION_VIEW);
    	        	i.setData(Uri.parse("market://details?id="+getString(R.string.proversionlink)));
    	        	startActivity(i);
    	            break;

    	        case DialogInterface.BUTTON_NEGATIVE:
    	            break;
    	        }
    	    }
    	};

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Both buttons share one listener, which tells them apart through the which argument.
    	builder.setMessage(aMessage).setNegativeButton(getString(R.string.no), dialogClickListener)
    	    .setPositiveButton(getString(R.string.yes), dialogClickListener).show();
	}
    

	
}
