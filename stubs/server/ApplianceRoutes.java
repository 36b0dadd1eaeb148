package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in (not part of the app): the server's requests about a box's appliances, leak tests and
 * alarm settings, for the box the session logged in to (or, from an app that reached the box over
 * the LAN, the box its LGID/LGPW name). Appliances are added, edited and deleted in
 * State.Box.appliances; a channel with appliances that is switched gets, as the box would, one
 * state record ("信息") per appliance in State.Box.alarms; a leak test trips the total switch and
 * remembers when it ran; the box's alarm kinds can be switched off.
 */
public class ApplianceRoutes {

	static void register(final StandIn standIn) {
		// autoid ("" adds), channel, type, name, status, power, sleeppower
		BoxRoutes.route(standIn, "/device/appliance/save", ApplianceRoutes::save);
		BoxRoutes.route(standIn, "/device/appliance/delete", (box, request) -> {
			synchronized (box.appliances) {
				Map<String, Object> row = find(box.appliances, request.get("autoid"));
				if (row == null) {
					return Json.fail("1", "电器不存在");
				}
				box.appliances.remove(row);
			}
			return Json.ok();
		});
		BoxRoutes.route(standIn, "/device/leak", ApplianceRoutes::leak);
		// The alarm kinds, numbered from 1 in this order: {"code":"0","data":[{name,enable}]}.
		BoxRoutes.route(standIn, "/device/alarmSetting", (box, request) -> {
			List<Object> rows = new ArrayList<Object>();
			synchronized (box) {
				for (int i = 0; i < box.alarmKinds.size(); i++) {
					rows.add(Json.raw(Json.obj("name", box.alarmKinds.get(i), "enable", !box.alarmOff.contains(i + 1))));
				}
			}
			return Json.ok("data", rows);
		});
		// "off": the numbers of the kinds switched off, e.g. "2,4" ("" for none).
		BoxRoutes.route(standIn, "/device/alarmSetting/save", (box, request) -> {
			TreeSet<Integer> off = new TreeSet<Integer>();
			for (String number : request.get("off").split(",")) {
				if (!number.trim().isEmpty()) {
					off.add(Integer.valueOf(number.trim()));
				}
			}
			synchronized (box) {
				if (!off.isEmpty() && (off.first() < 1 || off.last() > box.alarmKinds.size())) {
					return Json.fail("1", "报警类型不存在");
				}
				box.alarmOff.clear();
				box.alarmOff.addAll(off);
			}
			return Json.ok();
		});
	}

	static String save(State.Box box, StandIn.Request request) {
		int channel = Integer.parseInt(request.get("channel"));
		double power = Double.parseDouble(request.get("power"));
		double sleepPower = Double.parseDouble(request.get("sleeppower"));
		if (!box.channels.containsKey(channel)) {
			return Json.fail("1", "回路不存在");
		}
		synchronized (box.appliances) {
			Map<String, Object> row;
			if (request.get("autoid").isEmpty()) {
				row = new LinkedHashMap<String, Object>();
				row.put("autoid", nextId(box.appliances));
				box.appliances.add(row);
			} else if ((row = find(box.appliances, request.get("autoid"))) == null) {
				return Json.fail("1", "电器不存在");
			}
			row.put("channel", channel);
			row.put("type", request.get("type"));
			row.put("name", request.get("name"));
			row.put("status", request.get("status"));
			row.put("power", power);
			row.put("sleeppower", sleepPower);
		}
		return Json.ok();
	}

	/**
	 * A leak test on a total switch ("channel", its addr): the test current trips it if it is on.
	 * {"code":"0","data":[{name,value}]}: LEAKCHECK whether it tripped, LEAKCHECKDATE this test
	 * ("yyyy-MM-dd,HH,mm"), LASTLEAKCHECKDATE the one before ("yyyy-MM-dd HH:mm:ss"), if any.
	 */
	static String leak(State.Box box, StandIn.Request request) {
		Date now = new Date();
		List<Object> rows = new ArrayList<Object>();
		synchronized (box) {
			State.Channel channel = box.channels.get(Integer.valueOf(request.get("channel")));
			if (channel == null || !channel.model.contains("L")) {
				return Json.fail("1", "该线路不是漏电保护总路");
			}
			channel.advance();
			rows.add(Json.raw(Json.obj("name", "LEAKCHECK", "value", "" + channel.oc)));
			switched(box, channel, false);
			channel.oc = false;
			rows.add(Json.raw(Json.obj("name", "LEAKCHECKDATE", "value", new SimpleDateFormat("yyyy-MM-dd,HH,mm").format(now))));
			String last = box.leakTests.put(channel.addr, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
			if (last != null) {
				rows.add(Json.raw(Json.obj("name", "LASTLEAKCHECKDATE", "value", last)));
			}
		}
		return Json.ok("data", rows);
	}

	/**
	 * The box notes that a channel is being switched to on: if that changes it, each appliance on
	 * it gets a state record ("X运行" / "X停止运行"), newest first.
	 */
	static void switched(State.Box box, State.Channel channel, boolean on) {
		if (channel.oc == on) {
			return;
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		List<String> names = new ArrayList<String>();
		synchronized (box.appliances) {
			for (Map<String, Object> row : box.appliances) {
				if (("" + channel.addr).equals("" + row.get("channel"))) {
					names.add("" + row.get("name"));
				}
			}
		}
		synchronized (box.alarms) {
			for (String name : names) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("autoid", nextId(box.alarms));
				row.put("datetime", now);
				row.put("node", channel.title);
				row.put("type", "信息");
				row.put("info", name + (on ? "运行" : "停止运行"));
				row.put("isread", "false");
				row.put("process", "");
				row.put("mac", box.mac);
				box.alarms.add(0, row);
			}
		}
	}

	private static long nextId(List<Map<String, Object>> rows) {
		long max = 0;
		for (Map<String, Object> row : rows) {
			max = Math.max(max, Long.parseLong("" + row.get("autoid")));
		}
		return max + 1;
	}

	private static Map<String, Object> find(List<Map<String, Object>> rows, String autoid) {
		for (Map<String, Object> row : rows) {
			if (("" + row.get("autoid")).equals(autoid)) {
				return row;
			}
		}
		return null;
	}
}
