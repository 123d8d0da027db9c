/*
 * Search screen: a XunyiViewPager whose pages come from HomePagerAdapter, which is given this
 * activity's support fragment manager so its fragment pages attach here.
 */
package com.daltanex.xunyi;

import android.os.Bundle;

import com.daltanex.xunyi.adapters.HomePagerAdapter;
import com.daltanex.xunyi.utils.XunyiViewPager;

/**
 * 搜索艺人：广场与艺人库两个页面，由 HomePagerAdapter 提供。
 */
public class SearchActivity extends SubActivity {

	private XunyiViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		pager = (XunyiViewPager) findViewById(R.id.search_pager);
		pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
	}
}
