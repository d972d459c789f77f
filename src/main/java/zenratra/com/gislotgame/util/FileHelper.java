/*
 * Saves the game by Java serialization in the app's private file dati.dat and reads or writes
 * whole text files as UTF-8. salvaDati and getDati work as a pair: getDati returns whatever object
 * salvaDati last wrote and leaves the cast to the caller.
 */
package zenratra.com.gislotgame.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import zenratra.com.gislotgame.type.DatiApplicazione;

public class FileHelper {
	private static final String DATI = "dati.dat";

	public static void salvaDati(Context ctx, DatiApplicazione dati) throws Exception {
		// MODE_PRIVATE replaces earlier contents, so the file holds only the latest save.
		try (ObjectOutputStream out = new ObjectOutputStream(ctx.openFileOutput(DATI, Context.MODE_PRIVATE))) {
			out.writeObject(dati);
		}
	}

	// null se non ci sono dati salvati
	public static Object getDati(Context ctx) throws Exception {
		// Checked first so that a missing file yields null rather than an exception.
		if (!new File(ctx.getFilesDir(), DATI).exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(ctx.openFileInput(DATI))) {
			// A damaged file makes the stream header or readObject throw a java.io exception,
			// which reaches the caller.
			return in.readObject();
		}
	}

	public static String leggiBodyFile(String path) throws Exception {
		// FileNotFoundException se il file non esiste
		try (FileInputStream in = new FileInputStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	public static void salvaBodyFile(Context ctx, String path, String body) throws Exception {
		// Without append mode the stream truncates, so the body replaces any existing file.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
	}
}
