/*
 * Records which levels of which campaigns the player has finished, in a SQLite table created by
 * the nested DatabaseHelper. One Profile is shared across the process through instance().
 * addCompletedLevel checks hasCompletedLevel first, so a campaign and level pair is inserted at
 * most once through this path. hasCompletedLevel scans the cursor from getCompletedLevels(). Both
 * getCompletedLevels methods return open cursors that the caller must close.
 */
package com.zalvirix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.simpleframework.xml.Root;

@Root
public class Profile {
    public static final String PROGRESS_TABLE_NAME = "Progress";
    public static final String PROGRESS_ROW_ID = "id";
    public static final String PROGRESS_CAMPAIGN_ID = "CampaignID";
    public static final String PROGRESS_LEVEL_ID = "LevelID";
    private DatabaseHelper dbHelper;
    /**
     * Created by the first call to instance(); the Context passed on later calls is ignored.
     */
    private static Profile profileSingleton;
    
    private Profile(Context context) {
    	dbHelper = new DatabaseHelper(context);
    }
    
    public static Profile instance(Context context) {
    	if(profileSingleton==null){
        	profileSingleton = new Profile(context);
    	}
    	return profileSingleton;
    }
    
    public void addCompletedLevel(String campaignID, String levelID,
            Context context) {
            ContentValues rowData = new ContentValues();
            rowData.put(PROGRESS_LEVEL_ID,levelID);
            rowData.put(PROGRESS_CAMPAIGN_ID,campaignID);
    		// This check reads the whole table. If the pair is already recorded, nothing is
    		// written and no error is raised.
    		if(!hasCompletedLevel(campaignID,levelID)) {
	    		final SQLiteDatabase db = dbHelper.getWritableDatabase();
	            // SQLite insert returns -1 on failure, and the id column is INTEGER PRIMARY KEY,
	            // so a successful insert yields a positive row id. A non-positive result is turned
	            // into an unchecked SQLException.
	            long rowId = db.insert(PROGRESS_TABLE_NAME, PROGRESS_LEVEL_ID, rowData);
	            if (rowId <= 0) {
	                throw new SQLException("Failed to insert row into db");
	            }
    		}
    }

	/**
	 * Returns every row, with both the level and campaign columns, which hasCompletedLevel needs
	 * in order to match on both.
	 */
	public Cursor getCompletedLevels() {
        final SQLiteDatabase db = dbHelper
                .getReadableDatabase();
        String[] projection = {PROGRESS_LEVEL_ID,PROGRESS_CAMPAIGN_ID
        };
        Cursor cursor = db
                .query(PROGRESS_TABLE_NAME,
                       projection,
                       null,
                       null,
                       null,
                       null,
                       null);
        return cursor;
    }
	
    public Cursor getCompletedLevels(String campaignID) {
        final SQLiteDatabase db = dbHelper
                .getReadableDatabase();
        String[] projection = {PROGRESS_LEVEL_ID
        };
        // The campaign id is bound as a ? parameter rather than pasted into the SQL text; only the
        // LevelID column comes back.
        String selection = PROGRESS_CAMPAIGN_ID+" = ?";
        String[] selectionArgs = {String.valueOf(campaignID)};
        Cursor cursor = db
                .query(PROGRESS_TABLE_NAME,
                       projection,
                       selection,
                       selectionArgs,
                       null,
                       null,
                       null);
        return cursor;
    }
    
    /**
     * A linear scan that needs both columns to match. For example, with rows (c1,l1) and (c2,l1),
     * a query for ("c2","l1") skips the first row on campaign and returns true on the second. The
     * cursor is closed on every path that receives one.
     */
    public boolean hasCompletedLevel(String campID, String levelID) {
    	Cursor c = getCompletedLevels();
    	if(c!=null){
            while(c.moveToNext()) {
            	String camp = c.getString(c.getColumnIndex(PROGRESS_CAMPAIGN_ID));
            	String id = c.getString(c.getColumnIndex(PROGRESS_LEVEL_ID));
            	if(camp.equals(campID)) {
                	if(id.equals(levelID)) {
                		c.close();
                		return true;
                	}
            	}
            }
    	}else{
    		return false;
    	}
    	c.close();
    	return false;
    }
    
    public void clear(Context context) {
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	// Removes all progress rows but keeps the table.
    	db.delete(PROGRESS_TABLE_NAME, null, null);
    }

    /**
     * Opens player_profile.db; onCreate runs only when the file does not yet exist, creating the
     * single Progress table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	private static final String DATABASE_NAME = "player_profile.db";
        private static final int DATABASE_VERSION = 1;
    	
		public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + PROGRESS_TABLE_NAME + " (" +
                    PROGRESS_ROW_ID + " INTEGER PRIMARY KEY," +
                    PROGRESS_LEVEL_ID + " TEXT," +
                    PROGRESS_CAMPAIGN_ID + " TEXT" +
                    ");");
        }

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}    	
    }
}
