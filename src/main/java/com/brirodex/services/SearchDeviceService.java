/*
 * Runs discovery on its own thread from onCreate to onDestroy. Each pass opens a fresh socket,
 * sends one search and reads replies until a second goes by with none, then sleeps five seconds.
 * Replies are parsed on the worker thread, but the device map is written and the broadcast is sent
 * on the main thread through a Handler. onDestroy clears the running flag and interrupts the sleep
 * so the loop ends.
 */
package com.brirodex.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.brirodex.activity.R;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;
import com.brirodex.toole.L;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * LAN discovery: every few seconds sends a search datagram to the address the setting
 * discovery_address names and turns each box's answer ({"mac","ip","port","udp","ssid","ver"}) into
 * a DeviceData in StaticDatas.deviceDatas, keyed by upper-case login id, then broadcasts
 * "cn.update.devicestate".
 */
public class SearchDeviceService extends Service {

	private static final long PERIOD = 5000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * volatile so the worker thread sees the false written by onDestroy without extra locking.
	 */
	private volatile boolean running;
	private Thread thread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		final String address = getString(R.string.discovery_address);
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					search(address);
					try {
						Thread.sleep(PERIOD);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "SearchDeviceService");
		thread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		thread.interrupt();
	}

	/** One search: sends the datagram and reads answers until none comes for a second. */
	private void search(String address) {
		DatagramSocket socket = null;
		try {
			String[] hostPort = address.split(":");
			socket = new DatagramSocket();
			// Each receive waits at most 1000 ms, and the timeout exception is how the read loop
			// normally ends.
			socket.setSoTimeout(1000);
			byte[] search = "SEARCH".getBytes(StandardCharsets.UTF_8);
			socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(hostPort[0]),
					Integer.parseInt(hostPort[1])));
			// A reply longer than 1024 bytes is cut to the buffer length, so its JSON fails to
			// parse and is logged.
			byte[] buffer = new byte[1024];
			while (running) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				found(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
			}
		} catch (SocketTimeoutException e) {
			// no more answers
		} catch (Exception e) {
			L.i("search failed===>" + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private void found(String answer) {
		try {
			JSONObject json = new JSONObject(answer);
			final DeviceData device = new DeviceData();
			// Upper-casing the mac maps the same box to one key whatever case it answers in, so a
			// repeat answer replaces the earlier entry.
			device.setLoginId(json.getString("mac").toUpperCase());
			device.setIp(json.getString("ip"));
			device.setPort(json.getString("port"));
			// udp, ssid and ver are optional, and missing ones give false or an empty string,
			// while a missing mac, ip or port throws and drops the answer.
			device.setUDP(json.optBoolean("udp"));
			device.setSsID(json.optString("ssid"));
			device.setVER(json.optString("ver"));
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					StaticDatas.deviceDatas.put(device.getLoginId(), device);
					sendBroadcast(new Intent("cn.update.devicestate"));
				}
			});
		} catch (Exception e) {
			L.i("bad search answer===>" + answer);
		}
	}
}
