/*
 * Exercises the switch-group and smart-linkage screens under Robolectric, chaining screens the way
 * a user would. open builds each next screen from the intent its parent last started, and result
 * hands a child's result back to its parent. Switch groups are built on screen or written straight
 * into ExecuteDB and ExecuteChannelsDB by group, and a run is checked by polling the box's channel
 * on/off flags. Scenes are built across the condition, task, time, range and day screens and
 * checked against standIn.state.scenes. Several screens share the static StaticDatas lists, so
 * these are cleared before each test.
 */
package com.brirodex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodex.StandInTest;
import com.brirodex.common.StaticDatas;
import com.brirodex.common.UDPManager;
import com.brirodex.db.ExecuteChannelsDB;
import com.brirodex.db.ExecuteDB;
import com.brirodex.model.ActionData;
import com.brirodex.model.ChannelData;
import com.brirodex.model.CombineScenData;
import com.brirodex.model.ConditionData;
import com.brirodex.model.DeviceData;
import com.brirodex.model.ExecuteChannelsData;
import com.brirodex.model.ExecutesData;
import com.brirodex.toole.Tooles;
import com.brirodex.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import server.State;

/** Switch groups (kept on the phone, run on the box) and smart-linkage scenes (kept on the server). */
@RunWith(RobolectricTestRunner.class)
public class ScenesTest extends StandInTest {

	@Before
	public void clearSceneLists() {
		// These lists are static and outlive a test. Without clearing them, earlier rows would
		// change counts such as the single row asserted at the end of the last test.
		StaticDatas.executeChannelsData.clear();
		StaticDatas.conditionData.clear();
		StaticDatas.actionData.clear();
	}

	private DeviceData home() {
		// As side effects, this sets the user id and base URL. The caller must still assign the
		// returned device to StaticDatas.deviceData.
		StaticDatas.userId = standIn.state.usersByPhone.get("13800000000").userId;
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(RuntimeEnvironment.getApplication());
		DeviceData device = new DeviceData();
		device.setLoginId("A1B2C3D4E5F6");
		device.setPasswork("123456");
		device.setLogin(true);
		return device;
	}

	/** The main screen on the seeded user's HTTP box, once its first reading is in. */
	private MainActivity openMain() {
		StaticDatas.deviceData = home();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen loads the first reading asynchronously. Waiting for realTimeData ensures
		// later screens see channel data.
		waitFor(() -> StaticDatas.realTimeData != null);
		return main;
	}

