package com.fenneLin.tasks;

public abstract class MessageTask implements Task {
    protected TaskHandler handler = new TaskHandler();

    protected MessageTask() {
    }

    public Object execute(Object... params) {
        return null;
    }

    public void setCallback(MessageTarget callback) {
        this.handler.setCallback(callback);
    }
}
