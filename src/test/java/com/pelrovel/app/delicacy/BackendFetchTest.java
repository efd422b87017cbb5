/*
 * Checks that the app reads the backend replacement's seed data. The comment statistics load
 * asynchronously, so the test runs the main looper until they exist; frame parsing returns its
 * list directly, so that test asserts at once.
 */
package com.pelrovel.app.delicacy;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.pelrovel.app.delicacy.common.UserCommentHandler;
import com.pelrovel.app.delicacy.customize.FrameManager;
import com.pelrovel.app.delicacy.xml.Frame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The app's own code fetching from the backend replacement through its URLs as written. */
@RunWith(RobolectricTestRunner.class)
public class BackendFetchTest {

    @Before
    public void start() {
        Backed.startBackend();
    }

    @Test
    public void statisticsFillTheStoreScores() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reset so this test starts without a cache that an earlier test left in the static field.
        UserCommentHandler.statisticCacheMap = null;
        UserCommentHandler.initStatistic(app);
        Backed.waitFor(() -> UserCommentHandler.isStatisticExist());
        // The seed gives store 1001 four good votes, one normal, one not good, two comments and
        // the prices 180 and 220.
        assertEquals(4, UserCommentHandler.getThumbsGoodNum("1001"));
        assertEquals(1, UserCommentHandler.getThumbsNormalNum("1001"));
        assertEquals(2, UserCommentHandler.getSingleMsgNum("1001"));
        // 200 is the average of the seeded prices 180 and 220, followed by the 元 suffix.
        assertEquals("200元", UserCommentHandler.getItemPriceStr("1001"));
        assertEquals("", UserCommentHandler.getItemPriceStr("1002"));
    }

    @Test
    public void parseOnlineReturnsTheCurrentFrames() {
        List<Frame> frames = new FrameManager(RuntimeEnvironment.getApplication()).parseOnline();
        // The backend replacement serves two current frames, and only the first one's title is
        // checked.
        assertEquals(2, frames.size());
        assertEquals("冬季暖胃美食", frames.get(0).getTitle());
    }
}
