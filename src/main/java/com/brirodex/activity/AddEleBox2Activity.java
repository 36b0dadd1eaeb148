/*
 * Shows another user's boxes, read from the server, so the user can add some of them to their own
 * boxes. The user id is cut from the "code" extra. The list passed to sendQrCodeUserDevices is the
 * one the adapter draws, so handler only redraws it or reports failure. Taps flip each box's
 * choose flag, and sureAction sends the chosen login ids with fromUserId. On success addHandler
 * sets StaticDatas.isAddBox and finishes with result 500.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.application.SysApplication;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

/**
 * Another user's QR code ("code", which ends with "_" and that user's id): lists that user's
 * boxes, the user picks some and they are added to the user's boxes. Returns 500 once added.
 */
public class AddEleBox2Activity extends BaseActivity {
	/**
	 * Filled by sendQrCodeUserDevices and read directly by the adapter, so it must stay this same
	 * list instance.
	 */
	private List<DeviceData> devices = new ArrayList<DeviceData>();
	private String fromUserId;
	private View loadingBgView;
	private BaseAdapter adapter;
	private Dialog dialog;

	/** The QR user's boxes: 1 read, 2 failed. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading background goes away whether the read succeeded or failed.
			loadingBgView.setVisibility(View.GONE);
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(AddEleBox2Activity.this, "获取电箱失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** The picked boxes: 1 added; 2 refused, the server's message is shown by IntefaceManager. */
	private Handler addHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// dialog is created in sureAction just before the add request, so it exists whenever
			// this answer arrives.
			dialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(AddEleBox2Activity.this, "添加成功", Toast.LENGTH_SHORT).show();
				// Flag in shared state marking that the user's box list has changed.
				StaticDatas.isAddBox = true;
				setResult(500);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addelebox2);
		loadingBgView = findViewById(R.id.loadingbg);
		ListView listView = (ListView) findViewById(R.id.addbox2_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return devices.size();
			}

			@Override
			public Object getItem(int i) {
				return devices.get(i);
			}

			@Override
			public long getItemId(int i) {
				return i;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				if (view == null) {
					// A recycled row is reused; a layout is inflated only when none is passed in.
					view = getLayoutInflater().inflate(R.layout.cameras_cell, viewGroup, false);
				}
				DeviceData device = devices.get(i);
				((TextView) view.findViewById(R.id.text)).setText(device.getName() + "\n" + device.getLoginId());
				// The check mark's selected state mirrors the box's choose flag.
				view.findViewById(R.id.check).setSelected(device.isChoose());
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the tapped box's flag, then redraws so its check mark follows.
				devices.get(position).setChoose(!devices.get(position).isChoose());
				adapter.notifyDataSetChanged();
			}
		});
		String code = getIntent().getStringExtra("code");
		// Keeps the text after the last "_": "abc_123" gives "123". With no "_", lastIndexOf gives
		// -1, so the whole code is used.
		fromUserId = code.substring(code.lastIndexOf("_") + 1);
		IntefaceManager.sendQrCodeUserDevices(fromUserId, devices, handler);
		SysApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysApplication.getInstance().removeActivity(this);
	}

	public void backAction(View view) {
		finish();
	}

	public void sureAction(View view) {
		// Chosen login ids are joined with a trailing comma: boxes A1 and B2 give "A1,B2,". The
		// substring on send drops the last comma, giving "A1,B2".
		String macs = "";
		for (DeviceData device : devices) {
			if (device.isChoose()) {
				macs += device.getLoginId() + ",";
			}
		}
		// An empty string means no box was chosen, so nothing is sent.
		if (macs.length() == 0) {
			Toast.makeText(this, "请选择电箱！", Toast.LENGTH_SHORT).show();
			return;
		}
		dialog = Tooles.createLoadingDialog(this, "添加中，请稍等...");
		dialog.show();
		IntefaceManager.sendAddQrCodeDevices(fromUserId, macs.substring(0, macs.length() - 1), addHandler, this);
	}
}
