package server;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in (not part of the app): the cloud server's and the boxes' state, in memory. Seeded
 * from a file (see seed.txt) or by the tests through these classes.
 */
public class State {

	/** A user account and the boxes linked to it. */
	public static class User {
		public String userId;
		public String phone;
		public String password;
		public String nickName = "";
		public String userName = "";
		public String address = "";
		public String telephone = "";
		public String iconUrl = "";
		/** Linked boxes by upper-case mac. */
		public final Map<String, Link> links = new LinkedHashMap<String, Link>();
		/** Sessions logged in as this user. */
		public int sessions;
		/** The user's community account, made at its first login. */
		public Community community;
	}

	/** A box as the user named it. */
	public static class Link {
		public String mac;
		public String password;
		public String name;
		public String city;
	}

	/** One channel (breaker) of a box. */
	public static class Channel {
		public int addr;
		public String title;
		public String model = "JZK1";
		public String specification = "32A";
		public String lineType = "220";
		public String totalChannelId = "";
		public boolean oc = true;
		public boolean enableNetCtrl = true;
		/** The current the channel's load draws while on, in amperes. */
		public double load = 1;
		/** Energy used so far, kWh. */
		public double energy;
		public long lastMillis = System.currentTimeMillis();

		/** Adds the energy used since the last reading. */
		public synchronized void advance() {
			long now = System.currentTimeMillis();
			energy += watts() * (now - lastMillis) / 3600000000.0;
			lastMillis = now;
		}

		public double volts() {
			return 220 + addr % 5;
		}

		/** The leak current while on, mA, and the temperature while off, C (the load warms it). */
		public double leak = 1;
		public double temperature = 25;

		public double leakCurrent() {
			return oc ? leak : 0;
		}

		public double temperature() {
			return temperature + amps();
		}

		public double amps() {
			return oc ? load : 0;
		}

		public double watts() {
			return volts() * amps();
		}

		/** The channel's recorded readings. */
		public final Readings readings = new Readings();
	}

	/** An electric box. */
	public static class Box {
		public String mac;
		public String password;
		/** True for a box the app reaches over UDP on the LAN, false for LAN HTTP. */
		public boolean udp;
		public String ssid = "";
		public String wifiPassword = "";
		/** The box's firmware version, which picks its statistics commands (see UDPManager1). */
		public String version = "1017";
		/** The box's LAN port (HTTP and UDP); 0 until it is started. */
		public int port;
		public final TreeMap<Integer, Channel> channels = new TreeMap<Integer, Channel>();
		// ---- box link: UDP settings, timers, and the statistics the server keeps
		/** The protocol the box reports with: 1 UDP, 2 HTTP, 3 MQTT. */
		public int protocol = 1;
		/** True while the box numbers its switches (auto addressing). */
		public boolean addressing;
		public final List<Timer> timers = new ArrayList<Timer>();
		/** Statistics uploaded to the server by period ("yyyy-MM-dd", "yyyy-MM", "yyyy"): Wh by channel addr. */
		public final TreeMap<String, TreeMap<Integer, Integer>> stats = new TreeMap<String, TreeMap<Integer, Integer>>();
		// whether the box is connected to the server, and its appliances
		// ({autoid,channel,type,name,status,power,sleeppower}) and alarm/state records
		// ({autoid,datetime,node,type,info,isread,process,mac}) as the lists answer them.
		public boolean online = true;
		public final List<Map<String, Object>> appliances = new ArrayList<Map<String, Object>>();
		public final List<Map<String, Object>> alarms = new ArrayList<Map<String, Object>>();
		// each total switch's last leak test ("yyyy-MM-dd HH:mm:ss" by addr), the alarm
		// kinds the box reports (numbered from 1 in this order) and the numbers of those switched off
		public final Map<Integer, String> leakTests = new TreeMap<Integer, String>();
		public final List<String> alarmKinds = new ArrayList<String>(java.util.Arrays.asList("过压报警", "欠压报警", "过流报警", "漏电报警", "温度报警"));
		public final java.util.Set<Integer> alarmOff = new java.util.TreeSet<Integer>();
		// the box's time zone and its clock (how far it runs from the real time, ms)
		public String timezoneId = "Asia/Shanghai";
		public long clockOffset;
		/** Other Wi-Fi networks the box sees besides ssid. */
		public final List<String> seen = new ArrayList<String>();

		/** Starts (true) or ends switch addressing; ending it numbers the switches 1..n in order. */
		public void address(boolean start) {
			if (start) {
				addressing = true;
			} else if (addressing) {
				addressing = false;
				List<Channel> list = new ArrayList<Channel>(channels.values());
				channels.clear();
				for (Channel channel : list) {
					channel.addr = channels.size() + 1;
					channels.put(channel.addr, channel);
				}
			}
		}

