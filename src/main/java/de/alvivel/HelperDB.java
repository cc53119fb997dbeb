package de.alvivel;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// Hilfsfunktionen die mit der Datenbank zu tun haben	
public class HelperDB {

	// Instanzvariable initialisieren
	private static HelperDB instance = new HelperDB();
	
	// Privater Konstruktor
	private HelperDB() {
		Log.i("Kilian", "HelperDB:Helper");
	}

	// Instanz zurueckgeben
	public static HelperDB getInstance() {
		return instance;
	}
	
	// Information Tabelle ----------------------------------------------
	public String getInformation(Context context, String id) {
		Log.i("Kilian", "HelperDB:getInformation id="+id);
		// Each call opens its own DBM helper and closes the database before returning, so no
		// connection is kept between calls.
		DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT info FROM Information WHERE _ID=?", new String[] { String.valueOf(id) });
		if (c == null) {
			throw new IllegalStateException("cannot manage cursor: cursor == null");
		}
		// A matching row must exist; with no match, getString throws
		// CursorIndexOutOfBoundsException, which is not caught here.
		c.moveToFirst();
		String information = c.getString(0);
		c.close();
		db.close();
		return information;
	}

	public void setInformation(Context context, String id, String info) {
		Log.i("Kilian", "HelperDB:setInformation id="+id+" value="+info);
		DBM dbm=new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
		// Both values are bound as strings; String.valueOf turns a null info into the text "null".
		db.execSQL("UPDATE Information SET info = ? WHERE _ID = ?", new Object[] { String.valueOf(info), String.valueOf(id) });
		db.close();
	}
	// -------------------------------------------------------------------
	
	// Selection Tabelle -------------------------------------------------
	// Gibt gesamtes Cursor von der Selection Tabelle zurueck
	public Cursor getSelectionAll(Context context) {
		Log.i("Kilian", "HelperDB:getSelectionAll");
		DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT _ID, name, selected FROM Selection", null);
		c.moveToFirst();
		if (c == null) {
			throw new IllegalStateException("cannot manage cursor: cursor == null");
		}
		db.close();		
		// The cursor is returned already moved to the first row; the caller owns it and must close
		// it.
		return c;
	}	
	
	// Gibt alle IDs der ausgewaehlten Eintraege kommagetrennt in einem String zurueck
	public String getSelectionSelectedIds(Context context) {
		Log.i("Kilian", "HelperDB:getSelectionSelectedIds");
		DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
		// selected is stored as the text 'true' or 'false', matching Boolean.toString in
		// setSelectionSelected.
		Cursor c = db.rawQuery("SELECT _ID, selected FROM Selection where selected='true'", null);
		String selection="";
		// With no matching rows the fixed id "4242" is returned, so the result is never an empty
		// string.
		if (c.getCount() > 0) {
			// Setzt rawQuery Cursor ganz vorne an
			c.moveToFirst();
			do {
				// Builds e.g. "1,3,7," and the trailing comma is then cut off, giving "1,3,7".
				selection = selection + c.getString(0) + ",";
			} while (c.moveToNext());
			// Beim setzen des platzhalters wird komma im String mit gespeichert daher muss das komma die letzte stelle wegfallen um fehler zu vermeiden
			selection=selection.substring(0, selection.length()-1);
		} else {
			// Keine Auswahl getroffen, daher ID auf 4242 setzen
			selection="4242";
		}
		// Verwendeten Cursor schliessen
		c.close();
		db.close();		
		return selection;
	}
	
	// Gibt alle IDs der Selection Tabelle zurueck
	public String getAllSelectionIds(Context context) {
		Log.i("Kilian", "HelperDB:getAllSelectionIds");
		DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT _ID FROM Selection", null);
		String selection="";
		// An empty table also yields "4242", the same value as "nothing selected" in
		// getSelectionSelectedIds.
		if (c.getCount() > 0) {
			// Setzt rawQuery Cursor ganz vorne an
			c.moveToFirst();
			do {
				selection = selection + c.getString(0) + ",";
			} while (c.moveToNext());
			// Beim setzen des platzhalters wird komma im String mit gespeichert daher muss das komma die letzte stelle wegfallen um fehler zu vermeiden
			selection=selection.substring(0, selection.length()-1);
		} else {
			// Selection existiert NICHT
			selection="4242";
		}
		// Verwendeten Cursor schliessen
		c.close();
		db.close();		
		return selection;
	}
	
