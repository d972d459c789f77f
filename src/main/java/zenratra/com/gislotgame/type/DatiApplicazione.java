package zenratra.com.gislotgame.type;

import java.io.Serializable;

// partita salvata
public class DatiApplicazione implements Serializable {
	private static final long serialVersionUID = 1L;

	public int stato;
	public int puntata;
	public int punteggio;
	public int[] frutto = new int[5];
	public boolean[] bloccato = new boolean[5];
	public String[] lblVincita = new String[5];
	public String Messaggio = "";
}