		/** Joins a Wi-Fi network; the one it leaves stays among those it has seen. */
		public void joinNetwork(String newSsid, String newPassword) {
			if (!ssid.isEmpty() && !seen.contains(ssid)) {
				seen.add(ssid);
			}
			ssid = newSsid;
			wifiPassword = newPassword;
		}
	}

	private int nextUserId = 1001;
	public final Map<String, User> usersByPhone = new LinkedHashMap<String, User>();
	public final Map<String, Box> boxes = new LinkedHashMap<String, Box>();

	public synchronized User addUser(String phone, String password) {
		User user = new User();
		user.userId = "" + nextUserId++;
		user.phone = phone;
		user.password = password;
		usersByPhone.put(phone, user);
		return user;
	}

	public synchronized User userById(String userId) {
		for (User user : usersByPhone.values()) {
			if (user.userId.equals(userId)) {
				return user;
			}
		}
		return null;
	}

	public synchronized Box box(String mac) {
		return mac == null ? null : boxes.get(mac.toUpperCase());
	}

	public synchronized Box addBox(String mac, String password, boolean udp) {
		Box box = new Box();
		box.mac = mac.toUpperCase();
		box.password = password;
		box.udp = udp;
		box.protocol = udp ? 1 : 2;
		boxes.put(box.mac, box);
		return box;
	}

	public synchronized Link link(User user, String mac, String password, String name, String city) {
		Link link = new Link();
		link.mac = mac.toUpperCase();
		link.password = password;
		link.name = name;
		link.city = city;
		user.links.put(link.mac, link);
		return link;
	}