	// Getter - gibt zurueck ob der Eintrag mit diesem Namen ausgewaehlt ist
	public boolean getSelectionSelectedByName(Context context, String name) {
		Log.i("Kilian", "HelperDB:getSelectionSelectedByName");
		DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();

		Cursor c = db.rawQuery("SELECT selected FROM Selection where name=?", new String[] { String.valueOf(name) });
		// The name must exist; with no row, getString throws. Only the exact text "true" returns
		// true.
		c.moveToFirst();
		String selected = c.getString(0);
		c.close();
		db.close();
		if (selected.equals("true")) {
			return true;
		} else {
			return false;
		}
	}
	
	// Zum setzen ob der Eintrag angehakt werden soll "true" oder "false"
	public void setSelectionSelected(Context context, int id, boolean value) {
		Log.i("Kilian", "HelperDB:setSelectionSelected");
		DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
		// id is an int and the value text is only "true" or "false", so only those literals end up
		// in the statement.
		db.execSQL("UPDATE Selection SET selected = '" + Boolean.toString(value) + "' WHERE _ID=" + String.valueOf(id));
		db.close();
	}
	
	// Zum setzen ob der Eintrag angehakt werden soll "true" oder "false"
	public void setSelectionSelected(Context context, String name, boolean value) {
		Log.i("Kilian", "HelperDB:setSelectionSelected");
		DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
		// Every row with this name is updated, since name is not required to be unique here.
		db.execSQL("UPDATE Selection SET selected = '" + Boolean.toString(value) + "' WHERE name=?", new Object[] { String.valueOf(name) });
		db.close();
	}
	
	// Wandelt den Namen einer Kategorie in eine Datenbank-ID um
	public String SelectionNameToId(Context context, String name) {
		Log.i("Kilian", "HelperDB:SelectionNameToId");
		String id="";
		try{
		DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT _ID FROM Selection WHERE name=?", new String[] { String.valueOf(name) });
			// A missing name leaves id "", and the cursor and database are closed all the same.
			if (c.moveToFirst()) id = c.getString(0);
			c.close();
			db.close();
		} catch (CursorIndexOutOfBoundsException e) {
			// Selection existiert noch nicht
			// Zurueckgegeben wird die leere Category-ID
			id = "";
		}
		return id;
	}
	
	// Wandelt die ID einer Kategorie in den Namen um
	public String SelectionIdToName(Context context, String id) {
		Log.i("Kilian", "HelperDB:SelectionIdToName");
		String name="";
		try{
			DBM dbm = new DBM(context);
			SQLiteDatabase db = dbm.getReadableDatabase();
			Cursor c = db.rawQuery("SELECT name FROM Selection WHERE _ID=?", new String[] { String.valueOf(id) });
			if (c.moveToFirst()) name = c.getString(0);
			c.close();
			db.close();
		} catch (CursorIndexOutOfBoundsException e) {
			// Selection existiert noch nicht
			// Zurueckgegeben wird der leere Name
			name = "";
		}
		return name;
	}
	
	// AddCat Tabelle -------------------------------------------------------------
	// Wandelt [Name der] Kategorie in seine Datenbank-ID um	
	public String addCatNameToId(Context context, String categoryName) {
		Log.i("Kilian", "HelperDB:addCatNameToId");
		String addCatId="";
		try {
			DBM dbm = new DBM(context);
			SQLiteDatabase db = dbm.getReadableDatabase();
			// An unknown name returns "", the same as in SelectionNameToId.
			Cursor c = db.rawQuery("SELECT _ID FROM AddCat WHERE name=?", new String[] { String.valueOf(categoryName) });
			if (c.moveToFirst()) addCatId = c.getString(0);
			c.close();
			db.close();
		} catch (CursorIndexOutOfBoundsException e) {
			// Die gesuchte Category ID wird nun leer zurueckgegeben
			addCatId = "";
		}
		return addCatId;
	}
	
	// Gibt alle Kategorienamen der AddCat Tabelle als Liste zurueck
	public List<String> getAddCatAllAsList(Context context) {
		// The list is empty when AddCat has no rows. There is no ORDER BY, so the order is
		// whatever SQLite returns.
		List<String> kategorien = new ArrayList<String>();

	    // Select All Query
	    String selectQuery = "SELECT _ID, name FROM AddCat";

	    DBM dbm = new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();
	    Cursor c = db.rawQuery(selectQuery, null);

	    // looping through all rows and adding to list
	    if (c.moveToFirst()) {
	        do {
	            // Column 1 is name; _ID is selected but not added.
	            kategorien.add(c.getString(1));
	        } while (c.moveToNext());
	    }
		c.close();
		db.close();
		return kategorien;
	}
	// --------------------------------------------------------------------------------
	
