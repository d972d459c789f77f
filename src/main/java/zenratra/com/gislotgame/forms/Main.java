/*
 * Runs a five-cell slot game whose state lives in one DatiApplicazione, which FileHelper saves
 * after each change and onCreate loads again. A GO press moves the game from the start or win
 * state into a first spin, in which a 200 ms timer redraws every cell. After about 15 s the spin
 * stops, cells showing 2 or 4 are locked, and a second GO spins only the unlocked cells. When the
 * second spin ends, the payout goes into the score and the state becomes win. ImpostaGUI rebuilds
 * the screen from the saved state so a game resumes where it stopped, and onStart also requests an
 * advert tagged with a per-install ID.
 */
package zenratra.com.gislotgame.forms;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import zenratra.com.gislotgame.R;
import zenratra.com.gislotgame.contract.IDialogConfirm;
import zenratra.com.gislotgame.contract.IHttpRequestHelper;
import zenratra.com.gislotgame.contract.ITimeHelper;
import zenratra.com.gislotgame.type.DatiApplicazione;
import zenratra.com.gislotgame.util.DateUtil;
import zenratra.com.gislotgame.util.DialogForm;
import zenratra.com.gislotgame.util.Enviroment;
import zenratra.com.gislotgame.util.FileHelper;
import zenratra.com.gislotgame.util.FileSystemHelper;
import zenratra.com.gislotgame.util.HttpRequestHelper;
import zenratra.com.gislotgame.util.TimerHelper;

import java.io.FileNotFoundException;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Locale;

public class Main extends Activity implements IDialogConfirm, IHttpRequestHelper, ITimeHelper, Comparator<Integer> {
	
	private static final String ADV = "Adv";
	private static final String CONDIZIONI = "Condizioni";
	private static final String APPINIT_TXT = "appinit.txt";
	private static final String URL_SERVICE_ADV = "http://www.slotads.example/GetADV.asp";
	private static final String QRY_ID = "id";
	private static final String KEY_INFO = "info";
	/**
	 * Timer tick in milliseconds; onInterval adds it to cntTimer on each tick.
	 */
	private static final int TIMER = 200;

	/**
	 * Keys handed to the HTTP and timer helpers and passed back to webPageResult and onInterval so
	 * the callbacks can tell requests apart.
	 */
	private static final int KEY_SERVICE = 0;
	private static final int KEY_ADV = 1;
	private static final int KEY_TIMER = 2;

	/**
	 * Game states kept in dati.stato; ImpostaGUI, cmdElabora_OnClick and onInterval branch on
	 * them, and no code here sets the value 4.
	 */
	private static final int STATO_INIT = 0; 
	private static final int STATO_SLOT_1 = 1; 
	private static final int STATO_SLOT_END = 2; 
	private static final int STATO_SLOT_2 = 3; 
	private static final int STATO_WIN = 5; 

	private static final String KEY_CANCEL = "cancel";

	String InstallaID = "";
	DatiApplicazione dati = null;
	Button cmdNew = null;
	Button cmdInfo = null;
	TextView lblPunteggio = null;
	TextView[] boxVincita = new TextView[5];
	ImageView[] boxImg = new ImageView[5];
	ToggleButton[] cmdBlocca = new ToggleButton[5];
	TextView lblVincita = null;
	TextView lblPuntata = null;
	SeekBar slPuntata = null;
	TimerHelper timer = null;
	/**
	 * Static, so the elapsed spin time is shared by every instance; StartTime zeroes it.
	 */
	static int cntTimer = 0;
	static int TagTimer = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		CreaLeggiInstallID();
		LeggiDati();

		// crea ref
		cmdNew = findViewById(R.id.cmdGO);
		cmdInfo = findViewById(R.id.cmdInfo);
		lblPunteggio = findViewById(R.id.lblPunteggio);
		lblVincita = findViewById(R.id.lblMessaggio);
		lblPuntata = findViewById(R.id.lblScommessa);
		
		boxVincita[0] = findViewById(R.id.lblCarta1);
		boxVincita[1] = findViewById(R.id.lblCarta2);
		boxVincita[2] = findViewById(R.id.lblCarta3);
		boxVincita[3] = findViewById(R.id.lblCarta4);
		boxVincita[4] = findViewById(R.id.lblCarta5);
		