	/** The screen from started last, which must be of type. */
	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Each call takes the next queued started intent, so calls must follow launch order.
		// Building with that intent passes its extras to the new screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Hands the result of the screen from started last (for a result) back to from. */
	private static void result(Activity from, Activity to) {
		// The request code is recovered from the intent started for a result. The parent therefore
		// receives the code it asked with, plus the child's result code and data.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivityForResult().intent,
				shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position, id)).getText().toString();
	}

	/** Taps the grid cell of channel addr on a channel picker. */
	private static void tap(Activity picker, String addr) {
		GridView grid = (GridView) picker.findViewById(R.id.add_list);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row. That row, not the one on screen,
			// is handed to the picker; its tag carries the channel whose info id is the address.
			View cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.limitcell_item);
			if (addr.equals(((ChannelData) cell.getTag()).getInfoId())) {
				// Any picker that is neither of the first two types is cast to
				// IntelligentLimit2Activity, so other types fail with a ClassCastException.
				if (picker instanceof ExecuteLimitActivity) {
					((ExecuteLimitActivity) picker).itemClickAction(cell);
				} else if (picker instanceof IntelligentLimit1Activity) {
					((IntelligentLimit1Activity) picker).itemClickAction(cell);
				} else {
					((IntelligentLimit2Activity) picker).itemClickAction(cell);
				}
				return;
			}
		}
		// Reaching here means no cell had that address, which fails the test.
		throw new AssertionError("no channel " + addr);
	}

	private static void idle(long millis) {
		// Advances the main looper's clock and runs tasks due within millis, for screens that
		// finish after a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void aSwitchGroupOfTwoRowsRunsOnTheBox() {
		State.Box box = standIn.state.box("A1B2C3D4E5F6");
		box.channels.get(2).oc = false;
		// Channels 2 and 3 start off, so the final wait proves that the group switched them on.
		box.channels.get(3).oc = false;
		MainActivity main = openMain();
		main.executeAction(null);
		ActivityController<ExecuteActivity> groups = open(main, ExecuteActivity.class);
		// An empty group list shows the placeholder image.
		assertEquals(View.VISIBLE, groups.get().findViewById(R.id.ll_img).getVisibility());

		groups.get().addAction(null);
		ExecuteAddActivity add = open(groups.get(), ExecuteAddActivity.class).get();
		add.addAction(null);
		ExecuteLimitActivity limit = open(add, ExecuteLimitActivity.class).get();
		tap(limit, "2");
		// Two taps on one picker put channels 2 and 3 into a single row. Saving closes the picker.
		tap(limit, "3");
		limit.saveAction(null);
		assertTrue(limit.isFinishing());
		add.addAction(null);
		limit = open(add, ExecuteLimitActivity.class).get();
		limit.statusSelectAction(null);
		// Status item 1 gives the second row the status asserted below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(limit, "4");
		limit.saveAction(null);
		ListView rows = (ListView) add.findViewById(R.id.lv_listvew);
		assertEquals(2, rows.getAdapter().getCount());
		// A row's names are joined with commas in tap order.
		assertEquals("照明,空调", rowText(rows, 0, R.id.tv_linename));
		assertEquals("分闸", rowText(rows, 1, R.id.tv_state));
		((EditText) add.findViewById(R.id.ed_name)).setText("回家");
		add.saveAction(null);
		// The save finishes after a delay, so time is advanced before checking that the screen
		// closed.
		idle(2000);
		assertTrue(add.isFinishing());

		// Pausing and resuming reloads the list from the database.
		groups.pause().resume();
		ListView list = (ListView) groups.get().findViewById(R.id.lv_listvew);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(View.GONE, groups.get().findViewById(R.id.ll_img).getVisibility());
		assertEquals("回家", rowText(list, 0, R.id.tv_name));
		row(list, 0, R.id.tv_control).performClick();
		// Running a group asks for confirmation first. The positive button starts it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor(() -> box.channels.get(2).oc && box.channels.get(3).oc && !box.channels.get(4).oc);
		// Channel 1 is in no row and stays on.
		assertTrue(box.channels.get(1).oc);
	}

	/** A switch group of the current box saved as ExecuteAddActivity saves it: rows {channels, names, status}. */
	private static ExecutesData group(String name, String[][] rows) {
		ExecuteDB groups = new ExecuteDB(RuntimeEnvironment.getApplication()).open();
		ExecutesData group = new ExecutesData();
		group.setName(name);
		groups.insert(group);
		// insertID must be read right after insert. The new row id becomes the group's index and
		// each row's executeID.
		group.setIndex_id((int) groups.insertID());
		groups.close();
		ExecuteChannelsDB channels = new ExecuteChannelsDB(RuntimeEnvironment.getApplication()).open();
		for (String[] r : rows) {
			ExecuteChannelsData data = new ExecuteChannelsData();
			data.setExecuteID("" + group.getIndex_id());
			data.setChannels(r[0]);
			data.setChannelsName(r[1]);
			data.setStatus(r[2]);
			channels.insert(data);
		}
		channels.close();
		return group;
	}

	@Test
	public void onAUdpBoxTheOtherChannelsGoOutAfterTheBoxAnswersTheFirst() {
		State.Box udp = standIn.state.box("0A0B0C0D0E0F");
		udp.channels.get(2).oc = false;
		StaticDatas.userId = standIn.state.usersByPhone.get("13800000000").userId;
		DeviceData store = new DeviceData();
		store.setLoginId(udp.mac);
		store.setUDP(true);
		store.setIp("127.0.0.1");
		// The port is passed as a string.
		store.setPort("" + udp.port);
		StaticDatas.deviceData = store;
		// The row order puts channel 2 on before channel 1 off.
		ExecutesData group = group("关灯", new String[][] { { "2", "厨房插座", "合闸" }, { "1", "总开关", "分闸" } });

		ExecuteDataActivity detail = Robolectric.buildActivity(ExecuteDataActivity.class,
				new Intent().putExtra("update", 0).putExtra("ExecutesData", group)).setup().get();
		try {
			detail.controlAction(null);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
			waitFor(() -> udp.channels.get(2).oc);
			// The two waits run in order: channel 2 must switch on before channel 1 is checked for
			// going off.
			waitFor(() -> !udp.channels.get(1).oc);
		} finally {
			// Stops the shared UDPManager even when a wait fails, so later tests do not inherit
			// it.
			UDPManager.getInstance().stop();
		}
	}

	@Test
	public void aSwitchGroupIsEditedFromItsDetailAndDeleted() {
		// Called only for the StaticDatas setup it leaves behind; the returned screen is not used.
		openMain();
		// The id is kept now because the group will be gone when the database is checked at the
		// end.
		String id = "" + group("离家", new String[][] { { "2,3", "照明,空调", "分闸" }, { "4", "插座", "分闸" } }).getIndex_id();

		ActivityController<ExecuteActivity> groups = Robolectric.buildActivity(ExecuteActivity.class).setup();
		ListView list = (ListView) groups.get().findViewById(R.id.lv_listvew);
		list.performItemClick(null, 0, 0);
		ActivityController<ExecuteDataActivity> detail = open(groups.get(), ExecuteDataActivity.class);
		assertEquals("离家", text(detail.get().getWindow().getDecorView(), R.id.tv_name));
		ListView detailRows = (ListView) detail.get().findViewById(R.id.lv_listvew);
		assertEquals(2, detailRows.getAdapter().getCount());

		detail.get().editAction(null);
		ExecuteAddActivity edit = open(detail.get(), ExecuteAddActivity.class).get();
		assertEquals("编辑", text(edit.getWindow().getDecorView(), R.id.executeadd_title));
		ListView rows = (ListView) edit.findViewById(R.id.lv_listvew);
		// Deletes the second row, then opens the first for editing. The picker shows that row's
		// saved status.
		row(rows, 1, R.id.ll_delete).performClick();
		rows.performItemClick(null, 0, 0);
		ExecuteLimitActivity limit = open(edit, ExecuteLimitActivity.class).get();
		assertEquals("分闸", text(limit.getWindow().getDecorView(), R.id.execute_status));
		limit.statusSelectAction(null);
		// Item 0 switches the row to the status checked later on the detail screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		limit.saveAction(null);
		((EditText) edit.findViewById(R.id.ed_name)).setText("出门");
		edit.saveAction(null);
		idle(2000);
		assertTrue(edit.isFinishing());

		// The same detail list view is reused. Resuming reloads it with the edited name and the
		// single remaining row.
		detail.pause().resume();
		assertEquals("出门", text(detail.get().getWindow().getDecorView(), R.id.tv_name));
		assertEquals(1, detailRows.getAdapter().getCount());
		assertEquals("合闸", rowText(detailRows, 0, R.id.tv_state));
		assertEquals("照明,空调", rowText(detailRows, 0, R.id.tv_linename));

		groups.pause().resume();
		// Deleting also asks for confirmation, and completes after a delay.
		row(list, 0, R.id.ll_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		idle(2000);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, groups.get().findViewById(R.id.ll_img).getVisibility());
		ExecuteDB check = new ExecuteDB(RuntimeEnvironment.getApplication()).open();
		assertTrue(check.getDate().isEmpty());
		check.close();
		ExecuteChannelsDB checkRows = new ExecuteChannelsDB(RuntimeEnvironment.getApplication()).open();
		// The rows table must also be empty for the deleted group's id.
		assertTrue(checkRows.getDate(id).isEmpty());
		checkRows.close();
	}

	/** Picks hour:minute on IntelligentTime2Activity's wheel dialog. */
	private static void pick(int hour, int minute) {
		// The latest alert dialog is the wheel dialog just opened by startAction or endAction. The
		// wheel index equals the hour or minute value, as the range text asserted later shows.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
		((WheelView) dialog.findViewById(R.id.min)).setCurrentItem(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aSmartLinkageSceneIsSavedOnTheServerListedAndShown() {
		MainActivity main = openMain();
		main.intelligentAction(null);
		ActivityController<IntelligentActivity> scenes = open(main, IntelligentActivity.class);
		ListView list = (ListView) scenes.get().findViewById(R.id.lv_listvew);
		// The scene list fills after a server request, so the adapter may still be null at first.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());

		scenes.get().addAction(null);
		IntelligentAddActivity add = open(scenes.get(), IntelligentAddActivity.class).get();
		add.addConditionAction(null);
		IntelligentLimit1Activity condition = open(add, IntelligentLimit1Activity.class).get();
		((EditText) condition.findViewById(R.id.et_value)).setText("1000");
		tap(condition, "2");
		condition.saveAction(null);
		add.addTaskAction(null);
		IntelligentLimit2Activity task = open(add, IntelligentLimit2Activity.class).get();
		task.statusSelectAction(null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		tap(task, "3");
		task.saveAction(null);
		// Picking status item 1 and then channel 3 gives the action a type of "1,3".
		assertEquals("1,3", StaticDatas.actionData.get(0).getActionType());

		add.timeAction(null);
		IntelligentTimeActivity time = open(add, IntelligentTimeActivity.class).get();
		time.repeatAction(null);
		CycleActivity days = open(time, CycleActivity.class).get();
		ListView dayList = (ListView) days.findViewById(R.id.cycleview_list);
		days.itemClickAction(row(dayList, 0, R.id.itemselect));
		// Toggles rows 0 and 6. Five weekdays remain afterwards, so the list starts with all seven
		// days ticked.
		days.itemClickAction(row(dayList, 6, R.id.itemselect));
		// Each result is returned before the next screen is opened, since open and result read
		// from the same started-activity queue.
		result(time, days);
		time.customAction(null);
		IntelligentTime2Activity range = open(time, IntelligentTime2Activity.class).get();
		range.startAction(null);
		pick(8, 30);
		range.endAction(null);
		pick(17, 0);
		range.confirmAction(null);
		result(time, range);
		assertEquals("08:30 至 17:00", text(time.getWindow().getDecorView(), R.id.tv_time));
		time.confirmAction(null);
		result(add, time);
		assertEquals("周一,周二,周三,周四,周五", text(add.getWindow().getDecorView(), R.id.tv_day));

		((EditText) add.findViewById(R.id.ed_name)).setText("离家断电");
		add.saveAction(null);
		waitFor(add::isFinishing);
		State.Scene saved = standIn.state.scenes.get(0);
		// The server stores the days and the range in a different form from the screen: "一,二,…"
		// and "08:30~17:00" instead of the "至" text.
		assertEquals("一,二,三,四,五", saved.weekday);
		assertEquals("08:30~17:00", saved.timeRanges);
		assertEquals("A1B2C3D4E5F6", saved.mac);

		scenes.pause().resume();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("离家断电", rowText(list, 0, android.R.id.text1));
		// Reads the screen's private scenes list by reflection. A new scene comes back with status
		// "1".
		assertEquals("1", ReflectionHelpers.<List<CombineScenData>>getField(scenes.get(), "scenes").get(0).getStatus());
		list.performItemClick(null, 0, 0);
		IntelligentDataActivity detail = open(scenes.get(), IntelligentDataActivity.class).get();
		View screen = detail.getWindow().getDecorView();
		waitFor(() -> detail.findViewById(R.id.loadingbg).getVisibility() == View.GONE);
		assertEquals("离家断电", text(screen, R.id.tv_name));
		assertEquals("如果满足全部条件", text(screen, R.id.tv_logicType));
		assertEquals("08:30 至 17:00", text(screen, R.id.tv_time));
		assertEquals("周一,周二,周三,周四,周五", text(screen, R.id.tv_day));
		ListView conditions = (ListView) detail.findViewById(R.id.lv_condition);
		assertEquals("功率大于1000W", rowText(conditions, 0, R.id.tv_condition));
		ListView tasks = (ListView) detail.findViewById(R.id.lv_task);
		assertEquals("空调", rowText(tasks, 0, R.id.tv_linename));
	}

	@Test
	public void theSmartLinkageScreensRefuseWhatIsMissingOrWrong() {
		StaticDatas.deviceData = home();
		IntelligentLimit1Activity conditionScreen = Robolectric.buildActivity(IntelligentLimit1Activity.class).setup().get();
		conditionScreen.saveAction(null);
		// Checks run in order: the power value first, then the channel.
		assertEquals("请输入功率值", ShadowToast.getTextOfLatestToast());
		((EditText) conditionScreen.findViewById(R.id.et_value)).setText("100");
		conditionScreen.saveAction(null);
		assertEquals("请选择智能终端!", ShadowToast.getTextOfLatestToast());

		IntelligentAddActivity add = Robolectric.buildActivity(IntelligentAddActivity.class,
				new Intent().putExtra("AddUpdate", "add")).setup().get();
		add.saveAction(null);
		// The add screen checks the name, then the conditions, then the tasks. Both lists are
		// filled directly in StaticDatas rather than through their screens.
		assertEquals("请输入名称!", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.ed_name)).setText("夜间");
		add.saveAction(null);
		assertEquals("请设置需要满足的条件!", ShadowToast.getTextOfLatestToast());
		ConditionData condition = new ConditionData();
		condition.setAddrs("2");
		condition.setElecType("1");
		condition.setCompType("1");
		condition.setCompValue("100");
		StaticDatas.conditionData.add(condition);
		add.saveAction(null);
		assertEquals("请设置需要执行的任务!", ShadowToast.getTextOfLatestToast());
		ActionData action = new ActionData();
		action.setAddrs("3");
		action.setActionType("1");
		StaticDatas.actionData.add(action);

		// every day unticked: no days
		add.timeAction(null);
		IntelligentTimeActivity time = open(add, IntelligentTimeActivity.class).get();
		time.repeatAction(null);
		CycleActivity days = open(time, CycleActivity.class).get();
		ListView dayList = (ListView) days.findViewById(R.id.cycleview_list);
		for (int i = 0; i < 7; i++) {
			// Unticks all seven default days.
			days.itemClickAction(row(dayList, i, R.id.itemselect));
		}
		result(time, days);
		time.confirmAction(null);
		result(add, time);
		add.saveAction(null);
		assertEquals("请选择重复日期!", ShadowToast.getTextOfLatestToast());

		// a start after the end is refused by the range picker
		IntelligentTime2Activity range = Robolectric.buildActivity(IntelligentTime2Activity.class).setup().get();
		range.startAction(null);
		pick(18, 0);
		range.endAction(null);
		pick(8, 0);
		range.confirmAction(null);
		// A start later than the end is refused with a toast, and the picker stays open.
		assertEquals("开始时间不能大于结束时间！", ShadowToast.getTextOfLatestToast());
		assertFalse(range.isFinishing());
		assertTrue(standIn.state.scenes.isEmpty());

		// the server refuses a scene for a box the user has not linked; the screen stays
		StaticDatas.deviceData.setLoginId("FFFFFFFFFFFF");
		IntelligentAddActivity other = Robolectric.buildActivity(IntelligentAddActivity.class,
				new Intent().putExtra("AddUpdate", "add")).setup().get();
		((EditText) other.findViewById(R.id.ed_name)).setText("夜间");
		other.saveAction(null);
		// The refusal comes back asynchronously as a toast.
		waitFor(() -> "电箱未绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(other.isFinishing());
		assertTrue(standIn.state.scenes.isEmpty());

		// a detail screen opened without a scene id asks for none
		assertFalse(Robolectric.buildActivity(IntelligentDataActivity.class).setup().get().isFinishing());
	}

	@Test
	public void theSwitchGroupScreensRefuseWhatIsMissingOrTaken() {
		StaticDatas.deviceData = home();
		ExecuteAddActivity add = Robolectric.buildActivity(ExecuteAddActivity.class).setup().get();
		add.saveAction(null);
		// An empty row list is refused before the name is checked.
		assertEquals("请设置需要控制的智能终端!", ShadowToast.getTextOfLatestToast());

		ExecuteChannelsData taken = new ExecuteChannelsData();
		taken.setChannels("2,3");
		taken.setChannelsName("照明,空调");
		taken.setStatus("合闸");
		StaticDatas.executeChannelsData.add(taken);
		add.saveAction(null);
		assertEquals("请输入名称!", ShadowToast.getTextOfLatestToast());

		ExecuteLimitActivity limit = Robolectric.buildActivity(ExecuteLimitActivity.class).setup().get();
		limit.saveAction(null);
		assertEquals("请选择智能终端!", ShadowToast.getTextOfLatestToast());
		ChannelData aircon = new ChannelData();
		aircon.setInfoId("3");
		aircon.setName("空调");
		// A bare View tagged with channel data is enough for itemClickAction. Channel 3 is already
		// in a row, so it is refused, nothing is selected and the row list keeps its single entry.
		View cell = new View(limit);
		cell.setTag(aircon);
		limit.itemClickAction(cell);
		assertEquals("该智能终端已设置过执行动作，请选择其他智能终端！", ShadowToast.getTextOfLatestToast());
		assertTrue(limit.curSelectDatas.isEmpty());
		assertEquals(1, StaticDatas.executeChannelsData.size());
	}
}
