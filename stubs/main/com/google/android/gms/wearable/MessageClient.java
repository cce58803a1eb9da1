// Stand-in for Play services' wearable MessageClient (a host app on the device): keeps the messages
// sent, each as a MessageEvent whose node is the node it was sent to.
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

public class MessageClient {

    private final List<MessageEvent> sentMessages = new ArrayList<>();

    // The task's result is the message's request id.
    public synchronized Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
        sentMessages.add(new MessageEvent(nodeId, path, data));
        return new Task<>(sentMessages.size());
    }

    public synchronized List<MessageEvent> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }
}
