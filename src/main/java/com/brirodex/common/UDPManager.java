package com.brirodex.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.blanke.xsocket.tcp.client.bean.TargetInfo;
import com.blanke.xsocket.tcp.client.bean.TcpMsg;
import com.blanke.xsocket.udp.client.UdpClientConfig;
import com.blanke.xsocket.udp.client.XUdp;
import com.blanke.xsocket.udp.client.bean.UdpMsg;
import com.blanke.xsocket.udp.client.listener.UdpClientListener;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.L;
import com.brirodex.toole.Tooles;
import com.brirodex.toole.UDPTooles;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * The UDP link to the current box (StaticDatas.deviceData's ip, its port or 5918). One shared
 * instance; stop() clears it and the next getInstance() starts a new one.
 *
 * Each request names the handler that gets its answer (null: the answer is dropped): 9 with the
 * whole reply frame under "datas" when the reply is at least 20 bytes, starts with 0xF1 and ends
 * with the CRC32 of the bytes before it; 10 for any other reply, an error, no box address or no
 * reply within 5 s. The handler is cleared after the answer, except for getTimeMsg, whose
 * handler gets every frame of the timer list until the next request or stop().
 *
 * Frames, as UDPManager1 builds them (numbers low byte first, see UDPTooles):
 * PVER 0xF1, CMD, CMD_VER, CMD_VER2 0x01, Len (2), random 501-600 (2), unix time in s (4),
 * UID = user id (4), data (Len bytes), CRC32 of all the bytes before (4).
 * The box answers with the same header, CMD and CMD_VER echoed, byte 3 = 0 done / 1 refused.
 *
 * Requests: CMD, CMD_VER: data -> the answer's data.
 * - sendOpenClose     0xA1, 1 switch on (合闸) / 0 off: n, n channel addrs -> n, (addr, 1 on / 0 off) each
 * - sendAutoAddress   0xA2, 0: 1 start addressing / 0 end it (the box numbers its switches 1..n) -> flag, n, addrs
 * - sendAutoRefresh   0xA4, 0: 0 -> n, addrs of the switches found
 * - sendNetWork       0xA5, 0: oldssid, oldpwd, ssid, pwd, 32 bytes UTF-8 each, zero padded -> ssid (32)
 * - getProtocol       0xA6, 0: 1 UDP / 2 HTTP / 3 MQTT (sets it) -> the protocol
 * - getTimeMsg        0xA7, 0: time (4), 0 -> one or more frames of at most 4 timer records each
 * - sendTiming        0xA8, NNO (1 all / 2 one): one timer record (VAL 0 deletes) -> CID
 * - sendMultipleTiming 0xAA, 0: n, n timer ids -> n, the ids deleted
 * - UDPManager1.getTongjiMsg 0xA3 / 0xA9, 0xF1 day / 0xF2 month / 0xF4 year: time (4), 0
 *   -> mac (6), time (4), n, (addr, Wh used in the period (4)) each
 * Timer record, 48 bytes: CID, VAL (1 set), Len (channels), REPT (weekdays: bit 7 Sunday .. bit 1
 * Saturday; 0 once), TIME (4, unix s), EXCTIME (4), UID (4), CMD (0xA1 on, else off), Len channel
 * addrs, zeros.
 */
public class UDPManager implements UdpClientListener {

	private static UDPManager instance;

	private XUdp mXUdp;
	private Handler handler;
	/** True while the handler takes several answer frames (getTimeMsg). */
	private boolean keep;

	public static UDPManager getInstance() {
		if (instance == null) {
			instance = new UDPManager();
			instance.start();
		}
		return instance;
	}

	private void start() {
		mXUdp = XUdp.getUdpClient();
		mXUdp.addUdpClientListener(this);
		mXUdp.config(new UdpClientConfig.Builder().setReceiveTimeout(5 * 1000L).create());
		mXUdp.startUdpServer();
	}

	public void stop() {
		instance = null;
		handler = null;
		mXUdp.stopUdpServer();
		mXUdp.removeUdpClientListener(this);
	}

	/** Switches the channels ("3,5") on or off. */
	public void sendOpenClose(String channels, boolean on, Handler handler) {
		String[] addrs = channels.split(",");
		byte[] data = new byte[addrs.length + 1];
		int n = 0;
		for (String addr : addrs) {
			if (addr.trim().length() > 0) {
				data[++n] = (byte) Integer.parseInt(addr.trim());
			}
		}
		data[0] = (byte) n;
		send(0xA1, on ? 1 : 0, Arrays.copyOf(data, n + 1), handler, false);
	}

	public void sendAutoAddress(int flag, Handler handler) {
		send(0xA2, 0, new byte[] { (byte) flag }, handler, false);
	}

	public void sendAutoRefresh(Handler handler) {
		send(0xA4, 0, new byte[] { 0 }, handler, false);
	}

	/** Keys oldssid, oldpwd, ssid, pwd. */
	public void sendNetWork(Map<String, String> map, Handler handler) {
		byte[] data = new byte[128];
		String[] keys = { "oldssid", "oldpwd", "ssid", "pwd" };
		for (int i = 0; i < keys.length; i++) {
			byte[] text = (map.get(keys[i]) == null ? "" : map.get(keys[i])).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(text, 0, data, 32 * i, Math.min(32, text.length));
		}
		send(0xA5, 0, data, handler, false);
	}

	/** Sets the box's protocol: 1 UDP, 2 HTTP, 3 MQTT. */
	public void getProtocol(byte protocol, Handler handler) {
		send(0xA6, 0, new byte[] { protocol }, handler, false);
	}

	/** Asks for the timer list; every frame of it goes to the handler. */
	public void getTimeMsg(int time, Handler handler) {
		byte[] data = new byte[5];
		System.arraycopy(UDPTooles.intToBytes(time), 0, data, 0, 4);
		send(0xA7, 0, data, handler, true);
	}

	/** One timer record from the map (CID, VAL, Len, REPT, TIME, EXCTIME, CMD; NNO 1 all, 2 one). */
	public void sendTiming(Map<String, String> map, Handler handler) {
		byte[] data = new byte[48];
		data[0] = (byte) number(map, "CID");
		data[1] = (byte) number(map, "VAL");
		data[2] = (byte) number(map, "Len");
		data[3] = (byte) number(map, "REPT");
		System.arraycopy(UDPTooles.intToBytes(number(map, "TIME")), 0, data, 4, 4);
		System.arraycopy(UDPTooles.intToBytes(number(map, "EXCTIME")), 0, data, 8, 4);
		System.arraycopy(UDPTooles.intToBytes(uid()), 0, data, 12, 4);
		data[16] = (byte) number(map, "CMD");
		send(0xA8, number(map, "NNO"), data, handler, false);
	}

	/** Deletes the timers with these ids. */
	public void sendMultipleTiming(List<Integer> ids, Handler handler) {
		byte[] data = new byte[ids.size() + 1];
		data[0] = (byte) ids.size();
		for (int i = 0; i < ids.size(); i++) {
			data[i + 1] = (byte) ids.get(i).intValue();
		}
		send(0xAA, 0, data, handler, false);
	}

	private static int number(Map<String, String> map, String key) {
		String value = map.get(key);
		return value == null || !Tooles.isInteger(value) ? 0 : (int) Long.parseLong(value);
	}

	private static int uid() {
		String userId = StaticDatas.userId;
		return userId != null && Tooles.isInteger(userId) ? (int) Long.parseLong(userId) : 0;
	}

	private void send(int cmd, int cmdVer, byte[] data, Handler handler, boolean keep) {
		this.handler = handler;
		this.keep = keep;
		DeviceData deviceData = StaticDatas.deviceData;
		String ip = deviceData == null ? null : deviceData.getIp();
		if (ip == null || ip.equals("0.0.0.0") || !Tooles.isValidIP(ip)) {
			L.i("UDP无设备地址===>" + ip);
			onError(mXUdp, "no address", null);
			return;
		}
		int port = 5918;
		if (deviceData.getPort() != null && Tooles.isInteger(deviceData.getPort())) {
			port = Integer.parseInt(deviceData.getPort());
		}
		byte[] frame = new byte[data.length + 20];
		frame[0] = (byte) 0xF1;
		frame[1] = (byte) cmd;
		frame[2] = (byte) cmdVer;
		frame[3] = 0x01;
		System.arraycopy(UDPTooles.shortToBytes((short) data.length), 0, frame, 4, 2);
		System.arraycopy(UDPTooles.shortToBytes((short) UDPTooles.getRandomNumber(501, 600)), 0, frame, 6, 2);
		System.arraycopy(UDPTooles.intToBytes((int) (System.currentTimeMillis() / 1000)), 0, frame, 8, 4);
		System.arraycopy(UDPTooles.intToBytes(uid()), 0, frame, 12, 4);
		System.arraycopy(data, 0, frame, 16, data.length);
		CRC32 crc = new CRC32();
		crc.update(frame, 0, 16 + data.length);
		System.arraycopy(UDPTooles.intToBytes((int) crc.getValue()), 0, frame, 16 + data.length, 4);
		L.i("UDP发送===>" + ip + ":" + port + " " + UDPManager1.bytesToHexFun1(frame));
		mXUdp.sendMsg(new UdpMsg(frame, new TargetInfo(ip, port), TcpMsg.MsgType.Send), false);
	}

	@Override
	public void onStarted(XUdp udp) {
	}

	@Override
	public void onStoped(XUdp udp) {
	}

	@Override
	public void onSended(XUdp udp, UdpMsg msg) {
	}

	@Override
	public void onReceive(XUdp udp, UdpMsg msg) {
		byte[] data = msg.getSourceDataBytes();
		L.i("UDP返回===>" + UDPManager1.bytesToHexFun1(data));
		Handler h = handler;
		boolean valid = data.length > 19 && (data[0] & 0xFF) == 0xF1;
		if (valid) {
			CRC32 crc = new CRC32();
			crc.update(data, 0, data.length - 4);
			valid = UDPTooles.bytesToInt(data, data.length - 4) == (int) crc.getValue();
		}
		if (!valid || !keep) {
			handler = null;
		}
		if (h == null) {
			return;
		}
		if (valid) {
			Message message = h.obtainMessage(9);
			Bundle bundle = new Bundle();
			bundle.putByteArray("datas", data);
			message.setData(bundle);
			h.sendMessage(message);
		} else {
			h.sendEmptyMessage(10);
		}
	}

	@Override
	public void onError(XUdp udp, String msg, Exception e) {
		L.i("UDP错误===>" + msg + " " + e);
		Handler h = handler;
		handler = null;
		if (h != null) {
			h.sendEmptyMessage(10);
		}
	}
}
