/*
 * Posts a RecordingEvent with both times zero, so listeners reset the elapsed-time display.
 */
package com.obtedor.screenrecorder.videoeditor.services;

import unnamed.EventBusHelper;
import unnamed.RecordingEvent;

public final class ResetRunnable implements Runnable {

    @Override
    public final synchronized void run() {
        EventBusHelper.post(new RecordingEvent(0L, 0L));
    }
}
