package com.daltanex.xunyi;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.daltanex.xunyi.adapters.HomePagerAdapter;
import com.daltanex.xunyi.utils.XunyiViewPager;

/**
 * 搜索艺人：广场与艺人库两个页面，由 HomePagerAdapter 提供。
 */
public class SearchActivity extends FragmentActivity {

	private XunyiViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.search_title);
		}

		pager = (XunyiViewPager) findViewById(R.id.search_pager);
		pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
