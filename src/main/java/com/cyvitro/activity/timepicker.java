/*
 * Fills a ListView with day labels through a plain ArrayAdapter. Clicks and handler messages are
 * ignored.
 */
package com.cyvitro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellano.cyvitro.R;

import java.util.ArrayList;
import java.util.List;

public class timepicker extends AC_Base {

	private ListView day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timepicker);

		day = (ListView) findViewById(R.id.tp_day);
		day.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, GetDay()));

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void handleMsg(Message msg) {

	}

	/**
	 * Returns eight labels that alternate between "today" and "tomorrow", starting with "today".
	 */
	private List<String> GetDay() {
		List<String> data = new ArrayList<String>();
		data.add("今天");
		data.add("明天");
		data.add("今天");
		data.add("明天");
		data.add("今天");
		data.add("明天");
		data.add("今天");
		data.add("明天");
		return data;
	}

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, timepicker.class);
		context.startActivity(intent);
	}

}
