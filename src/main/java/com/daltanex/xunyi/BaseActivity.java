package com.daltanex.xunyi;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.daltanex.xunyi.fragments.MenuFragment;

/**
 * Base of the screens with the side menu: the menu (MenuFragment) sits behind the content, and the
 * action bar's home button shows or hides it.
 */
public class BaseActivity extends SlidingFragmentActivity {

	private int mTitleRes;
	public MenuFragment mFrag;

	/**
	 * Subclasses pass a string resource; it becomes the title only in onCreate.
	 */
	public BaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		// The behind view is set before the transaction below, which places the menu fragment into
		// R.id.menu_frame.
		setBehindContentView(R.layout.menu_frame);
		mFrag = new MenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, mFrag).commit();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Here the home button opens or closes the side menu, not navigating up.
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
