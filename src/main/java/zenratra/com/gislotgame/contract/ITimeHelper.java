/*
 * Callback fired on each timer tick, tagged with the timer key.
 */
package zenratra.com.gislotgame.contract;

public interface ITimeHelper {
	void onInterval(int key);
}