	// Exists Tabelle -----------------------------------------------------------------
	public void addExists(Context context, String latitude, String longitude, boolean value) {
		// The value is stored as the text '1' or '0'; getExistsValue compares against "1".
		String nValue = "0";
		if (value==true) {
			nValue = "1";
		}
		// Falls der entsprechende Existseintrag nicht bereits besteht
		if (isExists(context, latitude, longitude)==false) {
			DBM dbm=new DBM(context);
			SQLiteDatabase db = dbm.getWritableDatabase();
			db.execSQL("INSERT INTO Existss (latitude, longitude, value) VALUES (?, ?, '"+nValue+"');", new Object[] { String.valueOf(latitude), String.valueOf(longitude) });
			db.close();
			Log.i("Kilian", "HelperDB:addExists - Eintrag hinzugefügt");
		} else {
			// Falls Eintrag bereits besteht wird der alte Eintrag geloescht und danach wird ein neuer hinzugefuegt 
			Log.i("Kilian", "HelperDB:addExists - Eintrag existiert bereits, mache nichts");
			// An existing entry is replaced: every row for these coordinates is deleted, then one
			// row with the new value is inserted. These are two separate statements without a
			// transaction.
			deleteExists(context, latitude, longitude);
			DBM dbm=new DBM(context);
			SQLiteDatabase db = dbm.getWritableDatabase();
			db.execSQL("INSERT INTO Existss (latitude, longitude, value) VALUES (?, ?, '"+nValue+"');", new Object[] { String.valueOf(latitude), String.valueOf(longitude) });
			db.close();
			Log.i("Kilian", "HelperDB:addExists - Eintrag hinzugefügt");
		}

	}
	
	// Loescht eine Existsangabe
	public void deleteExists(Context context, String latitude, String longitude) {
		Log.i("Kilian", "HelperDB:deleteExists latitude="+latitude+" longitude="+longitude);
		// Fuehrt nur aus falls der entsprechende Eintrag wirklich vorahnden ist
		if (isExists(context, latitude, longitude)==true) {
			DBM dbm=new DBM(context);
			SQLiteDatabase db = dbm.getWritableDatabase();
			// Loescht gewuenschte Existsbewertung
			String sql = "DELETE FROM Existss WHERE latitude=? AND longitude=?;";
			// Coordinates are matched as exact strings, so "52.5" and "52.50" are different keys.
			db.execSQL(sql, new Object[] { String.valueOf(latitude), String.valueOf(longitude) });
			db.close();
			Log.i("Kilian", "HelperDB:deleteExists - Eintrag gelöscht - sql:"+sql);
		}
	}
	
	// Prueft ob Eintrag existiert und gibt Boolean zurueck
	public boolean isExists(Context context, String latitude, String longitude) {
		Log.i("Kilian", "HelperDB:isExists latitude="+latitude+" longitude="+longitude);
		DBM dbm=new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();	
		Cursor c = db.rawQuery("SELECT latitude, longitude FROM Existss WHERE latitude=? AND longitude=?", new String[] { String.valueOf(latitude), String.valueOf(longitude) });
		
		int rows = c.getCount();
		
		c.close();
		db.close();
		
		if (rows>0) {
			Log.i("Kilian", "HelperDB:isExists - Eintrag existiert");
			return true;
		} else {
			Log.i("Kilian", "HelperDB:isExists - Eintrag existiert NICHT");
			return false;
		}
	}	
	
	// Gibt die Existsbewertung zurueck
	public boolean getExistsValue(Context context, String latitude, String longitude) {
		Log.i("Kilian", "HelperDB:getExists latitude="+latitude+" longitude="+longitude);
		DBM dbm=new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();	
		Cursor c = db.rawQuery("SELECT value FROM Existss WHERE latitude=? AND longitude=?", new String[] { String.valueOf(latitude), String.valueOf(longitude) });
		// A row must exist for these coordinates, so check isExists first; with no row, getString
		// throws.
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		db.close();
		if (value.equals("1")) {
			return true;
		} else {
			return false;
		}
	}
	// ----------------------------------------------------------------------------
	
