/*
 * Shows the help text from a string resource, rendered as HTML, on a portrait screen, and offers a
 * button that composes a support email through the system chooser.
 */
package de.alvivel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class HelpActivity extends Activity {

	String supermarketOldState;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.help);
	  setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	  TextView txtHelp = (TextView)findViewById(R.id.txtHelp);
	  String styledText = getString(R.string.help);
	  // fromHtml turns the tags in the resource into styled text for the TextView.
	  txtHelp.setText(Html.fromHtml(styledText));
  }

	  @Override
	  public void onBackPressed()
	  {
	    // Only delegates, so back keeps its default behaviour of finishing the activity.
	    super.onBackPressed();
	  }

	  public void onEmailClick(View view)
	  {
		  Intent emailIntent = new Intent(Intent.ACTION_SEND);
		  emailIntent.setType("text/plain");
		  String[] TO = {getString(R.string.email)};
		  emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		  // The subject is email_subject, a space and app_name. The body is empty, and the chooser
		  // lets the user pick a mail app.
		  emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject) + " " + getString(R.string.app_name));
		  String mailBody = "";
		  emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);
		  
		  startActivity(Intent.createChooser(emailIntent, getString(R.string.email_chooser)));
	  }
}
