/*
 * Static screen that only shows its layout, with the back navigation that SubActivity supplies.
 */
package com.daltanex.xunyi;

import android.os.Bundle;

/**
 * 指数说明：解释寻艺指数的计算方式。
 */
public class ZhishuInstructionActivity extends SubActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_zhishu_instruction);
	}
}
