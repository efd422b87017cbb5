package com.pelrovel.app.delicacy.customize;

import static org.junit.Assert.assertEquals;

import com.pelrovel.app.delicacy.xml.Frame;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class FrameManagerTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @Test
    public void parseOnlineReturnsTheCurrentFrames() {
        List<Frame> frames = new FrameManager(RuntimeEnvironment.getApplication()).parseOnline();
        assertEquals(2, frames.size());
        assertEquals("冬季暖胃美食", frames.get(0).getTitle());
    }
}
