package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not part of the app): the box link. As the server: box login (LGID/LGPW checked
 * against the box, the session then names the box), and the session box's readings, switching,
 * appliances and alarm/state records. As the box on the LAN (BoxDevice has checked LGID/LGPW):
 * the same for itself. Answers come from State.Box.
 */
public class BoxRoutes {

	/** An answer about one box. */
	interface BoxAnswer {
		String answer(State.Box box, StandIn.Request request) throws Exception;
	}

	static void register(final StandIn standIn) {
		standIn.route("/device/login", request -> {
			State.Box box = standIn.state.box(request.get("LGID"));
			if (box == null) {
				return Json.fail("1", "设备未注册");
			}
			if (!box.password.equals(request.get("LGPW"))) {
				return Json.fail("1", "密码错误");
			}
			if (!box.online) {
				return Json.fail("1", "电箱不在线");
			}
			request.session().mac = box.mac;
			return Json.ok();
		});
		route(standIn, "/device/realtime", BoxRoutes::realTime);
		route(standIn, "/device/switch", BoxRoutes::openClose);
		route(standIn, "/device/appliances", (box, request) -> list(box.appliances));
		route(standIn, "/device/alarms", (box, request) -> list(box.alarms));
	}

	/**
	 * A server route about one box: the box LGID/LGPW name, else the session's (the box it logged
	 * in to); refused when there is none or it is offline.
	 */
	static void route(final StandIn standIn, String path, final BoxAnswer answer) {
		standIn.route(path, request -> {
			State.Box box = standIn.state.box(request.get("LGID"));
			if (box == null || !box.password.equals(request.get("LGPW"))) {
				box = standIn.state.box(request.session().mac);
			}
			if (box == null) {
				return Json.fail("1", "请先连接电箱");
			}
			if (!box.online) {
				return Json.fail("1", "电箱不在线");
			}
			return answer.answer(box, request);
		});
	}

	static void register(final BoxDevice device) {
		device.route("/device/login", request -> Json.ok());
		device.route("/device/realtime", request -> realTime(device.box, request));
		device.route("/device/switch", request -> openClose(device.box, request));
		device.route("/device/appliances", request -> list(device.box.appliances));
		device.route("/device/alarms", request -> list(device.box.alarms));
	}

	/**
	 * The box's reading, in the shape that carries its protocol: {"code":"0","serverinfo":{mac,ssid,version,
	 * datetime,timezoneId,ServerProtocol},"distributbox":{"Breakers":{"ADDR":{addr,title,A_V,A_A,A_WP,A_LD,A_T,power,OpenClose,...}}}}
	 */
	static String realTime(State.Box box, StandIn.Request request) {
		String now = SettingsRoutes.clock(box);
		Map<String, Object> breakers = new LinkedHashMap<String, Object>();
		synchronized (box) {
			for (State.Channel c : box.channels.values()) {
				c.advance();
				breakers.put("" + c.addr, Json.raw(Json.obj("addr", c.addr, "title", c.title, "A_V", c.volts(), "A_A", c.amps(),
						"A_WP", c.watts(), "A_LD", c.leakCurrent(), "A_T", c.temperature(), "A_PF", 1,
						"power", Math.round(c.energy * 1000) / 1000.0, "Alarm", 0, "EnableNetCtrl", c.enableNetCtrl,
						"OpenClose", c.oc, "model", c.model, "specification", c.specification,
						"totalChannelId", c.totalChannelId, "lineType", c.lineType, "updateTime", now)));
			}
		}
		return Json.ok("serverinfo", Json.raw(SettingsRoutes.deviceInfo(box)), "distributbox", Json.raw(Json.obj("Breakers", breakers)));
	}

	/** Switches the channels "addrs" ("3,5") to "oc" (true on, false off). */
	static String openClose(State.Box box, StandIn.Request request) {
		boolean on = Boolean.parseBoolean(request.get("oc"));
		List<State.Channel> channels = new ArrayList<State.Channel>();
		synchronized (box) {
			for (String addr : request.get("addrs").split(",")) {
				State.Channel channel = box.channels.get(Integer.valueOf(addr.trim()));
				if (channel == null) {
					return Json.fail("1", "回路不存在");
				}
				channels.add(channel);
			}
			for (State.Channel channel : channels) {
				channel.advance();
				ApplianceRoutes.switched(box, channel, on);
				channel.oc = on;
			}
		}
		return Json.ok();
	}

	private static String list(List<?> rows) {
		synchronized (rows) {
			return Json.ok("data", new ArrayList<Object>(rows));
		}
	}
}
