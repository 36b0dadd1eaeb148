package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (not part of the app): the server's list of a user's boxes.
 */
public class UserRoutes {

	static void register(final StandIn standIn) {
		// The user's linked boxes: {"code":"0","data":[{mac,password,name,city}]}.
		standIn.route("/user/devices", request -> {
			State.User user = standIn.state.userById(request.get("userId"));
			if (user == null) {
				return Json.fail("1", "用户不存在");
			}
			List<Object> data = new ArrayList<Object>();
			synchronized (standIn.state) {
				for (State.Link link : user.links.values()) {
					data.add(Json.raw(Json.obj("mac", link.mac, "password", link.password, "name", link.name, "city", link.city)));
				}
			}
			return Json.ok("data", data);
		});
	}
}
