package server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in (not part of the app): box management. As the server: a user's boxes (add with the
 * box's password, edit, delete), another user's boxes by the user id of that user's QR code and
 * their sharing, and, for the session's box, its password and its Wi-Fi (the networks it sees,
 * a new SSID). As the box on the LAN (BoxDevice has checked LGID/LGPW): its password and Wi-Fi.
 */
public class BoxManagementRoutes {

	static void register(final StandIn standIn) {
		final State state = standIn.state;

		// {userId, mac, password, name, city}: the box is linked when its password is right.
		standIn.route("/user/device/add", request -> {
			synchronized (state) {
				State.User user = state.userById(request.get("userId"));
				State.Box box = state.box(request.get("mac"));
				if (user == null) {
					return Json.fail("1", "用户不存在");
				} else if (box == null) {
					return Json.fail("1", "电箱未注册");
				} else if (!box.password.equals(request.get("password"))) {
					return Json.fail("1", "电箱密码错误");
				} else if (user.links.containsKey(box.mac)) {
					return Json.fail("1", "该电箱已添加");
				}
				state.link(user, box.mac, box.password, request.get("name"), request.get("city"));
				return Json.ok("message", "添加成功");
			}
		});

		// {userId, mac, password, name, city}: the user's link to the box, as the user names it.
		standIn.route("/user/device/edit", request -> {
			synchronized (state) {
				State.Link link = link(state, request);
				if (link == null) {
					return Json.fail("1", "电箱不存在");
				}
				link.password = request.get("password");
				link.name = request.get("name");
				link.city = request.get("city");
				return Json.ok("message", "修改成功");
			}
		});

		// {userId, mac}: the box is no longer the user's.
		standIn.route("/user/device/delete", request -> {
			synchronized (state) {
				State.Link link = link(state, request);
				if (link == null) {
					return Json.fail("1", "电箱不存在");
				}
				state.userById(request.get("userId")).links.remove(link.mac);
				return Json.ok("message", "删除成功");
			}
		});

		// {userId}: that user's boxes, {"code":"0","data":[{mac,password,name,city}]}.
		standIn.route("/user/qrcode/devices", request -> UserRoutes.boxesOf(state.userById(request.get("userId")), "二维码无效"));

		// {userId, fromUserId, macs "A,B"}: the boxes of fromUserId are linked to userId as they are.
		standIn.route("/user/qrcode/add", request -> {
			synchronized (state) {
				State.User user = state.userById(request.get("userId"));
				State.User from = state.userById(request.get("fromUserId"));
				if (user == null || from == null) {
					return Json.fail("1", "用户不存在");
				}
				List<State.Link> links = new ArrayList<State.Link>();
				for (String mac : request.get("macs").split(",")) {
					State.Link link = from.links.get(mac.trim().toUpperCase());
					if (link == null) {
						return Json.fail("1", "电箱不存在");
					}
					links.add(link);
				}
				for (State.Link link : links) {
					state.link(user, link.mac, link.password, link.name, link.city);
				}
				return Json.ok("message", "添加成功");
			}
		});

		BoxRoutes.route(standIn, "/device/password", (box, request) -> password(state, box, request));
		BoxRoutes.route(standIn, "/device/wifis", (box, request) -> wifis(state, box, request));
		BoxRoutes.route(standIn, "/device/network", (box, request) -> network(state, box, request));
	}

	static void register(final BoxDevice device) {
		device.route("/device/password", request -> password(device.standIn.state, device.box, request));
		device.route("/device/wifis", request -> wifis(device.standIn.state, device.box, request));
		device.route("/device/network", request -> network(device.standIn.state, device.box, request));
	}

	private static State.Link link(State state, StandIn.Request request) {
		State.User user = state.userById(request.get("userId"));
		return user == null ? null : user.links.get(request.get("mac").toUpperCase());
	}

	/** {oldpwd, newpwd}: the box's password; the users' links that held the old one follow it. */
	static String password(State state, State.Box box, StandIn.Request request) {
		synchronized (state) {
			if (!box.password.equals(request.get("oldpwd"))) {
				return Json.fail("1", "原密码错误");
			} else if (request.get("newpwd").isEmpty()) {
				return Json.fail("1", "新密码不能为空");
			}
			for (State.User user : state.usersByPhone.values()) {
				State.Link link = user.links.get(box.mac);
				if (link != null && link.password.equals(box.password)) {
					link.password = request.get("newpwd");
				}
			}
			box.password = request.get("newpwd");
			return Json.ok("message", "修改成功");
		}
	}

	/** {"code":"0","curwifi":SSID,"data":[{"wifi":..}]}: the box's network and the others it has seen. */
	static String wifis(State state, State.Box box, StandIn.Request request) {
		synchronized (state) {
			Set<String> names = new LinkedHashSet<String>();
			if (!box.ssid.isEmpty()) {
				names.add(box.ssid);
			}
			names.addAll(box.seen);
			List<Object> data = new ArrayList<Object>();
			for (String name : names) {
				data.add(Json.raw(Json.obj("wifi", name)));
			}
			return Json.ok("curwifi", box.ssid, "data", data);
		}
	}

	/** {oldssid, oldpwd, ssid, pwd}: the box joins the new network (the old one stays seen). */
	static String network(State state, State.Box box, StandIn.Request request) {
		synchronized (state) {
			if (request.get("ssid").isEmpty()) {
				return Json.fail("1", "SSID不能为空");
			}
			box.joinNetwork(request.get("ssid"), request.get("pwd"));
			return Json.ok("message", "保存成功");
		}
	}
}