	// Reviews Tabelle ------------------------------------------------------------
	public boolean isReview(Context context, String latitude, String longitude) {
		Log.i("Kilian", "HelperDB:isReview latitude="+latitude+" longitude="+longitude);
		DBM dbm=new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();	
		Cursor c = db.rawQuery("SELECT latitude, longitude FROM Reviews WHERE latitude=? AND longitude=?", new String[] { String.valueOf(latitude), String.valueOf(longitude) });
		
		int rows = c.getCount();
		
		c.close();
		db.close();
		
		if (rows>0) {
			Log.i("Kilian", "HelperDB:isReview - Eintrag existiert");
			return true;
		} else {
			Log.i("Kilian", "HelperDB:isReview - Eintrag existiert NICHT");
			return false;
		}
	}
	
	public void addReview(Context context, String latitude, String longitude,
			int rating, String title, String comment) {

		// Falls der entsprechende Reviewseintrag nicht bereits besteht
		if (isReview(context, latitude, longitude) == false) {
			DBM dbm = new DBM(context);
			SQLiteDatabase db = dbm.getWritableDatabase();

			// rating is bound as its decimal text and read back with Integer.parseInt in
			// getReviewRating.
			db.execSQL("INSERT INTO Reviews (latitude, longitude, rating, title, comment) VALUES " +
					"(?, ?, ?, ?, ?);", new Object[] { String.valueOf(latitude), String.valueOf(longitude), String.valueOf(rating), String.valueOf(title), String.valueOf(comment) });
			db.close();
			Log.i("Kilian", "HelperDB:addReview - Eintrag hinzugefügt");
		} else {
			// Falls Eintrag bereits besteht wird der alte Eintrag nur geloescht
			Log.i("Kilian", "HelperDB:addReview - Review existiert schon, lösche diesen");
			deleteReview(context, latitude, longitude);
		}

	}
	
	// Loescht eine Review
	public void deleteReview(Context context, String latitude, String longitude) {
		Log.i("Kilian", "HelperDB:deleteReview latitude="+latitude+" longitude="+longitude);
		if (isReview(context, latitude, longitude)==true) {
			DBM dbm=new DBM(context);
			SQLiteDatabase db = dbm.getWritableDatabase();
			// Loescht gewuenschte Reviewbewertung
			String sql = "DELETE FROM Reviews WHERE latitude=? AND longitude=?;";
			db.execSQL(sql, new Object[] { String.valueOf(latitude), String.valueOf(longitude) });
			db.close();
			Log.i("Kilian", "HelperDB:deleteReview - Eintrag gelöscht - sql:"+sql);
		}
	}	
	
	// Gibt den ratingwert zurueck
	public int getReviewRating(Context context, String latitude, String longitude) {
		Log.i("Kilian", "HelperDB:getReviewRating latitude="+latitude+" longitude="+longitude);
		DBM dbm=new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();	
		Cursor c = db.rawQuery("SELECT rating FROM Reviews WHERE latitude=? AND longitude=?", new String[] { String.valueOf(latitude), String.valueOf(longitude) });
		// A row must exist (see isReview); parseInt throws NumberFormatException if the stored
		// rating is not integer text.
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		db.close();
		return Integer.parseInt(value);
	}	
	
	// Gibt den Titel zurueck
	public String getReviewTitle(Context context, String latitude, String longitude) {
		Log.i("Kilian", "HelperDB:getReviewTitle latitude="+latitude+" longitude="+longitude);
		DBM dbm=new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();	
		Cursor c = db.rawQuery("SELECT title FROM Reviews WHERE latitude=? AND longitude=?", new String[] { String.valueOf(latitude), String.valueOf(longitude) });
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		db.close();
		return value;
	}
	
	// Gibt den Kommentar zurueck
	public String getReviewComment(Context context, String latitude, String longitude) {
		Log.i("Kilian", "HelperDB:getReviewComment latitude="+latitude+" longitude="+longitude);
		DBM dbm=new DBM(context);
		SQLiteDatabase db = dbm.getReadableDatabase();	
		Cursor c = db.rawQuery("SELECT comment FROM Reviews WHERE latitude=? AND longitude=?", new String[] { String.valueOf(latitude), String.valueOf(longitude) });
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		db.close();
		return value;
	}
	// ------------------------------------------------------------------------------------
}
