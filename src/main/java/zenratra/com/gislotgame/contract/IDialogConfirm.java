/*
 * Callback for a confirmation dialog, told which key was confirmed.
 */
package zenratra.com.gislotgame.contract;

public interface IDialogConfirm {
	void OnYes(String key);
}
