// Stand-in for Play services' Task (a host app on the device): an already finished task with its result.
package com.google.android.gms.tasks;

public class Task<T> {

    final T result;

    public Task(T result) {
        this.result = result;
    }
}
