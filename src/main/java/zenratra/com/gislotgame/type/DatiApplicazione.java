/*
 * Holds one saved game as a Serializable record: the game state, wager and score, plus each of the
 * five cells' symbol, lock and win label, and the message.
 */
package zenratra.com.gislotgame.type;

import java.io.Serializable;

// partita salvata
public class DatiApplicazione implements Serializable {
	private static final long serialVersionUID = 1L;

	public int stato;
	// a new game: wager 1, score 100
	public int puntata = 1;
	public int punteggio = 100;
	public int[] frutto = new int[5];
	public boolean[] bloccato = new boolean[5];
	public String[] lblVincita = new String[5];
	public String Messaggio = "";
}
