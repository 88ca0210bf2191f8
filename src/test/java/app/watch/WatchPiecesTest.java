/*
 * Two plain JUnit checks of the watch pieces. In the first, a DispatchCallback releases a
 * WatchStream's held change to its handler through a TaskQueue, and only on a REACHABLE result. In
 * the second, a CallStream stops passing changes to its forwarder once a CancelTask has run.
 */
package app.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.WatchChange;
import app.util.TaskQueue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** app/watch: a reachability result reaches the stream's handler through the task queue;
 *  a forwarder passes each change on; a cancelled call stream delivers nothing. */
public class WatchPiecesTest {

    @Test
    public void changesReachTheHandlerOnlyOnceTheBackendIsReachable() {
        List<WatchChange> heard = new ArrayList<>();
        WatchStream stream = new WatchStream(heard::add);
        WatchChange change = new WatchChange();
        stream.add(change);
        TaskQueue queue = new TaskQueue();

        // An UNREACHABLE result, even with the queue drained, leaves the handler silent although
        // the stream already holds a change.
        DispatchCallback.create(stream, queue).onResult(ReachabilityWatcher.Reachability.UNREACHABLE);
        queue.drain();
        assertTrue(heard.isEmpty());

        // A fresh callback for the same stream and queue delivers the held change when the queue
        // drains, and delivers it once.
        DispatchCallback.create(stream, queue).onResult(ReachabilityWatcher.Reachability.REACHABLE);
        queue.drain();
        assertEquals(List.of(change), heard);
    }

    @Test
    public void aCancelledCallStreamStopsForwarding() {
        List<WatchChange> heard = new ArrayList<>();
        CallStream call = new CallStream(WatchChangeForwarder.create(heard::add));
        call.deliver(new WatchChange());
        // Cancelling between the two deliveries leaves only the first delivery in the list.
        CancelTask.create(call).run();
        call.deliver(new WatchChange());
        assertEquals(1, heard.size());
    }
}
