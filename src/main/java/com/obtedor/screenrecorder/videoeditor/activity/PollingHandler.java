/*
 * Calls the progress callback about every 100 ms for as long as running is true.
 */
package com.obtedor.screenrecorder.videoeditor.activity;

import android.os.Handler;
import android.os.Message;

public final class PollingHandler
  extends Handler
{
  public boolean running = false;
  public TickListener tickListener;
  
  @Override
  public final void handleMessage(Message paramMessage)
  {
    try
    {
      // Removing pending what-0 messages keeps at most one tick queued. The next tick is queued
      // before onProgress runs, so an exception in onProgress does not stop the loop; setting
      // running to false does.
      removeMessages(0);
      if (running)
      {
        sendMessageDelayed(obtainMessage(0), 100L);
        ((CutVideoActivity.CutVideoProgressCallback)tickListener).onProgress();
      }
      return;
    }
    catch (Throwable localThrowable) {}
  }
  
  public interface TickListener {}
}
