/*
 * Checks that ThreadRunner runs its task once on each of its threads and passes that same thread
 * to the task.
 */
package my.com.pririvo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadRunnerTest {

    @Test
    public void runsTheTaskInEachOfItsThreads() throws Exception {
        // Keys are the threads that actually ran; five distinct keys mean five different threads
        // each ran the task.
        final Map<Thread, Thread> ran = new ConcurrentHashMap<Thread, Thread>();
        // Three threads from the constructor plus two from setTask.
        final CountDownLatch done = new CountDownLatch(5);
        ThreadRunner.Task task = new ThreadRunner.Task() {
            @Override
            public void doTask(Thread currentThread) {
                ran.put(Thread.currentThread(), currentThread);
                done.countDown();
            }
        };
        ThreadRunner runner = new ThreadRunner(task, 3);
        // A second setTask adds threads to the first ones.
        runner.setTask(task, 2);
        runner.start();

        // The bounded wait fails the test after ten seconds if fewer than five runs happen, rather
        // than hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(5, ran.size());
        for (Map.Entry<Thread, Thread> entry : ran.entrySet()) {
            // The argument must be the very thread running the call, not just a thread of the same
            // runner.
            assertSame(entry.getKey(), entry.getValue());
        }
    }
}
