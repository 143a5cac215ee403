package com.talvidex.lenwave.activities;

import static com.talvidex.lenwave.StandIn.await;
import static org.junit.Assert.assertEquals;

import com.talvidex.lenwave.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Today's tasks during play, completed on the server with the points toast. */
@RunWith(RobolectricTestRunner.class)
public class TaskDuringPlayTest {

    @Rule
    public final StandIn backend = new StandIn();

    /**
     * The rope's session loads today's tasks of its type (Task/GetTodayTasks); linking it completes the first_connect
     * task at protocol-ready, the server keeps it and credits its points, and the points toast shows.
     */
    @Test
    public void linkingCompletesTheFirstConnectTask() throws Exception {
        backend.content();
        backend.link("alice", 2, 1, "stubs/device/rope.txt");
        await(() -> backend.store().points.getOrDefault("alice", 0) == 10);
        assertEquals(1, backend.store().completedTasks.size());
        await(() -> "任务完成：首次连接跳绳（10）".equals(StandIn.toastOnScreen()));
    }
}
