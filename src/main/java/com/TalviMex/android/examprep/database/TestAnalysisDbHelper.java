/*
 * Creates and upgrades the local SQLite database that stores the user, category data, downloaded
 * test JSON, test results and answers, and the state needed to resume a test midway.
 * SQLiteOpenHelper calls onCreate when the database file is first made and onUpgrade when the
 * stored version is below the fixed version. onUpgrade drops every table and then calls onCreate,
 * so both methods must list the same set of tables.
 */
package com.TalviMex.android.examprep.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.TalviMex.android.examprep.util.AppConstants;

public class TestAnalysisDbHelper extends SQLiteOpenHelper {

	Context context;

	public TestAnalysisDbHelper(Context c, String dbName, String dbPath, int version) {
		// The dbName, dbPath and version arguments are not used. The file name and schema version
		// 17 are fixed here, and raising 17 is what triggers onUpgrade on installed copies.
		super(c, "testanalysis.db", null, 17);
		this.context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String tbl_user_detail = "CREATE TABLE IF NOT EXISTS user_detail (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " user_id TEXT, user_name TEXT, password TEXT, device_id TEXT)";

		String tbl_all_cat_info = "CREATE TABLE IF NOT EXISTS All_Cat_table (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " cat_id TEXT, cat_name TEXT, cat_status TEXT(1) DEFAULT 'N');";

		// The column named by AppConstants.enteredViaAnalysisKey is built into the SQL. Because of
		// IF NOT EXISTS, changing that constant renames the column only in databases created after
		// the change or after an upgrade.
		String test_json = "CREATE TABLE IF NOT EXISTS test_json" + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " test_id TEXT,"
				+ " user_id TEXT,"
				+ " test_name TEXT,"
				+ " main_cat_id TEXT,"
				+ " time TEXT,"
				+ " totalquestions INTEGER,"
				+ " isMock INTEGER,"
				+ " language INTEGER,"
				+ " test_started INTEGER,"
				+ " time_to_resume_test LONG,"
				+ " "+AppConstants.enteredViaAnalysisKey+" INTEGER,"
				+ " Jsonstring TEXT) ";

		// test_id is INTEGER here and in test_details, but TEXT in test_json, resume_test and the
		// other tables, so the same id is stored under different column types.
		String test_info_table = "CREATE TABLE IF NOT EXISTS test_info "
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
				+ " testxmlid INTEGER, test_id INTEGER," + " test_name TEXT," + " totalsections INTEGER,"
				+ " totalquestions INTEGER, totalscore INTEGER," + " attempted INTEGER," + " correct INTEGER,"
				+ " score INTEGER, stamptime DATETIME," + " test_type INTEGER(5) DEFAULT 1," + " rating TEXT,"
				+ " comment TEXT, ttakenId TEXT, language TEXT, DTflag TEXT(1) DEFAULT 'N',"
				+ " test_attempted TEXT(1) DEFAULT 'N')";

		String test_details_table = "CREATE TABLE IF NOT EXISTS test_details (id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " user_id TEXT, test_id INTEGER, section_no INTEGER," + " ques_type TEXT, question_id TEXT,"
				+ " answer_given TEXT, correct TEXT, result INTEGER, time INTEGER,"
				+ " DTflag TEXT(1) DEFAULT 'N');";

		String resume_test_table = "CREATE TABLE IF NOT EXISTS resume_test"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, test_id TEXT,"
				+ " question_id TEXT, answer_given TEXT, language TEXT," + " time INTEGER,"
				+ " time_left INTEGER, section_no INTEGER, is_marked INTEGER)";

		String test_generator_table = "CREATE TABLE IF NOT EXISTS test_generator_table"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," + " cat_id TEXT," + " tg_tree TEXT) ";

		String ttaken_table = "CREATE TABLE IF NOT EXISTS ttaken_table"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," + " user_id TEXT," + " ttakenId TEXT," + " test_id TEXT) ";

		String plan_pricing_group_table = "CREATE TABLE IF NOT EXISTS plan_pricing_group_table"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," + " group_id TEXT," + " group_name TEXT,"
				+ " cat_id TEXT ) ";

		String resume_question = "CREATE TABLE IF NOT EXISTS resume_question"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," + " test_id TEXT," + " ans_counter INTEGER, "
				+"section_counter INTEGER, "+"insection_counter INTEGER, "+ "user_id TEXT ) ";

		String question_not_visited = "CREATE TABLE IF NOT EXISTS question_not_visited"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," + " test_id TEXT," + " question_id INTEGER,"
				+ " section_no INTEGER," + " ans_counter INTEGER," + " user_id TEXT,cat_id TEXT ) ";

		// The variable name differs from the table it creates, sectional_timing; onUpgrade drops
		// the table under that table name.
		String time_to_resume_test = "CREATE TABLE IF NOT EXISTS sectional_timing"
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT," + " test_id TEXT," + " user_id TEXT,"
				+ "section_no INTEGER, time_to_resume_test LONG ) ";

		// Every statement uses IF NOT EXISTS, so running this list on a database that already has
		// some of the tables creates only the missing ones.
		String[] table = {tbl_user_detail, tbl_all_cat_info, test_json, test_info_table, test_details_table,
				resume_test_table, test_generator_table, ttaken_table, plan_pricing_group_table, resume_question,
				question_not_visited, time_to_resume_test};

		for (String s : table) {
			db.execSQL(s);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int newV) {

		// Nothing is migrated. The stored tables are dropped and created again, so
		// saved tests, answers and resume progress are lost on any version change.
		String[] tables = {"user_detail", "All_Cat_table", "test_json", "test_info", "test_details", "resume_test",
				"test_generator_table", "ttaken_table", "plan_pricing_group_table", "resume_question",
				"question_not_visited", "sectional_timing"};
		// These names must match each table created in onCreate. A table left out here would
		// survive the upgrade with its old schema, and IF NOT EXISTS would then skip creating it
		// again.
		for (String t : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + t);
		}
		onCreate(db);
	}

}
