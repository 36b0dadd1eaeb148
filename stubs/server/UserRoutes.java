package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (not part of the app): the server's list of a user's boxes.
 */
public class UserRoutes {

	static void register(final StandIn standIn) {
		standIn.route("/user/devices", request -> boxesOf(standIn.state.userById(request.get("userId")), "用户不存在"));
	}

	/** The user's linked boxes, {"code":"0","data":[{mac,password,name,city}]}, or the failure. */
	static String boxesOf(State.User user, String failure) {
		if (user == null) {
			return Json.fail("1", failure);
		}
		List<Object> data = new ArrayList<Object>();
		for (State.Link link : user.links.values()) {
			data.add(Json.raw(Json.obj("mac", link.mac, "password", link.password, "name", link.name, "city", link.city)));
		}
		return Json.ok("data", data);
	}
}
