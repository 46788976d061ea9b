package com.privaza.common.widgets;

import java.util.Date;
import java.util.TimerTask;

class SettleTask extends TimerTask {
    final TextChangeWatcher watcher;
    SettleTask(TextChangeWatcher watcher) {
        super();
        this.watcher = watcher;
    }

    @Override
    public void run() {
        Date presentTime = new Date();
        // Example: last edit at 1000 ms, task at 1800 ms; 1180 <= 1800, so it fires.
        // The timer runs on its own thread, so the text is read and the listener called on the
        // view's UI thread.
        if(watcher.layout.lastEditTime.getTime()+180 <= presentTime.getTime()){
            watcher.layout.post(new Runnable() {
                @Override
                public void run() {
                    watcher.listener.onTextSettled(watcher.layout.getText());
                }
            });
        }
    }
}
