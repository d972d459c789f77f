/*
 * Lets a person play Main by typing commands. Each input line is one command: "wait N" advances
 * time by N seconds, "wager N" moves the wager bar, "ok" confirms the topmost dialog and "restart"
 * relaunches Main. Any other word is taken as a view id to click, or else as a menu item id. After
 * every command the screen is printed, once background fetches and due main-looper work have run.
 */
package zenratra.com.gislotgame.forms;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// The host's part for a person: launches Main under Robolectric, reads one command a line, prints the screen.
@RunWith(RobolectricTestRunner.class)
public class Play {
	ExecutorService background = Executors.newSingleThreadExecutor();
	Main main;

	@Test
	public void play() throws Exception {
		// AsyncTask work runs on one real background thread, so a fetch can still be pending when
		// a command arrives.
		ShadowPausedAsyncTask.overrideExecutor(background);
		main = Robolectric.buildActivity(Main.class).setup().get();
		show("start");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] cmd = line.trim().split("\\s+");
			// Resolved for every line. An unknown name gives id 0 and a null view, so the line
			// falls through to "nothing to do".
			int id = id(cmd[0]);
			View view = view(cmd[0]);
			if (cmd[0].equals("wait")) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.parseInt(cmd[1])));
			} else if (cmd[0].equals("wager") && view("spinnerScommessa").isEnabled()) {
				((SeekBar) view("spinnerScommessa")).setProgress(Integer.parseInt(cmd[1]));
			} else if (cmd[0].equals("ok") && dialog() != null) {
				// Presses OK on the last dialog still showing.
				dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			} else if (cmd[0].equals("restart")) {
				// the process dies: its timer and windows go with it
				if (main.timer != null) {
					main.timer.cancel();
				}
				// Forgets the old Main's dialogs, so they no longer show or take "ok".
				ShadowDialog.reset();
				main = Robolectric.buildActivity(Main.class).setup().get();
			} else if (view != null && view.isEnabled()) {
				view.performClick();
			} else if (view == null && id != 0 && menuItem(id) != null) {
				main.onOptionsItemSelected(menuItem(id));
			} else {
				System.out.println("(nothing to do for '" + line + "')");
			}
			show(line);
		}
	}

	MenuItem menuItem(int id) {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return menu.findItem(id);
	}

	int id(String name) {
		return main.getResources().getIdentifier(name, "id", main.getPackageName());
	}

	View view(String name) {
		return id(name) == 0 ? null : main.findViewById(id(name));
	}

	// the topmost dialog on screen
	AlertDialog dialog() {
		AlertDialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The last showing dialog in shown order counts as the topmost.
			top = d.isShowing() ? (AlertDialog) d : top;
		}
		return top;
	}

	String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	void show(String after) throws Exception {
		// The executor has a single thread, so this empty task completes only after every earlier
		// fetch. The idle that follows then delivers their results on the main thread.
		background.submit(() -> { }).get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== after " + after);
		System.out.println(text("lblPunteggio") + " | " + text("lblScommessa") + " | message: '" + text("lblMessaggio")
				+ "' | cmdGO: " + text("cmdGO") + (view("cmdGO").isEnabled() ? " (enabled)" : " (disabled)"));
		for (int x = 1; x <= 5; x++) {
			ToggleButton lock = (ToggleButton) view("cmdCarta" + x);
			System.out.println("cell " + x + ": symbol " + view("imgCarta" + x).getTag() + ", label '" + text("lblCarta" + x)
					+ "', lock " + (lock.isChecked() ? "on" : "off") + (lock.isEnabled() ? " (enabled)" : " (disabled)"));
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage());
			}
		}
	}
}
