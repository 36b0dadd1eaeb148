package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (not part of the app): the server's smart-linkage scenes, kept per user (staffId) and
 * box (mac) in State.scenes: the list, one scene with its conditions and tasks, and saving (new
 * when id is "", else the user's scene of that id). The scenes are kept and shown; the stand-in
 * does not run their tasks.
 */
public class SceneRoutes {

	static void register(final StandIn standIn) {
		final State state = standIn.state;

		// {staffId, mac} -> {"code":"0","data":[{id,name,staffId,status,timeRanges,weekday}]}
		standIn.route("/scene/list", request -> {
			List<Object> data = new ArrayList<Object>();
			synchronized (state) {
				for (State.Scene scene : state.scenes) {
					if (scene.staffId.equals(request.get("staffId")) && scene.mac.equalsIgnoreCase(request.get("mac"))) {
						data.add(Json.raw(scene(scene)));
					}
				}
			}
			return Json.ok("data", data);
		});

		// {staffId, id} -> {"code":"0","data":{"conditions":[..],"actions":[..],"scene":{..}}}
		standIn.route("/scene/detail", request -> {
			synchronized (state) {
				State.Scene scene = find(state, request);
				if (scene == null) {
					return Json.fail("1", "场景不存在");
				}
				return Json.ok("data", Json.raw(Json.obj("conditions", Json.raw(scene.conditions),
						"actions", Json.raw(scene.actions), "scene", Json.raw(scene(scene)))));
			}
		});

		// {id, name, staffId, mac, weekday "一,三", timeRanges "HH:mm~HH:mm", conditions, actions}
		standIn.route("/scene/save", request -> {
			synchronized (state) {
				State.User user = state.userById(request.get("staffId"));
				if (user == null) {
					return Json.fail("1", "用户不存在");
				} else if (!user.links.containsKey(request.get("mac").toUpperCase())) {
					return Json.fail("1", "电箱未绑定");
				} else if (request.get("name").trim().isEmpty()) {
					return Json.fail("1", "名称不能为空");
				} else if (!request.get("conditions").startsWith("[{") || !request.get("actions").startsWith("[{")) {
					return Json.fail("1", "条件和任务不能为空");
				} else if (request.get("weekday").isEmpty() || !request.get("timeRanges").matches("\\d\\d:\\d\\d~\\d\\d:\\d\\d")) {
					return Json.fail("1", "时间设置错误");
				}
				State.Scene scene;
				if (request.get("id").isEmpty()) {
					scene = new State.Scene();
					scene.id = "" + state.nextSceneId++;
					scene.staffId = user.userId;
					state.scenes.add(scene);
				} else if ((scene = find(state, request)) == null) {
					return Json.fail("1", "场景不存在");
				}
				scene.mac = request.get("mac").toUpperCase();
				scene.name = request.get("name");
				scene.weekday = request.get("weekday");
				scene.timeRanges = request.get("timeRanges");
				scene.conditions = request.get("conditions");
				scene.actions = request.get("actions");
				return Json.ok("data", Json.raw(scene(scene)));
			}
		});
	}

	/** The user's scene of the request's id, or null. */
	private static State.Scene find(State state, StandIn.Request request) {
		for (State.Scene scene : state.scenes) {
			if (scene.id.equals(request.get("id")) && scene.staffId.equals(request.get("staffId"))) {
				return scene;
			}
		}
		return null;
	}

	private static String scene(State.Scene scene) {
		return Json.obj("id", scene.id, "name", scene.name, "staffId", scene.staffId, "status", scene.status,
				"timeRanges", scene.timeRanges, "weekday", scene.weekday);
	}
}
