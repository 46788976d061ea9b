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
        if(watcher.layout.lastEditTime.getTime()+180 <= presentTime.getTime()){
            watcher.listener.onTextSettled(watcher.layout.getText());
        }
    }
}
