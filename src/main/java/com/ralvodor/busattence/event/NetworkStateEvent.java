package com.ralvodor.busattence.event;

/**
 * Posted on EventBus when the network comes or goes.
 */
public class NetworkStateEvent {
    public boolean available;

    public NetworkStateEvent(boolean available) {
        this.available = available;
    }

    @Override
    public String toString() {
        return "NetworkStateEvent{available=" + available + '}';
    }
}
