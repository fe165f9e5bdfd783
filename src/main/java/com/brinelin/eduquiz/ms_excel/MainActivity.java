/*
 * Reads the single user row when the screen is created and passes it, with an empty CategoryModel,
 * to a tab pager. The Bookmarks button reads the bookmarked questions and either starts the quiz
 * screen with them as a serializable list or shows a short message. Each handler makes its own
 * DataAdapter and calls createDatabase before open, so the schema exists on first launch. It
 * closes the adapter before any navigation.
 */
package com.brinelin.eduquiz.ms_excel;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.brinelin.eduquiz.ms_excel.database.DataAdapter;
import com.brinelin.eduquiz.ms_excel.infrastructure.TabsPagerAdapter;
import com.brinelin.eduquiz.ms_excel.model.CategoryModel;
import com.brinelin.eduquiz.ms_excel.model.QuestionModel;
import com.brinelin.eduquiz.ms_excel.model.UserModel;

import java.util.ArrayList;

/**
 * Start screen: the four category tabs of tests, and a button that opens the bookmarked questions.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		DataAdapter mDbHelper = new DataAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();
		UserModel userM = new UserModel();
		Cursor userData = mDbHelper.getUser();
		// If the users table has no row, the UserModel keeps its defaults: id 0, 0 points and a
		// null terms flag.
		if(userData.moveToFirst())
		{
			userM.setUserId(userData.getInt(userData.getColumnIndex("user_id")));
			userM.setPoints(userData.getInt(userData.getColumnIndex("points")));
			userM.setTermsFlag(userData.getString(userData.getColumnIndex("terms_flag")));
		}
		userData.close();
		mDbHelper.close();

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager(), 4, new CategoryModel(), userM));
		findViewById(R.id.bBookmarks).setOnClickListener(this);
	}

	/** Opens the bookmarked questions, or says that there are none. */
	@Override
	public void onClick(View view)
	{
		DataAdapter mDbHelper = new DataAdapter(this);
		mDbHelper.createDatabase();
		mDbHelper.open();
		// readQuestions closes the cursor itself, so only the adapter is left to close here.
		ArrayList<QuestionModel> bookmarks = Questions.readQuestions(mDbHelper.getBookmarkedQuestions());
		mDbHelper.close();
		if(bookmarks.isEmpty())
		{
			Toast.makeText(this, "No bookmarked questions yet", Toast.LENGTH_SHORT).show();
		}
		else
		{
			startActivity(new Intent(this, Questions.class).putExtra("bookmarks", bookmarks));
		}
	}
}
