// Stand-in for Play services' Tasks (a host app on the device): stand-in tasks are finished when made.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public class Tasks {

    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        // Returns at once on any thread; the real await blocks and throws on the main thread.
        return task.result;
    }
}
