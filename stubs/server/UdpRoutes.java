package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.CRC32;

/**
 * Stand-in (not part of the app) for the box link's UDP side: the box's answers to every UDP
 * command of common/UDPManager and UDPManager1 (frames and data as UDPManager's javadoc lists them,
 * numbers low byte first), its LAN timer list, and the server's timer relay and statistics
 * (the periods it lacks for a box, the box's statistics frames it keeps).
 */
public class UdpRoutes {

	private static final String[] DAYS = { "日", "一", "二", "三", "四", "五", "六" };
	private static final String[] PERIODS = { "yyyy-MM-dd", "yyyy-MM", "yyyy" };

	static void register(final StandIn standIn) {
		// The timer list of the box named by "mac", else of the session's box.
		standIn.route("/device/timers", request -> {
			String mac = request.get("mac").length() > 0 ? request.get("mac") : request.session().mac;
			State.Box box = standIn.state.box(mac);
			return box == null ? Json.fail("1", "电箱不存在") : timers(standIn.state, box);
		});
		// The periods from "time" to now (statsType 1 days, 2 months, 3 years) the server has no statistics of.
		standIn.route("/stats/missing", request -> {
			State.Box box = standIn.state.box(request.get("mac"));
			int type = Integer.parseInt(request.get("statsType")) - 1;
			if (box == null || type < 0 || type > 2) {
				return Json.fail("1", "参数错误");
			}
			SimpleDateFormat format = new SimpleDateFormat(PERIODS[type]);
			Calendar at = Calendar.getInstance();
			at.setTime(format.parse(request.get("time")));
			List<String> missing = new ArrayList<String>();
			synchronized (standIn.state) {
				for (; !at.getTime().after(new Date()); at.add(new int[] { Calendar.DATE, Calendar.MONTH, Calendar.YEAR }[type], 1)) {
					if (!box.stats.containsKey(format.format(at.getTime()))) {
						missing.add(format.format(at.getTime()));
					}
				}
			}
			return Json.ok("data", Json.raw(Json.obj("datas", missing)));
		});
		// A box's statistics frame (hex), kept by period.
		standIn.route("/stats/save", request -> {
			String hex = request.get("deviceData");
			byte[] frame = new byte[hex.length() / 2];
			for (int i = 0; i < frame.length; i++) {
				frame[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			int type = frame.length > 30 ? Arrays.asList(0xF1, 0xF2, 0xF4).indexOf(frame[2] & 0xFF) : -1;
			if (standIn.state.userById(request.get("userId")) == null || type < 0 || !valid(frame)) {
				return Json.fail("1", "数据无效");
			}
			StringBuilder mac = new StringBuilder();
			for (int i = 16; i < 22; i++) {
				mac.append(String.format("%02X", frame[i] & 0xFF));
			}
			State.Box box = standIn.state.box(mac.toString());
			if (box == null) {
				return Json.fail("1", "电箱不存在");
			}
			TreeMap<Integer, Integer> values = new TreeMap<Integer, Integer>();
			for (int i = 0, at = 27; i < (frame[26] & 0xFF); i++, at += 5) {
				values.put(frame[at] & 0xFF, int32(frame, at + 1));
			}
			synchronized (standIn.state) {
				box.stats.put(new SimpleDateFormat(PERIODS[type]).format(new Date(int32(frame, 22) * 1000L)), values);
			}
			return Json.ok();
		});
	}

	static void register(final BoxDevice device) {
		final State state = device.standIn.state;
		final State.Box box = device.box;
		device.route("/device/timers", request -> timers(state, box));
		// Switch channels: CMD_VER 1 on, 0 off; n, addrs -> n, (addr, state).
		device.frame(0xA1, frame -> {
			byte[] data = data(frame);
			byte[] out = new byte[1 + 2 * data[0]];
			int ack = 0;
			synchronized (state) {
				for (int i = 0; i < data[0]; i++) {
					State.Channel channel = box.channels.get(data[i + 1] & 0xFF);
					if (channel != null && channel.enableNetCtrl) {
						channel.advance();
						ApplianceRoutes.switched(box, channel, frame[2] == 1);
						channel.oc = frame[2] == 1;
					} else {
						ack = 1;
					}
					out[1 + 2 * i] = data[i + 1];
					out[2 + 2 * i] = (byte) (channel != null && channel.oc ? 1 : 0);
				}
			}
			out[0] = data[0];
			return answer(frame, ack, out);
		});
		// Auto addressing: 1 starts it, 0 ends it and numbers the switches 1..n -> flag, n, addrs.
		device.frame(0xA2, frame -> {
			synchronized (state) {
				box.address(data(frame)[0] == 1);
				byte[] addrs = addrs(box);
				byte[] out = new byte[addrs.length + 1];
				out[0] = data(frame)[0];
				System.arraycopy(addrs, 0, out, 1, addrs.length);
				return answer(frame, 0, out);
			}
		});
		device.frame(0xA4, frame -> {
			synchronized (state) {
				return answer(frame, 0, addrs(box));
			}
		});
		// Wi-Fi: oldssid, oldpwd, ssid, pwd (32 bytes each) -> ssid.
		device.frame(0xA5, frame -> {
			byte[] data = data(frame);
			synchronized (state) {
				box.joinNetwork(text(data, 64), text(data, 96));
			}
			return answer(frame, 0, Arrays.copyOfRange(data, 64, 96));
		});
		device.frame(0xA6, frame -> {
			int protocol = data(frame)[0];
			synchronized (state) {
				if (protocol >= 1 && protocol <= 3) {
					box.protocol = protocol;
				}
				return answer(frame, box.protocol == protocol ? 0 : 1, new byte[] { (byte) box.protocol });
			}
		});
		// Timer list: frames of at most 4 records of 48 bytes.
		device.frame(0xA7, frame -> {
			List<byte[]> records = new ArrayList<byte[]>();
			synchronized (state) {
				for (State.Timer timer : box.timers) {
					byte[] record = new byte[48];
					record[0] = (byte) timer.id;
					record[1] = 1;
					record[2] = (byte) timer.channels.length;
					record[3] = (byte) timer.rept;
					put32(record, 4, timer.time);
					put32(record, 8, timer.time);
					record[16] = (byte) (timer.on ? 0xA1 : 0xA2);
					for (int i = 0; i < timer.channels.length && i < 31; i++) {
						record[17 + i] = (byte) timer.channels[i];
					}
					records.add(record);
				}
			}
			byte[] out = new byte[0];
			for (int first = 0; first == 0 || first < records.size(); first += 4) {
				byte[] data = new byte[48 * Math.min(4, records.size() - first)];
				for (int i = 0; i < data.length / 48; i++) {
					System.arraycopy(records.get(first + i), 0, data, 48 * i, 48);
				}
				byte[] one = answer(frame, 0, data);
				out = Arrays.copyOf(out, out.length + one.length);
				System.arraycopy(one, 0, out, out.length - one.length, one.length);
			}
			return out;
		});
		// Delete timers: CMD_VER 1 all, 2 the record's CID (VAL 0) -> CID.
		device.frame(0xA8, frame -> {
			byte[] data = data(frame);
			boolean done = false;
			synchronized (state) {
				if (frame[2] == 1) {
					box.timers.clear();
					done = true;
				} else if (data[1] == 0) {
					done = remove(box, data[0] & 0xFF);
				}
			}
			return answer(frame, done ? 0 : 1, new byte[] { data[0] });
		});
		// Delete several timers: n, ids -> n, the ids deleted.
		device.frame(0xAA, frame -> {
			byte[] data = data(frame);
			byte[] out = new byte[data.length];
			synchronized (state) {
				for (int i = 1; i < data.length && i <= data[0]; i++) {
					if (remove(box, data[i] & 0xFF)) {
						out[++out[0]] = data[i];
					}
				}
			}
			return answer(frame, 0, Arrays.copyOf(out, out[0] + 1));
		});
		BoxDevice.FrameHandler stats = frame -> statistics(state, box, frame);
		device.frame(0xA3, stats);
		device.frame(0xA9, stats);
	}

	/**
	 * Statistics of the day (CMD_VER 0xF1), month (0xF2) or year (0xF4) holding the time asked: the
	 * Wh each channel's recorded readings used in that period -> mac, time, n, (addr, Wh).
	 */
	private static byte[] statistics(State state, State.Box box, byte[] frame) {
		int type = Arrays.asList(0xF1, 0xF2, 0xF4).indexOf(frame[2] & 0xFF);
		int time = int32(data(frame), 0);
		String period = new SimpleDateFormat(PERIODS[Math.max(type, 0)])
				.format(new Date(time * 1000L));
		synchronized (state) {
			byte[] out = new byte[11 + 5 * box.channels.size()];
			for (int i = 0; i < 6; i++) {
				out[i] = (byte) Integer.parseInt(box.mac.substring(2 * i, 2 * i + 2), 16);
			}
			put32(out, 6, time);
			int at = 11;
			for (State.Channel channel : box.channels.values()) {
				channel.readings.recordUntilNow(channel.volts(), channel.watts());
				out[10]++;
				out[at] = (byte) channel.addr;
				put32(out, at + 1, (int) Math.round(channel.readings.kWh(period) * 1000));
				at += 5;
			}
			return answer(frame, type < 0 ? 1 : 0, out);
		}
	}

	private static String timers(State state, State.Box box) {
		List<Object> data = new ArrayList<Object>();
		synchronized (state) {
			for (State.Timer timer : box.timers) {
				StringBuilder channels = new StringBuilder();
				for (int channel : timer.channels) {
					channels.append(channels.length() > 0 ? "," : "").append(channel);
				}
				StringBuilder days = new StringBuilder();
				for (int day = 0; day < 7; day++) {
					if ((timer.rept & (0x80 >> day)) != 0) {
						days.append(days.length() > 0 ? "," : "").append(DAYS[day]);
					}
				}
				String time = new SimpleDateFormat(timer.rept != 0 ? "HH:mm" : "yyyy-MM-dd HH:mm").format(new Date(timer.time * 1000L));
				data.add(Json.raw(Json.obj("autoid", timer.id, "channel", channels.toString(), "weekday", days.toString(),
						"time", time, "status", timer.on ? "开" : "关")));
			}
		}
		return Json.ok("data", data);
	}

	private static boolean remove(State.Box box, int id) {
		for (Iterator<State.Timer> it = box.timers.iterator(); it.hasNext();) {
			if (it.next().id == id) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private static byte[] addrs(State.Box box) {
		byte[] out = new byte[box.channels.size() + 1];
		for (int addr : box.channels.keySet()) {
			out[++out[0]] = (byte) addr;
		}
		return out;
	}

	private static String text(byte[] data, int at) {
		int end = at;
		while (end < at + 32 && data[end] != 0) {
			end++;
		}
		return new String(data, at, end - at, StandardCharsets.UTF_8);
	}

	/** A request's data: Len bytes after the 16-byte header (a frame with a bad CRC is not answered). */
	private static byte[] data(byte[] frame) {
		if (frame.length < 20 || !valid(frame)) {
			throw new IllegalArgumentException("bad frame");
		}
		return Arrays.copyOfRange(frame, 16, 16 + ((frame[4] & 0xFF) | (frame[5] & 0xFF) << 8));
	}

	/** The answer to a request: its header with CMD and CMD_VER, the ack, the data and the CRC32. */
	private static byte[] answer(byte[] request, int ack, byte[] data) {
		byte[] frame = new byte[data.length + 20];
		System.arraycopy(request, 0, frame, 0, 16);
		frame[3] = (byte) ack;
		frame[4] = (byte) data.length;
		frame[5] = (byte) (data.length >> 8);
		put32(frame, 8, (int) (System.currentTimeMillis() / 1000));
		System.arraycopy(data, 0, frame, 16, data.length);
		CRC32 crc = new CRC32();
		crc.update(frame, 0, frame.length - 4);
		put32(frame, frame.length - 4, (int) crc.getValue());
		return frame;
	}

	private static boolean valid(byte[] frame) {
		CRC32 crc = new CRC32();
		crc.update(frame, 0, frame.length - 4);
		return (frame[0] & 0xFF) == 0xF1 && int32(frame, frame.length - 4) == (int) crc.getValue();
	}

	static int int32(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	static void put32(byte[] b, int at, int value) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (value >> (8 * i));
		}
	}
}
