package com.brirodex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brirodex.StandInTest;
import com.brirodex.common.IntefaceManager;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.ChannelData;
import com.brirodex.model.DeviceData;
import com.brirodex.model.RealTimeData;
import com.brirodex.toole.Tooles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import server.State;

/** Appliances (add, edit, delete), their state records, the leak test and the alarm settings, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class ApplianceTest extends StandInTest {

	/**
	 * Set only by openMain, so a test can read it only after that call. Assertions compare its
	 * appliances, channels, leakTests, alarmKinds and alarmOff with what the screens sent.
	 */
	private State.Box box;

	/** The main screen's session on the seeded box, once it has read the readings, appliances and records. */
	private MainActivity openMain() {
		// StaticDatas is static state that MainActivity reads when it is created, so every field
		// here must be set before buildActivity.
		box = standIn.state.box("A1B2C3D4E5F6");
		StaticDatas.userId = standIn.state.usersByPhone.get("13800000000").userId;
		StaticDatas.baseSaveUrl = Tooles.getBaseSaveUrl(app);
		StaticDatas.deviceData = new DeviceData();
		StaticDatas.deviceData.setLoginId(box.mac);
		StaticDatas.deviceData.setPasswork(box.password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity fills these three fields asynchronously from the box's answers, so waitFor
		// polls until none of them is null.
		waitFor(() -> StaticDatas.realTimeData != null && StaticDatas.eleApplData != null && StaticDatas.alarmData != null);
		return main;
	}

	/** Taps the main menu's entry and opens the screen it starts. */
	private <T extends Activity> T open(MainActivity main, String entry, Class<T> type) {
		click(main, entry);
		// The tap only starts the activity; next returns that started instance with the given
		// type.
		return next(type);
	}

	private void seedAppliance(long autoid, int channel, String name, int power) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("autoid", autoid);
		row.put("channel", channel);
		row.put("name", name);
		row.put("power", power);
		row.put("sleeppower", 0);
		standIn.state.box("A1B2C3D4E5F6").appliances.add(row);
	}

	/** The screen's own 5-second wait after an accepted request, then it closes with the toast. */
	private static void closesAfterFiveSeconds(Activity activity, String toast) {
		// Checked before idling: the screen must still be open after the answer, which proves the
		// close waits on the timer.
		assertFalse(activity.isFinishing());
		// Advances the paused main looper by 5 seconds, so the screen's delayed close runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(activity.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addsAnApplianceOnThePickedChannel() {
		AddEleApplActivity add = open(openMain(), "添加电器", AddEleApplActivity.class);
		// The defaults are 100瓦 power, 0瓦 sleep power and channel "1" selected. The loading
		// overlay stays hidden because a reading already exists; compare the refusal test, where
		// it is VISIBLE.
		assertEquals("添加电器", text(add, R.id.addeleappl_title));
		assertEquals(View.GONE, add.findViewById(R.id.addeleappl_loadingbg).getVisibility());
		assertEquals("100瓦", text(add, R.id.addeleappl_power));
		assertEquals("0瓦", text(add, R.id.addeleappl_sleeppower));
		assertTrue(cell(add, R.id.addeleappl_list, "1").isSelected());

		// itemClickAction is called directly with the cell. The idle lets the list redraw so the
		// selection can be read.
		add.itemClickAction(cell(add, R.id.addeleappl_list, "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cell(add, R.id.addeleappl_list, "3").isSelected());
		// Selection is single: picking "3" clears "1".
		assertFalse(cell(add, R.id.addeleappl_list, "1").isSelected());
		type(add, R.id.addeleappl_name, "客厅空调");
		// typed key by key, at the cursor
		EditText power = add.findViewById(R.id.addeleappl_power);
		// Clears the field, then inserts each digit at the current cursor as a keyboard would. The
		// asserted "1500瓦" shows the digits land before the unit.
		power.setText("");
		for (String key : new String[] { "1", "5", "0", "0" }) {
			power.getText().insert(power.getSelectionStart(), key);
		}
		assertEquals("1500瓦", text(add, R.id.addeleappl_power));
		add.saveAction(null);

		// The appliance list in StaticDatas only grows to 1 after the screen has saved and read
		// the list again.
		waitFor(() -> StaticDatas.eleApplData.getDatas().size() == 1);
		Map<String, Object> row = box.appliances.get(0);
		assertEquals(3, row.get("channel"));
		assertEquals("客厅空调", row.get("name"));
		// The box receives numbers parsed from the field text, so the saved row holds doubles:
		// 1500.0 and 0.0.
		assertEquals(1500.0, row.get("power"));
		assertEquals(0.0, row.get("sleeppower"));
		// channelEleAppDatas is keyed by the channel as a string, here "3".
		assertEquals("客厅空调", StaticDatas.channelEleAppDatas.get("3").get(0).getName());
		closesAfterFiveSeconds(add, "保存成功");
	}

	@Test
	public void editsAnAppliancePickedFromTheList() {
		seedAppliance(5, 3, "客厅空调", 1500);
		MainActivity main = openMain();
		click(main, "电器");
		// "电器" opens an alert list of appliances. Item 0 is the single seeded row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AddEleApplActivity edit = next(AddEleApplActivity.class);
		assertEquals("修改电器", text(edit, R.id.addeleappl_title));
		assertEquals("客厅空调", text(edit, R.id.addeleappl_name));
		assertEquals("1500瓦", text(edit, R.id.addeleappl_power));
		assertTrue(cell(edit, R.id.addeleappl_list, "3").isSelected());

		type(edit, R.id.addeleappl_name, "卧室空调");
		edit.itemClickAction(cell(edit, R.id.addeleappl_list, "4"));
		edit.saveAction(null);

		// Waits for the box row itself to change, because the appliance count stays at 1 on an
		// edit.
		waitFor(() -> "卧室空调".equals(box.appliances.get(0).get("name")));
		assertEquals(1, box.appliances.size());
		// Still one row with autoid 5L, the long seeded value, so the edit replaced the row in
		// place rather than adding one; its channel moved from 3 to 4.
		assertEquals(5L, box.appliances.get(0).get("autoid"));
		assertEquals(4, box.appliances.get(0).get("channel"));
		closesAfterFiveSeconds(edit, "保存成功");
	}

	@Test
	public void deletesAnAppliance() {
		seedAppliance(5, 3, "客厅空调", 1500);
		seedAppliance(6, 4, "台灯", 60);
		MainActivity main = openMain();
		click(main, "电器");
		// Item 1 is 台灯, the second seeded row, since the list keeps seeding order.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AddEleApplActivity edit = next(AddEleApplActivity.class);
		assertEquals("台灯", text(edit, R.id.addeleappl_name));

		edit.deleteAction(null);
		waitFor(() -> StaticDatas.eleApplData.getDatas().size() == 1);
		assertEquals(1, box.appliances.size());
		assertEquals("客厅空调", box.appliances.get(0).get("name"));
		closesAfterFiveSeconds(edit, "删除成功");
	}

	@Test
	public void savingIsRefusedWithoutAChannelOrANameOrOnAChannelThatHasOne() {
		seedAppliance(5, 3, "客厅空调", 1500);
		MainActivity main = openMain();
		// opened before the first reading: no channel is chosen
		RealTimeData reading = StaticDatas.realTimeData;
		// Nulled before the screen opens so that it has no reading. The reading is restored before
		// the broadcast below.
		StaticDatas.realTimeData = null;
		AddEleApplActivity add = open(main, "添加电器", AddEleApplActivity.class);
		// Without a reading the loading overlay is shown, and no channel is chosen.
		assertEquals(View.VISIBLE, add.findViewById(R.id.addeleappl_loadingbg).getVisibility());
		type(add, R.id.addeleappl_name, "电视");
		add.saveAction(null);
		// The name is filled in, yet the missing channel is reported first.
		assertEquals("请选择线路！", ShadowToast.getTextOfLatestToast());

		StaticDatas.realTimeData = reading;
		// The "cn.update.realtime" broadcast makes the open screen take up the restored reading;
		// the idle delivers it.
		app.sendBroadcast(new Intent("cn.update.realtime"));
		shadowOf(Looper.getMainLooper()).idle();
		type(add, R.id.addeleappl_name, "");
		add.saveAction(null);
		assertEquals("请输入名称！", ShadowToast.getTextOfLatestToast());

		type(add, R.id.addeleappl_name, "电视");
		add.itemClickAction(cell(add, R.id.addeleappl_list, "3"));
		add.saveAction(null);
		// Channel 3 already holds the seeded 客厅空调, so a second appliance there is refused.
		assertEquals("建议一条线路最多只设置1个电器！", ShadowToast.getTextOfLatestToast());

		// the add screen's delete has nothing to delete
		add.deleteAction(null);
		// Neither a confirm dialog nor a request follows: one second later the box still has its
		// row and the screen is still open.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, box.appliances.size());
		assertFalse(add.isFinishing());

		// an edit screen opened before the appliances were read has nothing to delete
		StaticDatas.eleApplData = null;
		// Opens the edit screen at position 0 while eleApplData is null, so there is no row for
		// delete to act on.
		AddEleApplActivity edit = open(AddEleApplActivity.class, new Intent(app, AddEleApplActivity.class).putExtra("selectPosition", 0));
		edit.deleteAction(null);
		assertEquals(1, box.appliances.size());
	}

	@Test
	public void statesOfTheSwitchedAppliancesFilteredByNameAndSelected() {
		seedAppliance(5, 3, "客厅空调", 1500);
		seedAppliance(6, 4, "台灯", 60);
		MainActivity main = openMain();
		// switched by the app: the box writes a record per appliance on the channel, none for channel 2
		IntefaceManager.sendOpenClose("3,2", false, null);
		// Each wait follows the box's channel flag, so the records are written in the order: 3
		// off, 4 off, 3 on.
		waitFor(() -> !box.channels.get(3).oc);
		IntefaceManager.sendOpenClose("4", false, null);
		waitFor(() -> !box.channels.get(4).oc);
		IntefaceManager.sendOpenClose("3", true, null);
		waitFor(() -> box.channels.get(3).oc);

		EleAppStateActivity states = open(main, "电器状态", EleAppStateActivity.class);
		// Three records: two for channel 3 and one for channel 4. Channel 2 has no appliance, so
		// it gets none.
		waitFor(() -> StaticDatas.alarmData.getStateDatas().size() == 3);
		ListView list = (ListView) states.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 3);
		// The list shows the newest record first: row 0 is the last step (3 on) and row 1 is 4
		// off.
		assertEquals("空调", text(list.getChildAt(0), R.id.state_node));
		assertEquals("客厅空调开", text(list.getChildAt(0), R.id.state_info));
		assertEquals("台灯关", text(list.getChildAt(1), R.id.state_info));

		states.screenAction(states.findViewById(R.id.screen_text));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView names = (ListView) popup.getContentView().findViewById(R.id.list);
		// Three entries for two appliance names. Position 1 picks 客厅空调.
		assertEquals(3, names.getAdapter().getCount());
		names.performItemClick(null, 1, 1);
		assertEquals("客厅空调", text(states, R.id.screen_text));
		// The filter keeps 客厅空调's two records, on and off. Row 1 is the older one, off.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("客厅空调关", text(list.getChildAt(1), R.id.state_info));

		list.getChildAt(1).findViewById(R.id.state_item).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping a row puts its record in curSelectDatas and marks only that row's check.
		assertEquals(1, states.curSelectDatas.size());
		assertEquals("客厅空调关", states.curSelectDatas.values().iterator().next().getInfo());
		assertTrue(list.getChildAt(1).findViewById(R.id.state_check).isSelected());
		assertFalse(list.getChildAt(0).findViewById(R.id.state_check).isSelected());
	}

	@Test
	public void leakTestOnATotalSwitchShowsTheResultAndTheLastTest() {
		LeakActivity leak = open(openMain(), "漏电检测", LeakActivity.class);
		// leakAction opens a dialog listing the switches, and entry 0 is the total switch.
		leak.leakAction(null);
		ListView switches = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals("总开关", ((ChannelData) switches.getAdapter().getItem(0)).getName());
		switches.performItemClick(null, 0, 0);

		// The result arrives asynchronously, so the test waits for non-empty text.
		waitFor(() -> text(leak, R.id.leak_result).length() > 0);
		assertEquals("总开关", text(leak, R.id.leak_switch));
		assertEquals("正常（已跳闸）", text(leak, R.id.leak_result));
		assertTrue(text(leak, R.id.leak_date).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		// "无" shows that no earlier test exists.
		assertEquals("无", text(leak, R.id.leak_last));
		// The passing test trips the switch, which the box keeps as channel 1 turned off.
		assertFalse(box.channels.get(1).oc);
		// Kept to show that the next test reports this one as the last test.
		String first = box.leakTests.get(1);

		// tested again while tripped: it cannot trip, and the first test is the last one
		leak.sendLeak(StaticDatas.realTimeData.getTotalRoadDatas().get(0));
		waitFor(() -> text(leak, R.id.leak_result).startsWith("异常"));
		assertEquals(first, text(leak, R.id.leak_last));
	}

	@Test
	public void alarmKindsAreToggledAndSavedOnTheBox() {
		MainActivity main = openMain();
		AlarmSettingActivity alarms = open(main, "报警设置", AlarmSettingActivity.class);
		waitFor(() -> alarms.datas != null);
		// The screen's datas equals the box's alarmKinds in order, and five rows are expected.
		assertArrayEquals(box.alarmKinds.toArray(), alarms.datas);
		ListView list = (ListView) alarms.findViewById(R.id.list);
		waitFor(() -> list.getChildCount() == 5);
		list.getChildAt(1).findViewById(R.id.check).performClick();
		list.getChildAt(3).findViewById(R.id.check).performClick();
		// Row 0 is clicked twice and so returns to selected, while rows 1 and 3 are turned off
		// once each.
		list.getChildAt(0).findViewById(R.id.check).performClick();
		list.getChildAt(0).findViewById(R.id.check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(list.getChildAt(1).findViewById(R.id.check).isSelected());
		assertTrue(list.getChildAt(0).findViewById(R.id.check).isSelected());
		alarms.saveAction(null);
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// The two cleared rows, 1 and 3, are stored on the box as "2" and "4".
		assertEquals("[2, 4]", box.alarmOff.toString());

		AlarmSettingActivity again = open(main, "报警设置", AlarmSettingActivity.class);
		waitFor(() -> again.datas != null);
		// On reopening, the keys of selectDatas equal the saved alarmOff, so the screen loads the
		// stored choice. A TreeSet sorts them, because the map's key order is not fixed.
		assertEquals("[2, 4]", new java.util.TreeSet<String>(again.selectDatas.keySet()).toString());
	}
}