	/**
	 * Reads a seed file, one entry a line ('#' starts a comment):
	 * user PHONE PASSWORD [NICKNAME] / box MAC PASSWORD http|udp [SSID [VERSION]] /
	 * channel MAC ADDR TITLE [MODEL [TOTALCHANNELID]] [leak=MA] [temp=C] / link PHONE MAC NAME [CITY] /
	 * building PHONE NAME VOLTS (a building of the user's community) /
	 * reading MAC/ADDR|PHONE/BUILDING AGO:VOLTS[:KWH] ... (past readings, AGO hours "3h" or days "2d" before now)
	 */
	public void seed(String path) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(path));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			switch (f[0]) {
			case "user":
				User user = addUser(f[1], f[2]);
				user.nickName = f.length > 3 ? f[3] : "";
				break;
			case "box":
				Box box = addBox(f[1], f[2], f[3].equals("udp"));
				box.ssid = f.length > 4 ? f[4] : "";
				if (f.length > 5) {
					box.version = f[5];
				}
				break;
			case "channel":
				Channel channel = new Channel();
				List<String> fields = new ArrayList<String>();
				for (String field : f) {
					if (field.startsWith("leak=")) {
						channel.leak = Double.parseDouble(field.substring(5));
					} else if (field.startsWith("temp=")) {
						channel.temperature = Double.parseDouble(field.substring(5));
					} else {
						fields.add(field);
					}
				}
				f = fields.toArray(new String[0]);
				channel.addr = Integer.parseInt(f[2]);
				channel.title = f[3];
				if (f.length > 4) {
					channel.model = f[4];
				}
				if (f.length > 5) {
					channel.totalChannelId = f[5];
				}
				channel.load = 0.5 + channel.addr % 4;
				box(f[1]).channels.put(channel.addr, channel);
				break;
			case "building":
				Building building = new Building();
				building.name = f[2];
				building.volts = Double.parseDouble(f[3]);
				community(usersByPhone.get(f[1])).buildings.put(building.name, building);
				break;
			case "reading":
				String[] target = f[1].split("/");
				Readings readings = box(target[0]) != null ? box(target[0]).channels.get(Integer.valueOf(target[1])).readings
						: community(usersByPhone.get(target[0])).buildings.get(target[1]).readings;
				for (int i = 2; i < f.length; i++) {
					String[] v = f[i].split(":");
					long ago = Long.parseLong(v[0].substring(0, v[0].length() - 1)) * (v[0].endsWith("d") ? 86400000L : 3600000L);
					readings.record(System.currentTimeMillis() - ago, Double.parseDouble(v[1]), v.length > 2 ? Double.parseDouble(v[2]) : 0);
				}
				break;
			case "link":
				link(usersByPhone.get(f[1]), f[2], box(f[2]).password, f[3], f.length > 4 ? f[4] : "");
				break;
			default:
				throw new IOException("unknown seed line: " + line);
			}
		}
		in.close();
	}

	/** The boxes as a list, in the order they were added. */
	public synchronized List<Box> boxList() {
		return new ArrayList<Box>(boxes.values());
	}

	// ---- box link
	/** A box's timer: switches its channels on or off at a time, once or on weekdays. */
	public static class Timer {
		public int id;
		public boolean on;
		/** Weekdays: bit 7 Sunday, bit 6 Monday .. bit 1 Saturday; 0 runs once. */
		public int rept;
		/** When it (first) runs, unix seconds. */
		public int time;
		public int[] channels = new int[0];
	}
	/** Verification codes sent by SMS, by "phone/type" (type 1 registration, 2 reset). */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** Uploaded icons by file name, served under /icons/. */
	public final Map<String, byte[]> icons = new LinkedHashMap<String, byte[]>();
	// ---- readings and charts

	/** Readings recorded hour by hour (local time): each hour's volts and the energy used in it. */
	public static class Readings {
		/** By hour "yyyy-MM-dd HH": {sum of volts, readings, kWh}. */
		public final TreeMap<String, double[]> hours = new TreeMap<String, double[]>();
		/** The time readings are recorded up to. */
		public long until = System.currentTimeMillis();

		/** Records one reading in the hour of at: the volts and the energy used since the last one. */
		public synchronized void record(long at, double volts, double kWh) {
			String hour = new java.text.SimpleDateFormat("yyyy-MM-dd HH").format(new java.util.Date(at));
			double[] sums = hours.get(hour);
			if (sums == null) {
				hours.put(hour, sums = new double[3]);
			}
			sums[0] += volts;
			sums[1]++;
			sums[2] += kWh;
		}

		/** Records the time since the last reading, one reading per hour it spans, at these volts and watts. */
		public synchronized void recordUntilNow(double volts, double watts) {
			long now = System.currentTimeMillis();
			while (until < now) {
				long end = Math.min(now, (until / 3600000 + 1) * 3600000);
				record(until, volts, watts * (end - until) / 3600000000.0);
				until = end;
			}
		}

		/** The kWh used in a period: a day "yyyy-MM-dd", a month "yyyy-MM" or a year "yyyy". */
		public synchronized double kWh(String period) {
			double sum = 0;
			for (double[] hour : hours.subMap(period, period + "\uffff").values()) {
				sum += hour[2];
			}
			return sum;
		}

		/**
		 * The mean volts and the kWh of each hour of a day "yyyy-MM-dd" (key 0-23), or of each day
		 * of a month "yyyy-MM" (key 1-31, the mean of its hours' volts).
		 */
		public synchronized TreeMap<Integer, double[]> of(String period) {
			TreeMap<Integer, double[]> sums = new TreeMap<Integer, double[]>();
			for (Map.Entry<String, double[]> e : hours.subMap(period, period + "\uffff").entrySet()) {
				int key = Integer.parseInt(e.getKey().substring(period.length() + 1, period.length() + 3));
				double[] sum = sums.get(key);
				if (sum == null) {
					sums.put(key, sum = new double[3]);
				}
				sum[0] += e.getValue()[0] / e.getValue()[1];
				sum[1]++;
				sum[2] += e.getValue()[2];
			}
			TreeMap<Integer, double[]> means = new TreeMap<Integer, double[]>();
			for (Map.Entry<Integer, double[]> e : sums.entrySet()) {
				means.put(e.getKey(), new double[] { e.getValue()[0] / e.getValue()[1], e.getValue()[2] });
			}
			return means;
		}
	}

	/** A community account: its buildings, each with its recorded voltage. */
	public static class Community {
		public String projectCode;
		public String projectName;
		public String userName;
		public final Map<String, Building> buildings = new TreeMap<String, Building>();
	}

	/** A building of a community and the voltage its supply has now. */
	public static class Building {
		public String name;
		public double volts;
		public final Readings readings = new Readings();
	}

	/** The user's community account, made with three buildings at its first use. */
	public synchronized Community community(User user) {
		if (user.community == null) {
			Community community = new Community();
			community.projectCode = "P" + user.userId;
			community.projectName = user.nickName + "的小区";
			community.userName = user.phone;
			user.community = community;
		}
		return user.community;
	}

	// ---- scenes
	/** A user's smart-linkage scene for a box; conditions and tasks are the JSON arrays the app sent. */
	public static class Scene {
		public String id;
		public String staffId;
		public String mac;
		public String name;
		public String status = "1";
		public String timeRanges;
		public String weekday;
		public String conditions;
		public String actions;
	}

	/** Every user's scenes, in the order they were made. */
	public final List<Scene> scenes = new ArrayList<Scene>();
	public int nextSceneId = 1;
}
