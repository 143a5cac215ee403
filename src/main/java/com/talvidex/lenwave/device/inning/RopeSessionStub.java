package com.talvidex.lenwave.device.inning;

import com.talvidex.lenwave.device.session.RopeSkippingDevice;
import com.talvidex.lenwave.device.sound.RopeSkippingSession;

public class RopeSessionStub extends BaseInningSet {

	public RopeSessionStub(RopeSkippingDevice connection, RopeSkippingSession controller) {
		super(connection, controller);
	}

	@Override
	protected void onStarted() {
	}

	@Override
	protected boolean shouldSaveToday() {
		return false;
	}

}
