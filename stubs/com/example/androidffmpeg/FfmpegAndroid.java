// Replacement for the outside com.example.androidffmpeg library, which ships an ffmpeg binary for
// Android: this one hands the work on to Debian's ffmpeg program.
package com.example.androidffmpeg;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfmpegAndroid {
	private static final File SYSTEM_FFMPEG = new File("/usr/bin/ffmpeg");
	private File executable;

	/** Puts the ffmpeg executable at <cache dir>/ffmpeg when it isn't there. */
	public void prepare(Context context) {
		executable = new File(context.getCacheDir(), "ffmpeg");
		if (!executable.exists()) {
			try {
				Files.copy(SYSTEM_FFMPEG.toPath(), executable.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			executable.setExecutable(true);
		}
	}

	/**
	 * Runs ffmpeg with these arguments and tells whether it succeeded. An interrupt of the calling
	 * thread, such as a cancelled AsyncTask's, stops the ffmpeg process.
	 */
	public boolean execute(String... arguments) {
		List<String> command = new ArrayList<>(Arrays.asList(executable.getPath(), "-nostdin"));
		command.addAll(Arrays.asList(arguments));
		Process process;
		try {
			process = new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			return false;
		}
		try {
			return process.waitFor() == 0;
		} catch (InterruptedException e) {
			process.destroyForcibly();
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
