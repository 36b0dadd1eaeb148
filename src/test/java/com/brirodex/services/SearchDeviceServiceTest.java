package com.brirodex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirodex.StandInTest;
import com.brirodex.common.StaticDatas;
import com.brirodex.model.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** LAN discovery fills StaticDatas.deviceDatas from the boxes' answers. */
@RunWith(RobolectricTestRunner.class)
public class SearchDeviceServiceTest extends StandInTest {

	@Test
	public void discoveryFillsDeviceDatasFromTheBoxesAnswers() {
		// create() alone starts discovery; destroy() in the finally block stops the service even
		// when waiting fails.
		ServiceController<SearchDeviceService> service = Robolectric.buildService(SearchDeviceService.class).create();
		try {
			waitFor(() -> StaticDatas.deviceDatas.size() == 2);
		} finally {
			service.destroy();
		}
		DeviceData http = StaticDatas.deviceDatas.get("A1B2C3D4E5F6");
		assertEquals("127.0.0.1", http.getIp());
		assertEquals("" + standIn.state.box("A1B2C3D4E5F6").port, http.getPort());
		// The HTTP box must not be marked UDP, while the 0A0B0C0D0E0F box must be.
		assertFalse(http.isUDP());
		assertEquals("home-wifi", http.getSsID());
		assertEquals("1017", http.getVER());
		assertTrue(StaticDatas.deviceDatas.get("0A0B0C0D0E0F").isUDP());
	}
}
