/*
 * Repeats a callback on the main looper. start posts this Runnable after ms milliseconds, run
 * reposts it and then notifies the listener, and cancel drops whatever is pending.
 */
package zenratra.com.gislotgame.util;

import android.os.Handler;
import android.os.Looper;

import zenratra.com.gislotgame.contract.ITimeHelper;

// chiama onInterval(key) sul thread principale ogni ms millisecondi
public class TimerHelper implements Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ITimeHelper listener;
	private final int key;
	private final int ms;

	public TimerHelper(ITimeHelper listener, int key, int ms) {
		this.listener = listener;
		this.key = key;
		this.ms = ms;
	}

	public void start() {
		handler.postDelayed(this, ms);
	}

	public void cancel() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// Rescheduling before the callback lets onInterval call cancel and end the chain. Calling
		// start twice would run two chains, and a single cancel removes both.
		start();
		listener.onInterval(key);
	}
}
