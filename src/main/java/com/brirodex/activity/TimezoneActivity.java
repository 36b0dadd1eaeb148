/*
 * Parses the time zones from an XML resource into TimezoneData objects and, in the same loop, a
 * parallel list of display strings. The strings are shown in a list, and the tapped entry is
 * returned to the caller as the activity result. Because both lists grow together, a row's
 * position is also the index of its TimezoneData.
 */
package com.brirodex.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brirodex.model.TimezoneData;

import java.util.ArrayList;
import java.util.List;

/**
 * The time zones of res/xml/timezones.xml; a pick returns 500 with the TimezoneData under
 * "timezone".
 */
public class TimezoneActivity extends BaseActivity {

	private final List<TimezoneData> datas = new ArrayList<TimezoneData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timezone);

		List<String> names = new ArrayList<String>();
		try {
			// attributes in DatetimeActivity's order: id, name, offset, description
			XmlResourceParser xrp = getResources().getXml(R.xml.timezones);
			// Only start tags named "timezone" add an entry; every other event is passed over by
			// next().
			for (; xrp.getEventType() != XmlResourceParser.END_DOCUMENT; xrp.next()) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG && xrp.getName().equals("timezone")) {
					TimezoneData data = new TimezoneData();
					data.setTimezone_Id(xrp.getAttributeValue(0));
					data.setTimezone_Name(xrp.getAttributeValue(1));
					data.setTimezone_Offset(xrp.getAttributeValue(2));
					data.setTimezone_Description(xrp.getAttributeValue(3));
					datas.add(data);
					names.add(data.getTimezone_Name() + "  " + data.getTimezone_Offset() + "  " + data.getTimezone_Description());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes datas directly, which holds because names and datas always
				// have the same length.
				intent.putExtra("timezone", datas.get(position));
				setResult(500, intent);
				finish();
			}
		});
	}

	public void backAction(View v) {
		finish();
	}
}
