/*
 * Shows a CountDownTimer's remaining time as whole seconds in a weakly held TextView, and cancels
 * itself once that view has been collected. It fires the FinishListener at the halfway second and
 * clears the text when the countdown finishes.
 */
package com.evvemex.liveness;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class CountdownTimerHelper extends CountDownTimer {
    public WeakReference<TextView> viewRef;
    public FinishListener finishListener = null;
    public long totalMillis;
    public long remainingMillis;

    public CountdownTimerHelper(TextView view, long millisInFuture, long interval, FinishListener listener) {
        super(millisInFuture, interval);
        this.viewRef = new WeakReference<>(view);
        this.totalMillis = millisInFuture;
        this.finishListener = listener;
    }

    public void onTick(long millisUntilFinished) {
        if (this.viewRef.get() == null) {
            this.cancel();
        } else {
            // Integer division truncates, so 4500 ms shows as 4s.
            this.viewRef.get().setText(millisUntilFinished / 1000L + "s");
            this.remainingMillis = millisUntilFinished;
            // Fires at the halfway point. With totalMillis 10000 and a tick at 4500,
            // (4500+999)/1000 is 5, and 5*2 equals 10000/1000.
            if (this.finishListener != null && (millisUntilFinished + 999L) / 1000L * 2L == this.totalMillis / 1000L) {
                this.finishListener.onCountdownEnd();
            }

        }
    }

    public void onFinish() {
        if (this.viewRef.get() == null) {
            this.cancel();
        } else {
            this.viewRef.get().setText("");
            // Dropping the listener keeps the halfway callback from firing again if the timer is
            // restarted.
            this.finishListener = null;
        }
    }

    public void cancelTimer() {
        this.cancel();
    }

    public interface FinishListener {
        void onCountdownEnd();
    }
}
