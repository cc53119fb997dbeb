/*
 * Robolectric tests of the help and edit screens. Each test builds an activity and clicks its
 * e-mail button. sentMail then checks that a chooser wraps a send intent to the app's e-mail
 * address. Each test then checks the subject line, and the help test also checks that the HTML
 * help text is rendered.
 */
package de.alvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help shows its HTML text; help and edit send their e-mail through a chooser. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/**
	 * Takes the next started activity, so it must run right after the click; it fails unless that
	 * intent is a chooser whose inner send intent has R.string.email as its first recipient.
	 */
	private Intent sentMail(Activity activity) {
		activity.findViewById(R.id.btnEmail).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(activity.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		return mail;
	}

	@Test
	public void helpShowsItsHtmlTextAndMailsUs() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		String shown = ((TextView) help.findViewById(R.id.txtHelp)).getText().toString();
		// The raw resource has a tag and the shown text has none, so the markup was rendered
		// rather than shown as characters; the empty check stops a blank view from passing.
		assertTrue(help.getString(R.string.help).contains("<"));
		assertFalse(shown.contains("<"));
		assertFalse(shown.isEmpty());
		assertTrue(sentMail(help).getStringExtra(Intent.EXTRA_SUBJECT).contains(help.getString(R.string.app_name)));
	}

	@Test
	public void editMailsTheStoreCoordinates() {
		// EditActivity reads the coordinates as string extras, and the subject must end with them
		// joined by one space, e.g. "52.52" and "13.405" give "52.52 13.405".
		Intent intent = new Intent().putExtra("latitude", "52.52").putExtra("longitude", "13.405");
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		String subject = sentMail(edit).getStringExtra(Intent.EXTRA_SUBJECT);
		assertTrue(subject.contains(edit.getString(R.string.app_name)));
		assertTrue(subject.endsWith("52.52 13.405"));
	}
}
