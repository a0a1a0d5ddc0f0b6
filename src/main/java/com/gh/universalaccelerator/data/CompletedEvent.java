package com.gh.universalaccelerator.data;

/**
 * Event carrying only whether the reported work has completed.
 */
public class CompletedEvent {

    public boolean isCompleted = false;

    public CompletedEvent(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }
}
