/*
 * Drives a clock display. run loops on whatever thread executes it and posts the current time to
 * MainActivity.updateTime through the given Handler about once a second, formatted as day, full
 * month name, year and 24-hour time. It keeps going until stopGracefully clears the volatile flag.
 */
package ers.ERS_MobileClock;

import android.content.Context;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeControllerRunnable implements Runnable {

    private Context context;
    /**
     * volatile so a stopGracefully call from another thread is seen by the loop, which exits after
     * its current sleep.
     */
    private volatile boolean isRunning = false;
    private Handler handler;

    public TimeControllerRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setDate() {

    }

    @Override
    public void run() {

        final SimpleDateFormat dateFormat = new SimpleDateFormat ( "dd MMMM yyyy HH:mm:ss" );
        // Set at the start of run, so a stopGracefully call made before run begins is overwritten
        // and does not stop the loop.
        isRunning = true;

        while (isRunning) {
            try {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.updateTime(dateFormat.format(new Date()));
                    }
                });
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopGracefully() {
        isRunning = false;
    }

}