		boxImg[0] = findViewById(R.id.imgCarta1);
		boxImg[1] = findViewById(R.id.imgCarta2);
		boxImg[2] = findViewById(R.id.imgCarta3);
		boxImg[3] = findViewById(R.id.imgCarta4);
		boxImg[4] = findViewById(R.id.imgCarta5);
		
		cmdBlocca[0] = findViewById(R.id.cmdCarta1);
		cmdBlocca[1] = findViewById(R.id.cmdCarta2);
		cmdBlocca[2] = findViewById(R.id.cmdCarta3);
		cmdBlocca[3] = findViewById(R.id.cmdCarta4);
		cmdBlocca[4] = findViewById(R.id.cmdCarta5);

		// eventi comandi
		for (int x=0; x<5; x++) {
			cmdBlocca[x].setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					SalvaDati();
				}
			});
		}
		
		slPuntata = findViewById(R.id.spinnerScommessa);
		// seekbar
		slPuntata.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int v = slPuntata.getProgress();
				// A progress of 0 is pushed up to 1, so the wager set here is at least 1; the
				// setProgress call may run this listener again with the new value.
				if (v==0) {
					v++;
					slPuntata.setProgress(v);
				}
				ImpostaPuntata(v);
				SalvaDati();
			}
		});

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// scarica Adv
		CaricaAdv();
		// crea gui
		ImpostaGUI();

		// riavvia tempo se in stato slot
		if (dati.stato==STATO_SLOT_1 || dati.stato==STATO_SLOT_2) {
			// A resumed spin gets a new timer with cntTimer at 0, so it runs its full length
			// again.
			StartTime();
		}

		
	}

	void StartTime() {
		// A screen that starts again during a spin replaces its timer: the old one stops first.
		if (timer!=null) {
			timer.cancel();
		}
		// timer		
		timer = new TimerHelper(this, KEY_TIMER, TIMER);
		// Zeroing here gives every spin the same length: 75 ticks of 200 ms reach exactly 15000,
		// and the 76th tick, at 15200, ends the spin.
		cntTimer = 0;
		TagTimer = 0;
		timer.start();
	}
	
	private void ImpostaGUI() {
		VisualizzaPunteggio(0);
		ImpostaPuntata(dati.puntata);
		lblVincita.setText("");
		// pulsanti
		cmdNew.setText(getResources().getText(R.string.START));

		// celle iniziali
		int[] def = new int[5];
		def[1] = 2;
		def[2] = 11;
		def[3] = 10;
		def[4] = 9;

		// imposta celle
		for (int x=0; x<5; x++) {
			boxVincita[x].setText("");
			int c = dati.stato==STATO_INIT ? def[x] : dati.frutto[x];
			SetImage(c, x);
		}

		// gestione avanzamento stato e impostazioni da ultimo salvataggio
		switch (dati.stato) {
			case STATO_INIT: 
				// setup input
				for (int x=0; x<5; x++) {
					cmdBlocca[x].setChecked(false);					
					cmdBlocca[x].setEnabled(false);					
				}
				// comandi
				AbilitaInput(true);
				break;
			case STATO_SLOT_1: 
				// setup input
				for (int x=0; x<5; x++) {
					cmdBlocca[x].setChecked(false);					
					cmdBlocca[x].setEnabled(false);					
				}
				// comandi
				AbilitaInput(false);
				break;
			case STATO_SLOT_END: 
				// setup input
				cmdNew.setText(getResources().getString(R.string.RAISE));
				for (int x=0; x<5; x++) {
					cmdBlocca[x].setChecked(dati.bloccato[x]);
					cmdBlocca[x].setEnabled(true);
				}
				// comandi
				AbilitaInput(true);
				break;
			case STATO_SLOT_2: 
				// setup input
				for (int x=0; x<5; x++) {
					cmdBlocca[x].setChecked(dati.bloccato[x]);
					cmdBlocca[x].setEnabled(false);
				}
				// comandi
				AbilitaInput(false);
				break;
			case STATO_WIN: 
				// messggio vincita
				lblVincita.setText(dati.Messaggio);
				for (int x=0; x<5; x++) {
					cmdBlocca[x].setChecked(false);					
					cmdBlocca[x].setEnabled(false);					
					boxVincita[x].setText(dati.lblVincita[x]);
				}
				// comandi
				AbilitaInput(true);
				break;
		}
		// After the toggles are restored: setProgress may fire the listener, whose SalvaDati saves them.
		slPuntata.setProgress(dati.puntata);
	}

	/**
	 * Keeps value c for cell x in two places: the view tag as text, which CalcolaVincita and
	 * onInterval read back, and dati.frutto, which is saved.
	 */
	private void SetImage(int c, int x) {
		// visualizza cella (c 0 indexed)
		int f = FruttoToFrame(c);
		boxImg[x].setImageResource(f);
		// registra valore cella
		boxImg[x].setTag(String.valueOf(c));
		dati.frutto[x] = c;
	}
		
	/**
	 * Returns false and shows the error when saving fails. Toggle states are copied into
	 * dati.bloccato first, so the toggles decide what is stored as locked.
	 */
	public boolean SalvaDati() {
		boolean r;
		try {
			r = true;
			for (int x=0; x<5; x++) {
				dati.bloccato[x] = cmdBlocca[x].isChecked();
			}
			FileHelper.salvaDati(this, dati);
		} catch (Exception e) {
			e.printStackTrace();
			r = false;
			DialogForm.ShowError(this, e);
		}
		
		return r;
	}
	
	public void cmdElabora_OnClick(View obj) {
		try {
			// pulsante GO
			if (obj.getId()==R.id.cmdGO) {
				switch (dati.stato) {
					case STATO_INIT: 
					case STATO_WIN: 
						// pulisci messaggi di vincita
						int lx = dati.lblVincita.length;
						dati.Messaggio="";
						for (int x=0; x<lx; x++) {
							dati.lblVincita[x] = "";
						}
						// The spin state is saved before the timer starts, so a restart during the
						// spin resumes spinning.
						dati.stato = STATO_SLOT_1; 
						// salva stato
						SalvaDati();
						// parte il timer
						StartTime();
						break;
					case STATO_SLOT_END: 
						// controlla se sono bloccati tutti i numeri allora msg quindi esci
						lx = cmdBlocca.length;
						int cnt = 0;
						for (int x=0; x<lx; x++) {
							if(cmdBlocca[x].isChecked()) {
								cnt++;		
							}
						}
						// At least one cell must stay free; with five locked, the press shows a
						// message and returns before the state or screen changes.
						if (cnt==5) {
							DialogForm.ShowMessage(this, "Attention", "Unable to lock all cells.");
							return;
						}
						// pulisci messaggi di vincita
						dati.Messaggio="";
						// Toggles are disabled so the locks can't change during the second spin.
						for (int x=0; x<lx; x++) {
							cmdBlocca[x].setEnabled(false);
							dati.lblVincita[x] = "";
						}
						dati.stato = STATO_SLOT_2; 
						// salva stato
						SalvaDati();
						// parte il timer
						StartTime();
						break;
					default:
						break;
				}
			
				// aggiorna gui
				ImpostaGUI();
			} else if (obj.getId()==R.id.cmdInfo) {
				// mostra finestra informazioni
				DialogForm.ShowCondizioni(this, KEY_INFO, true, this);
			}
		} catch (Exception err) {
			DialogForm.ShowError(this, err);
		}
	}

	public void Box_OnClick(View obj) {
		int stato = dati.stato;
		
	}
	
	private void CaricaAdv() {
        HttpRequestHelper wa = new HttpRequestHelper(this, KEY_ADV);
		// The install ID goes in as the id query parameter; the reply arrives in webPageResult
		// under KEY_ADV.
		String Url = URL_SERVICE_ADV + "?" + QRY_ID + "=" + InstallaID;
        wa.execute(Url);
        
	}

	/**
	 * Returns false when loading failed. A null result means no save exists, so a new game starts
	 * in the start state with wager 1 and score 100 and is written at once.
	 */
	private boolean LeggiDati() {
		boolean z = true;
		try {
			Object res = FileHelper.getDati(this);
			if (res!=null) 
			{
				dati = (DatiApplicazione) res;
			} else {
				dati = new DatiApplicazione();
				dati.stato = STATO_INIT;
				dati.puntata = 1;
				dati.punteggio = 100;
				FileHelper.salvaDati(this, dati);
			}
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
			e.printStackTrace();
			z = false;
			// A saved game that can't be read gives way to a new one.
			dati = new DatiApplicazione();
		} 
		return z;
	}
	
	
	private boolean CreaLeggiInstallID() {
		// appinit.txt in the app's private files directory keeps the install ID across runs.
		String FILEINI = FileSystemHelper.addDirSep(getFilesDir().getAbsolutePath()) + APPINIT_TXT;
		
		try {
			// legge identificativo installazione appinit.txt
			InstallaID = FileHelper.leggiBodyFile(FILEINI);
		} catch (FileNotFoundException e) {
			// identificativo installazione non esiste, lo crea e lo salva
			int min = 1;
		    int max = 100000000;
			// Math.random lies in [0,1), so rnd runs from 1 to 100000000; the ID is the ISO date
			// number, a dash, then this number.
			int rnd = (int) Math.floor(Math.random() * max + min);
			try {
				DateUtil d = new DateUtil();
				InstallaID = Integer.toString(d.GetDateISO())+ "-" + Integer.toString(rnd);
				FileHelper.salvaBodyFile(this, FILEINI, InstallaID);
			} catch (Exception e1) {
				DialogForm.ShowError(this, e1);
				e1.printStackTrace(); 
				return false;
			} 
		} catch (Exception e) {
			DialogForm.ShowError(this, e);
			e.printStackTrace(); 
			return false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId()==R.id.MnInfo) {
	    	DialogForm.ShowCondizioni(this, KEY_INFO, true, this);
	    }
	    
		return true;
	}

	/**
	 * Only the cancel key changes anything: it returns the game to the start state, saves and
	 * redraws.
	 */
	@Override 
	public void OnYes(String key) {
		if (key==KEY_INFO) {
		} else if (key==ADV) {
			
		} else if (key==KEY_CANCEL) {
			dati.stato = STATO_INIT;
			SalvaDati();
			ImpostaGUI();
		}
		
	}

	@Override
	public void webPageResult(int keyReq, boolean err, Exception ex,
			String page) {
		// Errors are shown only for KEY_SERVICE; a failed advert request passes silently.
		if (err) {
			if (keyReq==KEY_SERVICE) {
				DialogForm.ShowError(this, ex);
			}
		} else {
			switch (keyReq) {
			case KEY_ADV:
				// A blank reply shows no advert.
				if (page.trim().length()>0) {
					DialogForm.ShowAdv(this, ADV, page.trim(), this);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Adds addPunti to the score and rewrites the label, keeping the text before the first colon
	 * as its caption, with Italian digit grouping; e.g. a label reading Score: 100 with addPunti
	 * 27 becomes Score: 127. Called with 0 just to refresh.
	 */
	private void VisualizzaPunteggio(int addPunti) {
		String[] ar = lblPunteggio.getText().toString().split(":");
		final NumberFormat nf = NumberFormat.getInstance(new Locale("it", "IT"));
		int v = dati.punteggio;
		v += addPunti;
		String testo = ar[0] + ": " + nf.format(v);
		lblPunteggio.setText(testo);
		dati.punteggio = v;
	}
	
	private void ImpostaPuntata(int v) {
		dati.puntata = v;
		lblPuntata.setText("Wager: "+String.valueOf(v));
	}

	private int GetPuntata() {
		return dati.puntata;
	}

	private void AbilitaInput(boolean stato) {
		// comandi
		cmdNew.setEnabled(stato);
		// The wager bar stays off in the lock state, so the wager can't change between the two
		// spins of a round.
		if (dati.stato != STATO_SLOT_END) {
			slPuntata.setEnabled(stato);
		} else {
			slPuntata.setEnabled(false);
		}
	}

	private void ResetCmdBlocca() {
		int lx = 5;
		for (int x=0; x<lx; x++) {
			cmdBlocca[x].setChecked(false);
			cmdBlocca[x].setEnabled(false);
		}
	}
	
	/**
	 * Only values 2 and 4 pay, as z takes 2 then 4. For each z the cells showing it are counted;
	 * the multiplier is z for two cells, 5z for three, 25z for four and 125z for five, and each
	 * matching cell is labelled with it.
	 */
	private void CalcolaVincita() {
		// calcola vincita
		int puntata = GetPuntata();
		int vincita = 0;
		int lx = boxImg.length;
		for (int z=2; z<5; z+=2) {
			int cf = 0;
			for (int x=0; x<lx;x++) {
				int f = Integer.valueOf((String) boxImg[x].getTag());
				if (f==z) {
					cf++;
				}
			}
			int molt = 0;
			if (cf==2) {
				// Example: wager 3 and three cells showing 2 give molt = 2*10/2 = 10, adding 30 to
				// vincita.
				molt = z*2/2;
			} else if (cf==3) {
				molt = z*10/2;
			} else if (cf==4) {
				molt = z*50/2;
			} else if (cf==5) {
				molt = z*250/2;
			}
			if (molt>0) {
				for (int x=0; x<lx;x++) {
					int f = Integer.valueOf((String) boxImg[x].getTag());
					if (f==z) {
						dati.lblVincita[x] = "X " + String.valueOf(molt);
						boxVincita[x].setText(dati.lblVincita[x]);
					}
				}
				vincita += puntata * molt; 
			}
		}				
		// The score moves by the winnings less the wager, or by minus the wager on a loss, while
		// the message shows the gross sum; in the example above it says 30 and the score rises by
		// 27.
		if (vincita==0) {
			vincita = puntata*-1;
			dati.Messaggio="You lost!";
		} else {
			dati.Messaggio="You have won " + String.valueOf(vincita) + " points!";
			vincita -= puntata;
		}
		lblVincita.setText(dati.Messaggio);
		VisualizzaPunteggio(vincita);
		
	}

	@Override
	public void onInterval(int key) {
		// interval timer slot game
		cntTimer += TIMER;

		if (key==KEY_TIMER) {
			// verifica stato slot 
			switch (dati.stato) {
			case STATO_SLOT_1:
				// visualizza numeri casuali
				int lx = boxImg.length;
				for (int x=0; x<lx; x++) {
					int v = Enviroment.Random(0, 11);
					SetImage(v, x);
				}
				// At the end of the first spin, cells showing 2 or 4 are locked automatically, and
				// the round waits in the lock state for GO.
				if (cntTimer>15000) {
					// fine tempo slot, calcola bloccati
					timer.cancel();
					dati.stato = STATO_SLOT_END;
					// setup input
					for (int x=0; x<lx; x++) {
						int px = Integer.valueOf((String) boxImg[x].getTag());
						if (px==2 || px==4) {
							dati.bloccato[x] = true;
						} else {
							dati.bloccato[x] = false;
						}
						// The toggles must match dati.bloccato before SalvaDati, which copies the
						// toggles back over it.
						cmdBlocca[x].setChecked(dati.bloccato[x]);
						
					}
					// salva stato
					SalvaDati();
					// aggiorna gui
					ImpostaGUI();
				} 
				break;
	
			case STATO_SLOT_2:
				// visualizza numeri casuali
				lx = boxImg.length;
				for (int x=0; x<lx; x++) {
					// Locked cells keep their value through the second spin.
					if(!cmdBlocca[x].isChecked()) {
						// ruota solo i numeri non bloccati
						int v = Enviroment.Random(0, 11);
						SetImage(v, x);
					}
				}
				if (cntTimer>15000) {
					// fine tempo slot
					timer.cancel();
					dati.stato = STATO_WIN ;
					// calcola punteggio
					CalcolaVincita();
					// resetta comandi bloccato
					ResetCmdBlocca();
					// salva stato
					SalvaDati();
					// aggiorna gui
					ImpostaGUI();
				} 
				break;
			}
		}	
	}	

	/**
	 * Maps a 0-based value from 0 to 11 onto drawables frame0 to frame11; any other value returns
	 * 0.
	 */
	int FruttoToFrame(int c) {
		// c 0 based
		int p = 0;
		switch (c+1) { // 1 based
			case 1:
				p = R.drawable.frame0;
				break;
			case 2:
				p = R.drawable.frame1;
				break;
			case 3:
				p = R.drawable.frame2;
				break;
			case 4:
				p = R.drawable.frame3;
				break;
			case 5:
				p = R.drawable.frame4;
				break;
			case 6:
				p = R.drawable.frame5;
				break;
			case 7:
				p = R.drawable.frame6;
				break;
			case 8:
				p = R.drawable.frame7;
				break;
			case 9:
				p = R.drawable.frame8;
				break;
			case 10:
				p = R.drawable.frame9;
				break;
			case 11:
				p = R.drawable.frame10;
				break;
			case 12:
				p = R.drawable.frame11;
				break;
		}
		
		return p;
	}

	/**
	 * Orders integers from largest to smallest: compare(5, 3) returns -1, so 5 comes first.
	 */
	@Override
	public int compare(Integer pa, Integer pb) {
		int r =0;
		int valueA =pa;
		int valueB =pb;
		if (valueA > valueB) {
			r = -1;
		} else if (valueA < valueB) {
			r = 1;
		} else if (valueA == valueB) {
			r = 0;
		}
		return r;
	}
	
}
