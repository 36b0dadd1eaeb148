/*
 * Creates a new scene or edits an existing one, with the scene's channel rows held in the shared
 * list StaticDatas.executeChannelsData. An "update" extra of 0 or more means edit: the scene comes
 * from the intent, and its channel rows are loaded into the shared list. Row deletions are only
 * recorded in deleteList, and for an edit they are applied to the database just before the rows
 * are saved. Saving writes the scene and then each row, then closes the screen after a two-second
 * loading dialog. The shared list is cleared on destroy, so every visit starts from what this
 * screen loads.
 */
package com.brirodex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodex.adapter.ExecuteAddAdapter;
import com.brirodex.common.StaticDatas;
import com.brirodex.db.ExecuteChannelsDB;
import com.brirodex.db.ExecuteDB;
import com.brirodex.model.ExecuteChannelsData;
import com.brirodex.model.ExecutesData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;

import java.util.ArrayList;
import java.util.List;

public class ExecuteAddActivity extends BaseActivity {
	private TextView executeaddTitle;
	private EditText edName;
	private ExecutesData executesData = new ExecutesData();
	/**
	 * Index ids of channel rows removed from the shared list; they are only deleted from the
	 * database when an edited scene is saved.
	 */
	private List<String> deleteList = new ArrayList<String>();
	/**
	 * Is -1 when creating a scene; 0 or more means edit mode with a scene passed in the intent.
	 */
	private int update = -1;// 标示 新添加和修改
	/** 的场景设定 根据id 获取 所有通道信息 */
	private ExecuteChannelsDB ecdb;
	/**
	 * Key of the scene as text. When editing it comes from the scene; when creating, it is empty
	 * until saveAction sets it to the inserted row's id.
	 */
	private String id = "";
	private ListView lvListvew;
	private ExecuteAddAdapter executeAddAdapter;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.executeadd);
		ecdb = new ExecuteChannelsDB(this);
		update = getIntent().getIntExtra("update", -1);
		if (update > -1) {
			executesData = (ExecutesData) getIntent().getSerializableExtra("ExecutesData");
		}
		L.i("update===>" + update);
		L.i("getName===>" + executesData.getName());
		L.i("getIndex_id===>" + executesData.getIndex_id());
		initview();
		initdata();
	}

	private void initview() {
		edName = (EditText) findViewById(R.id.ed_name);
		executeaddTitle = (TextView) findViewById(R.id.executeadd_title);
		lvListvew = (ListView) findViewById(R.id.lv_listvew);
		executeAddAdapter = new ExecuteAddAdapter(this);
		lvListvew.setAdapter(executeAddAdapter);
		lvListvew.setOnItemClickListener(onItemClick);

		if (update > -1) {
			executeaddTitle.setText("编辑");
			edName.setText(executesData.getName());
			id = "" + executesData.getIndex_id();
			ecdb.open();
			// Replaces the shared list with this scene's stored rows, so the adapter and later
			// screens start from the database copy.
			StaticDatas.executeChannelsData = ecdb.getDate("" + executesData.getIndex_id());
			ecdb.close();
			if (executeAddAdapter != null) {
				executeAddAdapter.notifyDataSetChanged();
			}
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ec = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("size()==========>" + StaticDatas.executeChannelsData.size());
				L.i("getChannels=====>" + ec.getChannels());
				L.i("getChannelsName=>" + ec.getChannelsName());
				L.i("getExecuteID====>" + ec.getExecuteID());
				L.i("id==============>" + id);
				L.i("getStatus=======>" + ec.getStatus());
				L.i("getIndex_id=====>" + ec.getIndex_id());
			}
		} else {
			executeaddTitle.setText("创建");
		}

		executeAddAdapter.setOnDeleteClick(new ExecuteAddAdapter.ExecuteAddLisListener() {

			@Override
			public void onDeleteClick(int postion) {
				// 删除
				L.i("position====>" + postion);
				try {
					// Records the row's key before removing it. A row that has no stored id still
					// adds its value here and is passed to deleteoneDate if the scene is being
					// edited.
					deleteList.add("" + StaticDatas.executeChannelsData.get(postion).getIndex_id());
					StaticDatas.executeChannelsData.remove(postion);
					if (executeAddAdapter != null) {
						executeAddAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ExecuteAddActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	protected void onResume() {
		super.onResume();
		// Refreshes the list each time the screen returns to the front, so it shows the current
		// contents of the shared list.
		if (executeAddAdapter != null) {
			executeAddAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list so that the next create or edit does not inherit these rows.
		StaticDatas.executeChannelsData.clear();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (dialog != null) {
					dialog.dismiss();
				}
				// Closes the screen once the loading dialog has been shown for the delay set in
				// saveAction.
				finish();
				break;
			}
		}
	};

	/**
	 * 列表事件
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			L.i("position===>" + position);
			try {
				Intent intent = new Intent(ExecuteAddActivity.this, ExecuteLimitActivity.class);
				intent.putExtra("update", position);
				// Passes the row position and the row itself, so the row-editing screen can work
				// on that entry.
				intent.putExtra("ExecuteChannelsData", StaticDatas.executeChannelsData.get(position));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 点击 添加事件
	 * 
	 * @param v
	 */
	public void addAction(View v) {
		Intent intent = new Intent(ExecuteAddActivity.this, ExecuteLimitActivity.class);
		startActivity(intent);
	}

	/**
	 * 点击 返回事件
	 * 
	 * @param v
	 */
	public void backAction(View v) {
		finish();
	}

	/**
	 * 点击 保存事件
	 * 
	 * @param v
	 */
	public void saveAction(View v) {
		String Name = edName.getText().toString();

		// At least one channel row is checked for before the name, so with both missing only the
		// terminal prompt appears.
		if (StaticDatas.executeChannelsData != null && StaticDatas.executeChannelsData.size() > 0) {
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ec = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("size()==========>" + StaticDatas.executeChannelsData.size());
				L.i("getChannels=====>" + ec.getChannels());
				L.i("getChannelsName=>" + ec.getChannelsName());
				L.i("getExecuteID====>" + ec.getExecuteID());
				L.i("id==============>" + id);
				L.i("getStatus=======>" + ec.getStatus());
				L.i("getIndex_id=====>" + ec.getIndex_id());
			}
			if (Name != null && Name.length() > 0) {
				if (update > -1) {
					// 修改
					ExecutesData ed = new ExecutesData();
					ed.setName(Name);
					ExecuteDB edb = new ExecuteDB(this);
					edb.open();
					edb.update(ed, id);
					edb.close();

					// Recorded deletions are applied before the remaining rows are saved, and only
					// in edit mode.
					deleteChannel();
					saveChannel();
				} else {
					// 添加
					ExecutesData ed = new ExecutesData();
					ed.setName(Name);
					ExecuteDB edb = new ExecuteDB(this);
					edb.open();
					edb.insert(ed);
					// The new scene's id becomes the execute id given to every row in saveChannel.
					id = "" + edb.insertID();
					edb.close();
					L.i("insertID===>" + id);
					saveChannel();
				}
				dialog = Tooles.createLoadingDialog(this, "保存数据中...");
				dialog.show();
				// Message 1 is handled after 2000 ms and closes the dialog and the screen; no
				// result from the database is checked.
				handler.sendEmptyMessageDelayed(1, 2000);
			} else {
				Toast.makeText(this, "请输入名称!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "请设置需要控制的智能终端!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 保存 通道信息
	 */
	private void saveChannel() {
		if (StaticDatas.executeChannelsData != null && StaticDatas.executeChannelsData.size() > 0 && id != null) {
			ecdb.open();
			for (int i = 0; i < StaticDatas.executeChannelsData.size(); i++) {
				ExecuteChannelsData ec = StaticDatas.executeChannelsData.get(i);
				L.i("======================================================");
				L.i("======================================================");
				L.i("======================================================");
				L.i("size()==========>" + StaticDatas.executeChannelsData.size());
				L.i("getChannels=====>" + ec.getChannels());
				L.i("getChannelsName=>" + ec.getChannelsName());
				L.i("getExecuteID====>" + ec.getExecuteID());
				L.i("id==============>" + id);
				L.i("getStatus=======>" + ec.getStatus());
				L.i("getIndex_id=====>" + ec.getIndex_id());
				// A row whose execute id equals the scene id is treated as stored and updated. Any
				// other row is stamped with the id and inserted. For example, when editing scene
				// 7, rows loaded with "7" are updated and newly added rows are inserted as rows of
				// scene 7.
				if (ec.getExecuteID() != null && ec.getExecuteID().equals(id)) {
					L.i("修改");
					ecdb.update(ec);
				} else {
					L.i("添加");
					ec.setExecuteID(id);
					// Stores the same object again at its index, so the shared list keeps the row
					// with the id just set.
					StaticDatas.executeChannelsData.set(i, ec);
					L.i("111getChannels=====>" + ec.getChannels());
					L.i("111getChannelsName=>" + ec.getChannelsName());
					L.i("111getExecuteID====>" + ec.getExecuteID());
					L.i("111getStatus=======>" + ec.getStatus());
					L.i("111getIndex_id=====>" + ec.getIndex_id());
					ecdb.insert(ec);
				}
			}
			ecdb.close();
		}
	}

	/**
	 * 删除 通道信息
	 */
	private void deleteChannel() {
		if (deleteList != null && deleteList.size() > 0) {
			ecdb.open();
			for (int i = 0; i < deleteList.size(); i++) {
				L.i("删除====>" + deleteList.get(i));
				// Deletes each channel row by its recorded index id, in the order the rows were
				// removed.
				ecdb.deleteoneDate(deleteList.get(i));
			}
			ecdb.close();
		}
	}

	private void initdata() {

	}
}
