/*
 * Wraps one SQLiteDatabase, opened through TestAnalysisDbHelper on testanalysis.db at version 17,
 * with helpers to query, count, insert, update and delete rows in the app's tables. getInstance
 * creates the shared instance and opens it. The other methods all use the database field, so
 * openDatabase must run before them. Many write helpers catch exceptions and log or drop them, so
 * callers see failure only through a return value where one exists. queryCursor hands back an open
 * Cursor the caller must close, while the array and value helpers close their own cursors.
 */
package com.TalviMex.android.examprep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.TalviMex.android.examprep.util.AppConstants;
import com.TalviMex.android.examprep.util.AppUtils;

import java.util.ArrayList;

public class DatabaseHelper {

	private final Context context;
    private final TestAnalysisDbHelper openHelper;
    private SQLiteDatabase database;
    public static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
		this.context = context;
		openHelper = new TestAnalysisDbHelper(context, "testanalysis.db",null, 17);		
	}

    /**
     * Creates the instance only on the first call and returns the same object after that.
     */
    public static DatabaseHelper getInstance(Context context) {
    	try{
    		// The instance is assigned before openDatabase runs, so if opening throws
    		// IllegalStateException that instance is still returned and later calls do not retry
    		// the open.
    		if (instance == null) {
    			instance = new DatabaseHelper(context);
    			instance.openDatabase();
    		}
    	} catch (IllegalStateException e) {
    	}
    	return instance;
    }

    /**
     * Returns false instead of throwing when the database field is null or isOpen fails.
     */
    public boolean isDatabaseOpen() {
    	try {
    		return database.isOpen();
    	} catch (Exception e) {
    		return false;
    	}
    }
	
	/**
	 * Deletes every sectional_timing row matching the test, user and section, binding all three as
	 * strings; errors are logged, not thrown.
	 */
	public void deleteFirstRow(String test_id, String user_id, int section_num){
		try{
			AppUtils.logMessage(AppUtils.LogLevel.e,"DB", "deleteFirstRow call sec_no="+section_num);
			database.execSQL("delete from sectional_timing where test_id = ? AND user_id = ? AND section_no = ?",
					new Object[] {String.valueOf(test_id), String.valueOf(user_id), String.valueOf(section_num)});
			
		}
		catch(Exception e){
			AppUtils.logMessage(AppUtils.LogLevel.e,"DB", Log.getStackTraceString(e));
		}
		
	}
	   
	 /**
	  * Deletes the matching rows and then runs VACUUM; a failure in either step is only printed,
	  * so the caller cannot tell whether rows were removed.
	  */
	 public void deleteRows(String tablename,String where,String[] arg) { 
		 
		 try{    	     
			 database.delete(tablename, where, arg);
			 database.execSQL("vacuum");
		 }
		 
		 catch(Exception e){
			e.printStackTrace();
		 }
    	  
     }
    
    /**
     * Static, so it holds the latest count across all instances; if getCount throws, countRows
     * returns the value left by an earlier call.
     */
    public static int rowCount;
    /**
     * The where clause is raw SQL with no bound arguments, and null counts every row in the table.
     */
    public int countRows(String tablename,String where) {
    	    	
    	Cursor cursor = database.query(false, tablename, null, where, null, null,null, null, null);

    	if (cursor != null) {
    		try {
	    		cursor.moveToFirst();
	    		rowCount=cursor.getCount();
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			cursor.close();
    		}  		
    	}
    	cursor.close();
    	
    	return rowCount;
    }
	
	/**
	 * Returns an open Cursor the caller must close; selection is raw SQL without bound arguments,
	 * and null columns selects all.
	 */
	public Cursor queryCursor(String tablename,String[] columns, String selection,String orderby){

		Cursor cursor = database.query(false, tablename,columns,selection, null, null, null, orderby, null);
		return cursor;
	}

	/**
	 * Same as queryCursor, with the values for the selection's ? placeholders.
	 */
	public Cursor queryCursor(String tablename,String[] columns, String selection,String[] args,String orderby){
		return database.query(false, tablename, columns, selection, args, null, null, orderby, null);
	}
	
	
	/**
	 * Returns test_attempted from the matching test_info row, "N" when no row matches, or an empty
	 * string if the query throws.
	 */
	public String getTestAttempted(String test_id,String user_id){
		String test_attempted="";
		try{
			Cursor cursor = database.rawQuery("SELECT test_attempted FROM test_info WHERE test_id = ? AND user_id = ?",
					new String[] {String.valueOf(test_id), String.valueOf(user_id)});
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				test_attempted = cursor.getString(0);
				cursor.close();
			}
			else{
				cursor.close();
				
				test_attempted="N";
			 
			}
		}
		
		catch(Exception e){
			
		}
		return test_attempted;
	}
	
	 /**
	  * Returns column 0 of the first matching row ordered by id, or null when nothing matches; the
	  * table needs an id column for the ordering.
	  */
	 public String getFirstValue(String tablename,String columnname,String where){
		 
		 Cursor cursor = database.query(false,tablename,new String[] {columnname},where, null, null, null, "id",null);
		 try {
			if(cursor.moveToFirst())
					return cursor.getString(0);
		} finally {
			cursor.close();
		}
		return null;	
	 }
	 /**
	  * Builds the SQL by joining columnname, tablename and where as text, so each must already be
	  * a valid SQL fragment; returns null when no row matches.
	  */
	 public String getLongString(String tablename,String columnname,String where){
		 
		 AppUtils.logMessage(AppUtils.LogLevel.e,"getval1", "t="+tablename+" w="+where);
		 
		 // Read the value in substr chunks; a second chunk is fetched when the first one is large
		 Cursor cursor = database.rawQuery("select  substr("+columnname+", " +
		 		"      1, 1500000)  from "+tablename +" where "+where,null);
		 try {
			if(cursor != null && cursor.moveToFirst()){
					String strPart1 = cursor.getString(0);
					
					// The second slice starts at character 1500001 and is fetched only when the
					// first slice has at least 1000000 characters; for a 3200000-character value
					// the result holds characters 1 to 3000000 and the rest is not read.
					if(strPart1 != null && strPart1.length()>=1000000){
						cursor.close();
						 
						 cursor = database.rawQuery("select  substr("+columnname+",1500001, 1500000)  from "+tablename +" where "+where,null);
						if(cursor!=null && cursor.moveToFirst()){
							
							strPart1 += cursor.getString(0);
						}
					}
					return strPart1;
					
			}
			else{
				AppUtils.logMessage(AppUtils.LogLevel.e,"DBHelper", "returns null");
				return null;
			}
		} finally {
			cursor.close();
		}
		 
	 }
	  /**
	   * Copies one column from every matching row into a String array in cursor order; distinct
	   * drops duplicate values, and null is returned instead of an empty array when nothing
	   * matches.
	   */
	  public String[] queryStrings(boolean distinct,String tablename,String columnname,String selection,String orderby){
		  
		  ArrayList<String> arrlstString = new ArrayList<String>();
		  String str[]= null;
		  Cursor cursor = null;
		  try{
			  cursor = database.query(distinct, tablename, new String[] {columnname},selection, null, null,null, orderby, null);
		  if(!cursor.moveToFirst()){
			  	  return null;
		  }
		  	  do
			  {
				  String strReturn = cursor.getString(cursor.getColumnIndex(columnname));
				  arrlstString.add(strReturn);
				  			
			  }
			  	 while(cursor.moveToNext());
		  	  		str = arrlstString.toArray(new String[cursor.getCount()]);
		  
		  }
		 finally {
			 
				cursor.close();
		  }
			  return str;
		
	  }

   
   /**
    * Integer counterpart of queryStrings, with the same null result when no row matches.
    */
   public Integer[] queryIntegers(boolean distinct,String tablename,String columnname,String selection,String orderby){
	  
	  ArrayList<Integer> arrlstInteger = new ArrayList<Integer>();
	  Integer integers[]= null;
	  Cursor cursor = null;
	  
	  try{
		  cursor = database.query(distinct, tablename, new String[] {columnname},selection, null, null,null, orderby, null);	  
	  if(!cursor.moveToFirst()){
		  return null;
	  }

	  do
	  {
		int intReturn = cursor.getInt(cursor.getColumnIndex(columnname));
		  //Below statement implicitly wraps the intReturn variable into an Integer Object
		  arrlstInteger.add(intReturn);
	  
	  }
	  
	  while(cursor.moveToNext());
	  	
	  
	  integers = arrlstInteger.toArray(new Integer[cursor.getCount()]);
	   
	  }
	  finally {
		  cursor.close(); 
			
	  }
	  return integers;
  }
  
	/**
	 * Returns the new row id, -1 when SQLite rejects the insert, or 0 when insert throws.
	 */
	public long insertRow(String tablename,
			ContentValues initialValues) {
		long n=0;
		try{
			n=database.insert(tablename, null, initialValues);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return n;
	}
	
	/**
	 * Stores one test_generator_table row for a category; any exception is swallowed, so a failed
	 * insert goes unreported.
	 */
	public void insertTestGenerator(String cat_id,String tgdata){
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put("cat_id", cat_id);
			initialValues.put("tg_tree", tgdata);
			database.insert("test_generator_table", null, initialValues);
		}
		catch(Exception e){
		
		}

		
	}
	
	/**
	 * Writes one answered question to test_details: section goes to section_no, topic to ques_type
	 * and answer to result.
	 */
	public void insertTestDetails(String user_id,String test_id,int section,String topic,String question_id,String answer_given,String correct,int answer,int time){
		ContentValues initialValues = new ContentValues();
		initialValues.put("user_id",user_id);
		initialValues.put("test_id", test_id);   
		initialValues.put("section_no", section);
		initialValues.put("ques_type", topic);
		initialValues.put("question_id", question_id);
		initialValues.put("answer_given", answer_given);   
		initialValues.put("correct", correct);
		initialValues.put("result", answer);
		initialValues.put("time", time);	 
		database.insert("test_details", null, initialValues);
	}
	
	/**
	 * Saves a test's JSON and metadata in test_json; lngTimeToResume goes to time_to_resume_test,
	 * blnAttempted to test_started, and the analysis-entry flag to the column named by
	 * AppConstants.enteredViaAnalysisKey.
	 */
	public void insertTestJson(String userId,String main_cat_id,String test_id,String Json_String,int isMock,int lang,String strTestName,
			int intNoOfques,String strTime,long lngTimeToResume,int blnAttempted,int blnEnteredFromAnalysis){
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put("test_id",test_id);
			initialValues.put("user_id", userId);   
			initialValues.put("main_cat_id", main_cat_id);
			initialValues.put("Jsonstring", Json_String);
			initialValues.put("isMock", isMock);
			initialValues.put("language",lang );   
			initialValues.put("test_name", strTestName);
			initialValues.put("totalquestions", intNoOfques);
			initialValues.put("time",strTime);	 
			initialValues.put(AppConstants.enteredViaAnalysisKey, blnEnteredFromAnalysis);
			initialValues.put("time_to_resume_test",lngTimeToResume);	 
			initialValues.put("test_started",blnAttempted);	 
			
			database.insert("test_json", null, initialValues);
		}
		catch(Exception e){
			
			AppUtils.logMessage(AppUtils.LogLevel.e,"Insert Tab Excption","error msg= "+e.getMessage());
			
			
			
		}
	}
	
	/**
	 * Records the ttakenData string for a user and test in ttaken_table; errors are dropped.
	 */
	public void insertTtakenRecord(String user_id,String test_id,String ttakenData){
		
		try{
			ContentValues initialValues = new ContentValues();
			initialValues.put("test_id",test_id);
			initialValues.put("user_id", user_id);   
			initialValues.put("ttakenId", ttakenData);
			database.insert("ttaken_table", null, initialValues);
			
		}
		catch(Exception e){
			
		}

		
	}
	
	/**
	 * Falls back to getReadableDatabase if getWritableDatabase throws; an exception from that
	 * second call propagates to the caller.
	 */
	public void openDatabase() throws SQLiteException {
		
		try {
		         database = openHelper.getWritableDatabase(); 
		       } 
		
		catch (Exception e) {
							database = openHelper.getReadableDatabase();
		}
		
	}
	
	/**
	 * Returns the number of rows changed; arg values bind the where clause's ? placeholders.
	 */
	public int updateRows(String tablename,
			ContentValues initialValues,String where,String[] arg) {
		
		return database.update(tablename, initialValues, where, arg);
	}

	/**
	 * Passes everything to updateRows unchanged.
	 */
	public int update(String tablename,
			ContentValues initialValues,String where,String[] arg) {
		return updateRows(tablename, initialValues, where, arg);
	}

	/**
	 * Same update as updateRows, but first logs the new values at error level.
	 */
	public int updateRecords(String tablename,
			ContentValues initialValues,String where,String[] arg) {
		
		
		AppUtils.logMessage(AppUtils.LogLevel.e,"updateRecords ",""+initialValues);
		return database.update(tablename, initialValues, where, arg);
	}
}
