package zenratra.com.gislotgame.util;

import java.util.Random;

public class Enviroment {
	private static final Random rnd = new Random();

	// intero casuale da min a max compresi
	public static int Random(int min, int max) {
		return min + rnd.nextInt(max - min + 1);
	}
}
