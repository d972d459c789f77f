/*
 * Drives Main under Robolectric through whole games and checks what it shows and what it saves. A
 * game is seeded either by a fresh start or by writing a DatiApplicazione before launch. Time is
 * then advanced on the paused main looper so that the spin timers fire. After each step the test
 * checks both the screen and the file, which is reread on every call. The expected state numbers
 * are 0 for a new game, 1 for the first spin, 2 for choosing locks, 3 for the second spin and 5
 * for a result shown.
 */
package zenratra.com.gislotgame.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import zenratra.com.gislotgame.R;
import zenratra.com.gislotgame.type.DatiApplicazione;
import zenratra.com.gislotgame.util.DateUtil;
import zenratra.com.gislotgame.util.FileHelper;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * The three arrays are indexed alike: entry x is the image, the win label and the lock toggle
	 * of cell x.
	 */
	static final int[] IMG = {R.id.imgCarta1, R.id.imgCarta2, R.id.imgCarta3, R.id.imgCarta4, R.id.imgCarta5};
	static final int[] LBL = {R.id.lblCarta1, R.id.lblCarta2, R.id.lblCarta3, R.id.lblCarta4, R.id.lblCarta5};
	static final int[] LOCK = {R.id.cmdCarta1, R.id.cmdCarta2, R.id.cmdCarta3, R.id.cmdCarta4, R.id.cmdCarta5};
	Main main;

	Main avvia() {
		// setup runs create, start and resume, so the returned Main has already loaded or created
		// its save.
		return main = Robolectric.buildActivity(Main.class).setup().get();
	}

	void attendi(int ms) {
		// Moves the paused looper clock forward, running every timer tick due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	DatiApplicazione dati() throws Exception {
		return (DatiApplicazione) FileHelper.getDati(main);
	}

	String testo(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	int cella(int x) {
		// Each cell image carries its symbol number as a string tag.
		return Integer.parseInt((String) main.findViewById(IMG[x]).getTag());
	}

	ToggleButton blocco(int x) {
		return main.findViewById(LOCK[x]);
	}

	String dialogo() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog was ever shown or the latest one has been closed.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	// salva una partita e avvia Main su di essa
	Main avvia(int stato, int puntata, int[] frutto, boolean[] bloccato) throws Exception {
		DatiApplicazione d = new DatiApplicazione();
		d.stato = stato;
		d.puntata = puntata;
		// Score is always reset to 100, so each seeded game's payout can be checked against 100.
		d.punteggio = 100;
		d.frutto = frutto;
		d.bloccato = bloccato;
		// Written through the application context so Main finds the file in the same files dir at
		// startup.
		FileHelper.salvaDati(RuntimeEnvironment.getApplication(), d);
		return avvia();
	}

	@Test
	public void firstStart() throws Exception {
		avvia();
		String id = FileHelper.leggiBodyFile(main.getFilesDir() + "/appinit.txt");
		// The install id in appinit.txt is the day's yyyymmdd, a dash and digits.
		assertTrue(id, id.matches(new DateUtil().GetDateISO() + "-\\d+"));
		assertEquals(id, main.InstallaID);
		assertEquals(0, dati().stato);
		assertEquals(1, dati().puntata);
		assertEquals(100, dati().punteggio);
		assertEquals("Score: 100", testo(R.id.lblPunteggio));
		assertEquals("Wager: 1", testo(R.id.lblScommessa));
		assertEquals("START", testo(R.id.cmdGO));
		// Symbols a brand new game shows before any spin.
		int[] def = {0, 2, 11, 10, 9};
		for (int x = 0; x < 5; x++) {
			assertEquals(def[x], cella(x));
			assertNotNull(((ImageView) main.findViewById(IMG[x])).getDrawable());
			assertFalse(blocco(x).isChecked() || blocco(x).isEnabled());
		}
		// partita salvata illeggibile: un errore e una partita nuova
		FileHelper.salvaBodyFile(main, main.getFilesDir() + "/dati.dat", "x");
		avvia();
		// A one-byte "x" cannot be deserialized, so startup shows the exception text and falls
		// back to defaults.
		assertTrue(dialogo(), dialogo().startsWith("java.io."));
		assertEquals("Score: 100", testo(R.id.lblPunteggio));
		assertEquals(1, dati().puntata);
	}

	@Test
	public void wagerSavedPushedToOneAndLockedWhileSpinning() throws Exception {
		avvia();
		SeekBar bar = main.findViewById(R.id.spinnerScommessa);
		bar.setProgress(3);
		assertEquals("Wager: 3", testo(R.id.lblScommessa));
		assertEquals(3, dati().puntata);
		// Progress 0 is pushed back up to 1, so the saved wager never drops below 1.
		bar.setProgress(0);
		assertEquals(1, bar.getProgress());
		assertEquals(1, dati().puntata);
		main.findViewById(R.id.cmdGO).performClick();
		assertFalse(bar.isEnabled());
		// The bar stays disabled into state 2, once the wager is committed for the round.
		attendi(16000);
		assertEquals(2, dati().stato);
		assertFalse(bar.isEnabled());
	}

	@Test
	public void firstSpinThenLocksSaved() throws Exception {
		ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup();
		main = c.get();
		main.findViewById(R.id.cmdGO).performClick();
		// lo schermo si ferma e riparte: il giro riparte con un solo timer
		c.pause().stop().restart().start().resume();
		assertEquals(1, dati().stato);
		assertFalse(main.findViewById(R.id.cmdGO).isEnabled());
		Set<Integer> visti = new HashSet<>();
		// 70 steps of 200 ms cover 14 s of spinning: every cell stays in 0..11, and across the
		// steps all 12 symbols turn up.
		for (int t = 0; t < 70; t++) {
			attendi(200);
			for (int x = 0; x < 5; x++) {
				assertTrue(cella(x) >= 0 && cella(x) <= 11);
				visti.add(cella(x));
			}
		}
		assertEquals(12, visti.size());
		assertEquals(1, dati().stato);
		// 14 s plus 1.4 s reaches 15.4 s, after which the spin has stopped and state 2 is saved.
		attendi(1400);
		assertEquals(2, dati().stato);
		assertEquals("RAISE", testo(R.id.cmdGO));
		for (int x = 0; x < 5; x++) {
			// On entering state 2, exactly the cells showing symbol 2 or 4 are pre-locked, and
			// every lock becomes clickable.
			assertEquals(cella(x) == 2 || cella(x) == 4, blocco(x).isChecked());
			assertTrue(blocco(x).isEnabled());
		}
		boolean b = blocco(2).isChecked();
		blocco(2).performClick();
		// A lock toggle is saved at once, without waiting for the next spin.
		assertEquals(!b, dati().bloccato[2]);
	}

	@Test
	public void secondSpinTurnsUnlockedCellsThenPays() throws Exception {
		// State 2 with wager 2 and nothing locked; locking cell 2 must keep its symbol 2 through
		// the second spin.
		avvia(2, 2, new int[] {7, 1, 2, 3, 5}, new boolean[5]);
		blocco(2).performClick();
		main.findViewById(R.id.cmdGO).performClick();
		assertEquals(3, dati().stato);
		attendi(16000);
		assertEquals(5, dati().stato);
		assertEquals(2, cella(2));
		String msg = testo(R.id.lblMessaggio);
		// The gross win is read back from the message digits, so the test holds whatever the
		// random reels show.
		int lordo = msg.equals("You lost!") ? 0 : Integer.parseInt(msg.replaceAll("\\D", ""));
		assertEquals(lordo == 0 ? "You lost!" : "You have won " + lordo + " points!", msg);
		// The wager is deducted after the payout: a win of 4 at wager 2 gives 100 + 4 - 2 = 102.
		assertEquals(100 + lordo - 2, dati().punteggio);
		int pagano = 0;
		for (int x = 0; x < 5; x++) {
			int n = 0;
			for (int y = 0; y < 5; y++) {
				n += cella(y) == cella(x) ? 1 : 0;
			}
			// A cell pays only if its symbol is 2 or 4 and appears in at least one other cell, and
			// only paying cells get a label.
			boolean paga = n > 1 && (cella(x) == 2 || cella(x) == 4);
			pagano += paga ? 1 : 0;
			assertEquals(paga, !testo(LBL[x]).isEmpty());
			assertFalse(blocco(x).isChecked() || blocco(x).isEnabled());
		}
		assertEquals(pagano > 0, lordo > 0);
	}

	@Test
	public void allFiveLockedIsRefused() throws Exception {
		boolean[] tutti = {true, true, true, true, true};
		avvia(2, 1, new int[] {2, 4, 2, 4, 2}, tutti);
		main.findViewById(R.id.cmdGO).performClick();
		// With all five locked, GO is refused with a dialog and the game stays in state 2.
		assertEquals("Unable to lock all cells.", dialogo());
		assertEquals(2, dati().stato);
		assertEquals("RAISE", testo(R.id.cmdGO));
		assertTrue(blocco(0).isEnabled());
	}

	// rulli bloccati: il risultato del secondo giro e' dato
	void vincita(int puntata, int[] frutto, String msg, int punteggio, String... etichette) throws Exception {
		// Seeding state 3 with all locks on makes the second spin change nothing, so the result
		// below is fixed.
		avvia(3, puntata, frutto, new boolean[] {true, true, true, true, true});
		attendi(16000);
		assertEquals(msg, testo(R.id.lblMessaggio));
		assertEquals(punteggio, dati().punteggio);
		for (int x = 0; x < 5; x++) {
			assertEquals(frutto[x], cella(x));
			assertEquals(x < etichette.length ? etichette[x] : "", testo(LBL[x]));
		}
	}

	@Test
	public void payTable() throws Exception {
		// The win is the multiplier times the wager, less the wager: a pair of 2s at wager 1 pays
		// X 2, giving 2, so 100 + 2 - 1 = 101.
		vincita(1, new int[] {2, 2, 0, 1, 3}, "You have won 2 points!", 101, "X 2", "X 2");
		// Three 4s at wager 3 pay X 20: 60 won, so 100 + 60 - 3 = 157.
		vincita(3, new int[] {4, 4, 4, 0, 1}, "You have won 60 points!", 157, "X 20", "X 20", "X 20");
		vincita(1, new int[] {2, 2, 2, 2, 5}, "You have won 50 points!", 149, "X 50", "X 50", "X 50", "X 50");
		// Five 4s at wager 2 pay X 500: 1000 won, so 100 + 1000 - 2 = 1098.
		vincita(2, new int[] {4, 4, 4, 4, 4}, "You have won 1000 points!", 1098, "X 500", "X 500", "X 500", "X 500", "X 500");
		// Groups add up: a pair of 2s gives 2 and three 4s give 20, so 22 won and 121 left.
		vincita(1, new int[] {2, 2, 4, 4, 4}, "You have won 22 points!", 121, "X 2", "X 2", "X 20", "X 20", "X 20");
		// No paying group loses only the wager: 100 - 4 = 96.
		vincita(4, new int[] {0, 1, 3, 5, 11}, "You lost!", 96);
	}

	@Test
	public void resumeAfterRestartThenPlayAgain() throws Exception {
		avvia(2, 1, new int[] {3, 2, 6, 4, 8}, new boolean[] {false, true, false, true, false});
		// Locking cell 0 is saved, so the next launch restores locks on 0 and 1 and leaves 2 off.
		blocco(0).performClick();
		avvia();
		assertEquals("RAISE", testo(R.id.cmdGO));
		assertEquals(3, cella(0));
		assertTrue(blocco(0).isChecked() && blocco(1).isChecked() && !blocco(2).isChecked());
		main.findViewById(R.id.cmdGO).performClick();
		attendi(16000);
		String msg = testo(R.id.lblMessaggio);
		String lbl = testo(LBL[1]);
		// A relaunch in state 5 redisplays the saved message and labels unchanged.
		avvia();
		assertEquals(5, dati().stato);
		assertEquals(msg, testo(R.id.lblMessaggio));
		assertEquals(lbl, testo(LBL[1]));
		main.findViewById(R.id.cmdGO).performClick();
		assertEquals(1, dati().stato);
		// GO from state 5 starts a new round in state 1 and clears the message and labels both on
		// screen and in the save.
		assertEquals("", testo(R.id.lblMessaggio) + testo(LBL[1]) + dati().Messaggio + dati().lblVincita[1]);
		// il processo muore durante il giro: il timer del vecchio Main si ferma con lui
		main.timer.cancel();
		avvia();
		// The new Main resumes the saved first spin and finishes it into state 2.
		attendi(16000);
		assertEquals(2, dati().stato);
	}

	@Test
	public void infoFromButtonAndMenu() {
		avvia();
		String info = main.getString(R.string.info);
		main.findViewById(R.id.cmdInfo).performClick();
		assertEquals(info, dialogo());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the pending dismissal so the closed dialog reports not showing.
		attendi(0);
		assertNull(dialogo());
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.MnInfo));
		assertEquals(info, dialogo());
	}

	@Test
	public void advertisement() throws Exception {
		String[] risposta = {" "};
		List<String> richieste = new ArrayList<>();
		// Bound on the proxy port, so the app's ad requests reach this server, which records each
		// request's URI.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		server.createContext("/", ex -> {
			richieste.add(ex.getRequestURI().toString());
			byte[] b = risposta[0] == null ? new byte[0] : risposta[0].getBytes();
			// A null reply turns into an HTTP 500 with an empty body.
			ex.sendResponseHeaders(risposta[0] == null ? 500 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// Running AsyncTask work inline makes each fetch finish during startup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			avvia();
			// A whitespace-only ad shows no dialog.
			attendi(0);
			assertNull(dialogo());
			risposta[0] = null;
			avvia();
			attendi(0);
			// A server error shows no dialog either.
			assertNull(dialogo());
			risposta[0] = "Ad for you ";
			avvia();
			attendi(0);
			// The ad text is shown trimmed, and the third request carries the install id.
			assertEquals("Ad for you", dialogo());
			assertEquals("http://www.slotads.example/GetADV.asp?id=" + main.InstallaID, richieste.get(2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void descendingOrder() {
		List<Integer> l = Arrays.asList(3, 10, 1, 7, 3);
		// Main also orders integers from highest to lowest, keeping duplicates side by side.
		l.sort(avvia());
		assertEquals(Arrays.asList(10, 7, 3, 3, 1), l);
	}
}
