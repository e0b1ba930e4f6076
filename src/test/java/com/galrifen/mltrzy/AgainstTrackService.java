package com.galrifen.mltrzy;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import trackservice.TrackService;

/** Tests of the running app against the track stand-in, which starts before each test's app. */
public abstract class AgainstTrackService {
    protected static TrackService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = RunningApp.startService(RunningApp.CATALOGUE);
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }
}
