/*
 * Creates and seeds the app's local SQLite database through SQLiteOpenHelper. onCreate builds five
 * tables and fills three of them with defaults. Any change of the version number runs onUpgrade,
 * which drops all five tables and rebuilds them through onCreate, so every stored row, including
 * the generated id, is lost and reseeded.
 */
package de.alvivel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Random;

public class DBM extends SQLiteOpenHelper {
	private static final String DATENBANK_NAME = "de.example";
	/**
	 * Raising this number makes the next open run onUpgrade and wipe the database.
	 */
	private static final int DATENBANK_VERSION = 59;
	
	public DBM(Context context) {
		super(context, DATENBANK_NAME, null, DATENBANK_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each of the 23 seeded rows starts selected, stored as the text 'true'. _ID is a plain
		// INTEGER without a key, and the insert order differs from the id order.
		db.execSQL("CREATE TABLE Selection (_ID INTEGER, name TEXT, selected TEXT);");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (9, 'aldinord','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (10, 'aldisued','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (15, 'aral','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (12, 'edeka','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (26, 'familia','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (14, 'globus','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (16, 'hit','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (17, 'jibi','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (18, 'kaisers','true');"); 
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (2, 'kaufland','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (8, 'lidl','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (19, 'markant','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (4, 'metro','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (20, 'netto','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (21, 'nettodiscounter','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (22, 'norma','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (11, 'penny','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (5, 'real','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (6, 'rewe','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (23, 'sky','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (24, 'tengelmann','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (25, 'toom','true');");
		db.execSQL("INSERT INTO Selection (_ID, name, selected) VALUES (1, 'andere','true');");
		
		db.execSQL("CREATE TABLE Information (_ID INTEGER, info TEXT);");
		// Row 1 holds a random number stored as text, created once per database; a rebuild in
		// onUpgrade creates a new one. Row 2 starts as 'new'.
		Random rand = new Random();
		long randomId = Math.abs(rand.nextLong());
		db.execSQL("INSERT INTO Information (_ID, info) VALUES (1,'"+randomId+"');");
		db.execSQL("INSERT INTO Information (_ID, info) VALUES (2,'new');");
		
		db.execSQL("CREATE TABLE AddCat (_ID INTEGER, name TEXT, selected TEXT);");
		// AddCat starts with one placeholder row that is not selected.
		db.execSQL("INSERT INTO AddCat (_ID, name, selected) VALUES (1, 'nix','false');");
		
		// Existss and Reviews start empty and store coordinates as TEXT.
		db.execSQL("CREATE TABLE Existss (latitude TEXT, longitude TEXT, value TEXT);");
		
		db.execSQL("CREATE TABLE Reviews (latitude TEXT, longitude TEXT, rating TEXT, title TEXT, comment TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both version numbers are ignored. IF EXISTS lets the drops succeed even when a table is
		// absent.
		db.execSQL("DROP TABLE IF EXISTS Selection");
		db.execSQL("DROP TABLE IF EXISTS Information");
		db.execSQL("DROP TABLE IF EXISTS AddCat");
		db.execSQL("DROP TABLE IF EXISTS Existss");
		db.execSQL("DROP TABLE IF EXISTS Reviews");
		onCreate(db);
	}
}
