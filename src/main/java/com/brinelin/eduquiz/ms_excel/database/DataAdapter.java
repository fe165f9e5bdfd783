/*
 * Wraps one SQLiteOpenHelper whose onCreate runs the asset script statement by statement. Callers
 * call createDatabase, then open to set mDb, then the query methods, then close. Every query is a
 * rawQuery with its values bound as string arguments, and each returned cursor is the caller's to
 * close.
 */
package com.brinelin.eduquiz.ms_excel.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brinelin.eduquiz.ms_excel.model.QuestionModel;
import com.brinelin.eduquiz.ms_excel.model.TestModel;
import com.brinelin.eduquiz.ms_excel.model.TmpQuizQuestions;
import com.brinelin.eduquiz.ms_excel.model.UserModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's SQLite database. It is built from assets/database.sql on first use. The update
 * methods return their cursor: the update is carried out when the caller first moves or counts it.
 */
public class DataAdapter
{
	static final String DB_NAME = "ms_excel.db";
	static final String SCHEMA = "database.sql";

	private final Context mContext;
	private final SQLiteOpenHelper mDbHelper;
	private SQLiteDatabase mDb;

	public DataAdapter(Context context)
	{
		this.mContext = context;
		// Version 1 with an empty onUpgrade means a changed schema file takes effect only on
		// installs that have no database yet.
		mDbHelper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// Statements end with a semicolon at the end of a line.
				for(String statement : readSchema().split(";\\s*\\n"))
				{
					// A script whose last statement ends in a semicolon and newline leaves an
					// empty or blank final piece, which is skipped. For example, "CREATE
					// ...;\nINSERT ...;\n" yields two statements and an empty remainder.
					if(statement.trim().length() > 0)
					{
						db.execSQL(statement);
					}
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
	}

	private String readSchema()
	{
		try
		{
			InputStream in = mContext.getAssets().open(SCHEMA);
			// The \A delimiter (start of input) makes next() return the whole stream as one token.
			// An empty asset makes next() throw NoSuchElementException instead.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			String schema = scanner.next();
			scanner.close();
			return schema;
		}
		catch(IOException e)
		{
			// Thrown from inside onCreate, so a missing script makes createDatabase or open fail.
			throw new SQLException("Cannot read " + SCHEMA, e);
		}
	}

	/** Creates the tables and their first rows if the database does not exist yet. */
	public DataAdapter createDatabase()
	{
		// Asking for the writable database is what makes the helper run onCreate when the file is
		// missing; the handle itself is dropped here.
		mDbHelper.getWritableDatabase();
		return this;
	}

	public DataAdapter open()
	{
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		// Closing the helper also closes the database held in mDb, so open must be called again
		// before another query.
		mDbHelper.close();
	}

	public Cursor getUser()
	{
		// Only the row with the lowest user_id comes back, so at most one user is ever seen.
		return mDb.rawQuery("SELECT * FROM users ORDER BY user_id LIMIT 1", null);
	}

	public Cursor getAllTestsForCategory(int categoryId)
	{
		return mDb.rawQuery("SELECT * FROM tests WHERE category_id = ? ORDER BY test_id",
				new String[] { Integer.toString(categoryId) });
	}

	public Cursor getAllQuestionsForTest(int testId)
	{
		return mDb.rawQuery("SELECT * FROM questions WHERE test_id = ? ORDER BY question_id",
				new String[] { Integer.toString(testId) });
	}

	public Cursor getBookmarkedQuestions()
	{
		return mDb.rawQuery("SELECT * FROM questions WHERE is_bookmarked = 1 ORDER BY question_id", null);
	}

	public Cursor updateUserPoints(UserModel userM)
	{
		return mDb.rawQuery("UPDATE users SET points = ? WHERE user_id = ?",
				new String[] { Integer.toString(userM.getPoints()), Integer.toString(userM.getUserId()) });
	}

	/** Marks the test unlocked. */
	public Cursor updateLinkage(TestModel test)
	{
		return mDb.rawQuery("UPDATE tests SET is_unlocked = '1' WHERE test_id = ?",
				new String[] { Integer.toString(test.getTestId()) });
	}

	/** Saves the attempt's tallies; questions still at 0 count as unattempted. */
	public Cursor updateQuestionState(TmpQuizQuestions tmpQuizQuestions, int testId)
	{
		// Example: responses {2, 0, 1} give unattempted 1, while the correct and incorrect counts
		// come from the tallies rather than from this array.
		int unattempted = 0;
		for(int response : tmpQuizQuestions.getQuestions())
		{
			if(response == 0)
			{
				unattempted++;
			}
		}
		return mDb.rawQuery("UPDATE tests SET correct_questions = ?, incorrect_questions = ?,"
				+ " unattempted_questions = ? WHERE test_id = ?",
				new String[] { Integer.toString(tmpQuizQuestions.getCorrectAnswers()),
						Integer.toString(tmpQuizQuestions.getIncorrectAnswers()),
						Integer.toString(unattempted), Integer.toString(testId) });
	}

	public Cursor updateBookmarkedState(QuestionModel question)
	{
		return mDb.rawQuery("UPDATE questions SET is_bookmarked = ? WHERE question_id = ?",
				new String[] { Integer.toString(question.getIsBookmarked()),
						Integer.toString(question.getQuestionId()) });
	}
}
