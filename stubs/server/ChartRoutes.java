package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (not part of the app): the server's charts, from the readings it records for the
 * boxes' channels (State.Channel.readings) and for the buildings of the users' community accounts.
 * Each request first records the readings up to now.
 */
public class ChartRoutes {

	static void register(final StandIn standIn) {
		// A box channel's ("0": all channels') power by hour of a day and by day of a month, and its
		// voltage by hour: {"code":"0","data":[{"hour":H,"electricity":kWh}]}, [{"day":D,...}],
		// [{"hour":H,"voltage":V}].
		standIn.route("/chart/power/hour", request -> chart(readings(standIn, request), day(request), "hour", "electricity"));
		standIn.route("/chart/power/day", request -> chart(readings(standIn, request), month(request), "day", "electricity"));
		standIn.route("/chart/voltage/hour", request -> chart(readings(standIn, request), day(request), "hour", "voltage"));

		// The user's community account, which the session then names:
		// {"code":"0","data":{projectCode,userName,projectName,datas:[{build}]}}.
		standIn.route("/uptown/login", request -> {
			State.User user = standIn.state.userById(request.get("userId"));
			if (user == null) {
				return Json.fail("1", "用户不存在");
			}
			State.Community community = standIn.state.community(user);
			request.session().userId = user.userId;
			List<Object> builds = new ArrayList<Object>();
			for (String build : community.buildings.keySet()) {
				builds.add(Json.raw(Json.obj("build", build)));
			}
			return Json.ok("data", Json.raw(Json.obj("projectCode", community.projectCode, "userName", community.userName,
					"projectName", community.projectName, "datas", builds)));
		});

		// The community's voltage by hour today, the mean of its buildings'.
		standIn.route("/uptown/voltage/hours", request -> {
			State.Community community = community(standIn, request);
			if (community == null) {
				return Json.fail("1", "未登录");
			}
			List<State.Readings> all = new ArrayList<State.Readings>();
			for (State.Building building : community.buildings.values()) {
				building.readings.recordUntilNow(building.volts, 0);
				all.add(building.readings);
			}
			return chart(all, new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "hour", "voltage");
		});

		// A building's voltage by day of a month: build, year, month ("3").
		standIn.route("/uptown/voltage/days", request -> {
			State.Community community = community(standIn, request);
			State.Building building = community == null ? null : community.buildings.get(request.get("build"));
			if (building == null) {
				return Json.fail("1", "无此楼栋");
			}
			building.readings.recordUntilNow(building.volts, 0);
			List<State.Readings> one = new ArrayList<State.Readings>();
			one.add(building.readings);
			return chart(one, month(request), "day", "voltage");
		});
	}

	/** The readings of the box's (mac) channel, or of all its channels for channel "0"; null if there are none. */
	static List<State.Readings> readings(StandIn standIn, StandIn.Request request) {
		State.Box box = standIn.state.box(request.get("mac"));
		if (box == null) {
			return null;
		}
		List<State.Readings> list = new ArrayList<State.Readings>();
		synchronized (standIn.state) {
			for (State.Channel channel : box.channels.values()) {
				if (request.get("channel").equals("0") || request.get("channel").equals("" + channel.addr)) {
					channel.readings.recordUntilNow(channel.volts(), channel.watts());
					list.add(channel.readings);
				}
			}
		}
		return list.isEmpty() ? null : list;
	}

	static State.Community community(StandIn standIn, StandIn.Request request) {
		State.User user = standIn.state.userById(request.session().userId);
		return user == null ? null : user.community;
	}

	static String day(StandIn.Request request) {
		return String.format("%s-%02d", month(request), Integer.parseInt(request.get("day")));
	}

	static String month(StandIn.Request request) {
		return String.format("%04d-%02d", Integer.parseInt(request.get("year")), Integer.parseInt(request.get("month")));
	}

	/** The period's values of the readings: the kWh summed, the volts averaged. */
	static String chart(List<State.Readings> readings, String period, String slot, String value) {
		if (readings == null) {
			return Json.fail("1", "无此回路");
		}
		Map<Integer, double[]> sums = new TreeMap<Integer, double[]>();
		for (State.Readings r : readings) {
			for (Map.Entry<Integer, double[]> e : r.of(period).entrySet()) {
				double[] sum = sums.get(e.getKey());
				if (sum == null) {
					sums.put(e.getKey(), sum = new double[3]);
				}
				sum[0] += e.getValue()[0];
				sum[1] += e.getValue()[1];
				sum[2]++;
			}
		}
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<Integer, double[]> e : sums.entrySet()) {
			double v = value.equals("voltage") ? e.getValue()[0] / e.getValue()[2] : e.getValue()[1];
			data.add(Json.raw(Json.obj(slot, e.getKey(), value, Math.round(v * 1000) / 1000.0)));
		}
		return Json.ok("data", data);
	}
}
