package server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stand-in (not part of the app) for the box settings: the box's time zone and clock, its
 * report protocol, switch auto addressing and the switch scan. As the server, for the session's
 * box (zone/clock, protocol, scan); as the box on the LAN (BoxDevice has checked LGID/LGPW), all
 * four. The state is State.Box's timezoneId, clockOffset, protocol, addressing and channels,
 * the same the UDP answers (UdpRoutes 0xA2, 0xA4, 0xA6) use.
 */
public class SettingsRoutes {

	static void register(final StandIn standIn) {
		for (String path : new String[] { "/device/timezone", "/device/protocol", "/device/switchscan" }) {
			BoxRoutes.route(standIn, path, (box, request) -> answer(standIn.state, box, request));
		}
	}

	static void register(final BoxDevice device) {
		for (String path : new String[] { "/device/timezone", "/device/protocol", "/device/switchscan", "/device/autoaddress" }) {
			device.route(path, request -> answer(device.standIn.state, device.box, request));
		}
	}

	private static String answer(State state, State.Box box, StandIn.Request request) throws Exception {
		synchronized (state) {
			switch (request.path) {
			case "/device/timezone":
				return timezone(box, request.get("timezoneId"), request.get("dateTime"));
			case "/device/protocol":
				// 1 UDP, 2 HTTP, 3 MQTT
				if (!Arrays.asList("1", "2", "3").contains(request.get("type"))) {
					return Json.fail("1", "协议错误");
				}
				box.protocol = Integer.parseInt(request.get("type"));
				return Json.ok();
			case "/device/autoaddress":
				// "true" starts addressing, "false" ends it: the switches are numbered 1..n in order.
				box.address(request.get("auto").equals("true"));
				return Json.ok("data", new ArrayList<Integer>(box.channels.keySet()));
			default:
				// the switch scan: the switches the box finds
				return Json.ok("data", new ArrayList<Integer>(box.channels.keySet()));
			}
		}
	}

	/** Sets the zone (a known id) and/or the clock ("yyyy-MM-dd HH:mm" in the box's zone). */
	private static String timezone(State.Box box, String zoneId, String dateTime) throws Exception {
		if (zoneId.isEmpty() && dateTime.isEmpty()) {
			return Json.fail("1", "参数错误");
		}
		if (!zoneId.isEmpty()) {
			if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneId)) {
				return Json.fail("1", "时区错误");
			}
			box.timezoneId = zoneId;
		}
		if (!dateTime.isEmpty()) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			format.setTimeZone(TimeZone.getTimeZone(box.timezoneId));
			format.setLenient(false);
			box.clockOffset = format.parse(dateTime).getTime() - System.currentTimeMillis();
		}
		return Json.ok();
	}

	/** The box's clock in its zone, "yyyy-MM-dd HH:mm:ss". */
	static String clock(State.Box box) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone(box.timezoneId));
		return format.format(new Date(System.currentTimeMillis() + box.clockOffset));
	}

	/** The real-time answer's serverinfo: the box, its clock, the zone id URL-encoded and the protocol it keeps. */
	static String deviceInfo(State.Box box) {
		return Json.obj("mac", box.mac, "ssid", box.ssid, "version", box.version, "datetime", clock(box),
				"timezoneId", URLEncoder.encode(box.timezoneId, StandardCharsets.UTF_8), "ServerProtocol", "" + box.protocol);
	}
}
