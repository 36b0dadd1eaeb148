package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * Stand-in (not part of the app): the server's accounts. Verification codes (each is printed to
 * the log as the SMS the user reads, and kept in State.codes), login, registration, password
 * reset, the profile and its edits, the icon (stored in memory, served back under /icons/) and
 * logout.
 */
public class AccountRoutes {

	private static final Random random = new Random();

	static void register(final StandIn standIn) {
		final State state = standIn.state;

		// A code for {phone, type}: type 1 registers a new phone, type 2 resets a known one's password.
		standIn.route("/user/code", request -> {
			String phone = request.get("phone");
			String type = request.get("type");
			synchronized (state) {
				boolean known = state.usersByPhone.containsKey(phone);
				if (!type.equals("1") && !type.equals("2")) {
					return Json.fail("1", "类型错误");
				} else if (type.equals("1") && known) {
					return Json.fail("1", "该手机号已注册");
				} else if (type.equals("2") && !known) {
					return Json.fail("1", "该手机号未注册");
				}
				String code = String.format("%06d", random.nextInt(1000000));
				state.codes.put(phone + "/" + type, code);
				StandIn.log("SMS to " + phone + ": 验证码 " + code);
			}
			return Json.ok("message", "验证码已发送");
		});

		// {phone, password} -> {"code":"0","data":{"userId":".."}}, the session logged in.
		standIn.route("/user/login", request -> {
			synchronized (state) {
				State.User user = state.usersByPhone.get(request.get("phone"));
				if (user == null) {
					return Json.fail("1", "该手机号未注册");
				} else if (!user.password.equals(request.get("password"))) {
					return Json.fail("1", "密码错误");
				}
				return loggedIn(state, request, user);
			}
		});

		// {phone, password, code}: a new user, logged in as at login.
		standIn.route("/user/register", request -> {
			String phone = request.get("phone");
			synchronized (state) {
				if (state.usersByPhone.containsKey(phone)) {
					return Json.fail("1", "该手机号已注册");
				} else if (!takeCode(state, phone, "1", request.get("code"))) {
					return Json.fail("1", "验证码错误");
				}
				return loggedIn(state, request, state.addUser(phone, request.get("password")));
			}
		});

		// {phone, password, code}: the new password.
		standIn.route("/user/resetPassword", request -> {
			synchronized (state) {
				State.User user = state.usersByPhone.get(request.get("phone"));
				if (user == null) {
					return Json.fail("1", "该手机号未注册");
				} else if (!takeCode(state, user.phone, "2", request.get("code"))) {
					return Json.fail("1", "验证码错误");
				}
				user.password = request.get("password");
				return Json.ok("message", "密码已重置");
			}
		});

		// {userId} -> {"code":"0","data":{iconUrl,nickName,userName,address,telephone}}.
		standIn.route("/user/info", request -> {
			synchronized (state) {
				State.User user = state.userById(request.get("userId"));
				if (user == null) {
					return Json.fail("1", "用户不存在");
				}
				return Json.ok("data", Json.raw(Json.obj("iconUrl", user.iconUrl, "nickName", user.nickName,
						"userName", user.userName, "address", user.address, "telephone", user.telephone)));
			}
		});

		// {userId, type, text}: type 1 nickname, 2 name, 3 address, 4 phone.
		standIn.route("/user/modify", request -> {
			String text = request.get("text");
			synchronized (state) {
				State.User user = state.userById(request.get("userId"));
				if (user == null) {
					return Json.fail("1", "用户不存在");
				}
				switch (request.get("type")) {
				case "1":
					user.nickName = text;
					break;
				case "2":
					user.userName = text;
					break;
				case "3":
					user.address = text;
					break;
				case "4":
					user.telephone = text;
					break;
				default:
					return Json.fail("1", "类型错误");
				}
				return Json.ok("message", "修改成功");
			}
		});

		// {userId} and the image file "file": stored, and the user's iconUrl points at it.
		standIn.route("/user/icon", request -> {
			byte[] image = request.files.get("file");
			synchronized (state) {
				State.User user = state.userById(request.get("userId"));
				if (user == null) {
					return Json.fail("1", "用户不存在");
				} else if (image == null || image.length == 0) {
					return Json.fail("1", "没有图片");
				}
				// The server is running by now; the icons' context is added with the first one.
				if (state.icons.isEmpty()) {
					standIn.http.createContext("/icons/", exchange -> serveIcon(state, exchange));
				}
				String name = user.userId + "_" + (state.icons.size() + 1) + ".jpg";
				state.icons.put(name, image);
				user.iconUrl = "http://127.0.0.1:" + standIn.httpPort + "/icons/" + name;
				return Json.ok("data", Json.raw(Json.obj("iconUrl", user.iconUrl)));
			}
		});

		// The session is no longer logged in.
		standIn.route("/user/logout", request -> {
			synchronized (state) {
				loggedIn(state, request, null);
			}
			return Json.ok();
		});
	}

	/** Logs the request's session in as the user (null: out); answers as the app's login parser reads. */
	private static String loggedIn(State state, StandIn.Request request, State.User user) {
		StandIn.Session session = request.session();
		State.User before = session.userId == null ? null : state.userById(session.userId);
		if (before != null) {
			before.sessions--;
		}
		session.userId = user == null ? null : user.userId;
		if (user == null) {
			return null;
		}
		user.sessions++;
		return Json.ok("message", "登录成功", "data", Json.raw(Json.obj("userId", user.userId)));
	}

	/** True when the code was sent to the phone for this purpose; it is then used up. */
	private static boolean takeCode(State state, String phone, String type, String code) {
		String key = phone + "/" + type;
		if (code.isEmpty() || !code.equals(state.codes.get(key))) {
			return false;
		}
		state.codes.remove(key);
		return true;
	}

	private static void serveIcon(State state, HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/icons/".length());
		byte[] image;
		synchronized (state) {
			image = state.icons.get(name);
		}
		StandIn.log(exchange.getRequestURI().getPath() + " -> " + (image == null ? 404 : 200));
		if (image == null) {
			StandIn.reply(exchange, 404, Json.fail("404", "no such icon: " + name), null);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
		exchange.sendResponseHeaders(200, image.length);
		OutputStream out = exchange.getResponseBody();
		out.write(image);
		out.close();
	}
}
