/*
 * Keeps saved game state in a local SQLite table of attribute/value text rows grouped by a game
 * id. SQLiteOpenHelper creates the table on first open, and on a version change it drops and
 * recreates the table, losing stored rows. addSituazioneGame writes a list of rows,
 * getSituazioneGame reads them back for one game, deleteSituazioneGame removes them and
 * isSfidaSalvata tells whether any exist. Each public method opens the database itself and closes
 * it before returning.
 */
package com.nornero.fantascorepro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.nornero.fantascorepro.model.SituazioneGameItem;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "fantascore_db";
 
    // Game state table name
    private static final String TABLE_STATO_GIOCO = "stato_gioco";
 
    // Game state table columns names
    private static final String KEY_GAME = "game";
    private static final String KEY_ATTRIBUTO = "attributo";
    private static final String KEY_VALORE = "valore";
 
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
 
    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key allows one value per attribute per game; "LONG" is not a base
        // SQLite type and gets numeric affinity.
        String CREATE_STATO_GIOCO_TABLE = "CREATE TABLE " + TABLE_STATO_GIOCO + "("
                + KEY_GAME + " LONG,"
                + KEY_ATTRIBUTO + " TEXT,"
                + KEY_VALORE + " TEXT, "
                + "PRIMARY KEY(" + KEY_GAME + "," + KEY_ATTRIBUTO + ")"
                + ")";
        db.execSQL(CREATE_STATO_GIOCO_TABLE);
    }
 
    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATO_GIOCO);
 
        // Create tables again
        onCreate(db);
    }
    
 
    // Adding new
    public void addSituazioneGame(List<SituazioneGameItem> situazioneGame) {
        SQLiteDatabase db = this.getWritableDatabase();
        for(SituazioneGameItem item: situazioneGame){
        	// One handle is reused for every item and closed only after the loop.
        	addItemSituazioneGame(item, db);
        }
        db.close(); // Closing database connection
    }
    
    private void addItemSituazioneGame(SituazioneGameItem item, SQLiteDatabase db){
    		ContentValues values = new ContentValues();
            values.put(KEY_GAME, item.getGame());
            values.put(KEY_ATTRIBUTO, item.getAttributo());
            values.put(KEY_VALORE, item.getValore());
            
            // Inserting Row
            db.insert(TABLE_STATO_GIOCO, null, values);
    }
 
    // Getting situazioneGame
    public List<SituazioneGameItem> getSituazioneGame(long idGame) {
    	List<SituazioneGameItem> situazioneGame = new ArrayList<SituazioneGameItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_STATO_GIOCO + " WHERE game=" + idGame;
 
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
     // Looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
            	SituazioneGameItem item = new SituazioneGameItem();
            	item.setGame(idGame);
            	// Column indexes follow the creation order: 0 game, 1 attributo, 2 valore;
            	// reordering the table columns would shift these reads.
            	item.setAttributo(cursor.getString(1));
            	item.setValore(cursor.getString(2));
            	// Adding item to list
            	situazioneGame.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
 
        // return item list
        return situazioneGame;
    }
 
    public void deleteSituazioneGame(long idGame) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row of that game; a game with no rows is left unchanged.
        db.delete(TABLE_STATO_GIOCO, KEY_GAME + " = ?",
                new String[] { String.valueOf(idGame) });
        db.close();
    }
 
    public boolean isSfidaSalvata(long idGame){
    	boolean esiste = false;
    	
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_STATO_GIOCO + " where game=" + idGame;
 
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
 
        // return cursor count
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // A single stored attribute is enough to count the game as saved.
        if(count > 0) esiste = true;
        
        return esiste;
    }
}
