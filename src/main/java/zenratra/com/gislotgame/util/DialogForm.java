/*
 * Shows Android alert dialogs that have a single OK button. Every public method goes through Show,
 * and only the info and advertisement variants pass a listener, which gets the caller's key back
 * when OK is pressed.
 */
package zenratra.com.gislotgame.util;

import android.app.AlertDialog;
import android.content.Context;

import zenratra.com.gislotgame.R;
import zenratra.com.gislotgame.contract.IDialogConfirm;

public class DialogForm {

	public static void ShowError(Context ctx, Exception e) {
		// The message is the exception's toString, so it begins with the exception's class name,
		// for example a java.io class.
		ShowMessage(ctx, "Error", String.valueOf(e));
	}

	public static void ShowMessage(Context ctx, String title, String text) {
		Show(ctx, title, text, null, null);
	}

	public static void ShowCondizioni(Context ctx, String key, boolean info, IDialogConfirm listener) {
		Show(ctx, "Info", ctx.getString(R.string.info), key, listener);
	}

	public static void ShowAdv(Context ctx, String key, String text, IDialogConfirm listener) {
		Show(ctx, "Advertisement", text, key, listener);
	}

	// OK restituisce al listener la stessa chiave
	private static void Show(Context ctx, String title, String text, String key, IDialogConfirm listener) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(text)
			.setPositiveButton(android.R.string.ok, (d, w) -> {
				// Plain messages pass a null listener, so for them OK only closes the dialog.
				if (listener != null) {
					listener.OnYes(key);
				}
			}).show();
	}
}
