// Stand-in for the vendor renderer's file camera (com.mm.Api.FileCamera): a local recording
// (.dav) to play. The stand-in recorder (PlayWindow.startRecordEx) writes no video, only a header
// line with the recording's start and end time; this class reads and writes that line, so the
// player can report the file's times.
package com.mm.Api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileCamera extends Camera
{
	private static final String HEADER = "DAV-STANDIN";

	private String mFilePath;

	public void setFilePath(String filePath)
	{
		mFilePath = filePath;
	}

	/**
	 * The recording's start and end, in seconds since 1970, or null when the file is missing or
	 * was not written by the stand-in recorder.
	 */
	public long[] readFileTimes()
	{
		if (mFilePath == null) {
			return null;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(mFilePath))) {
			String line = reader.readLine();
			String[] parts = line == null ? new String[0] : line.trim().split(" ");
			if (parts.length != 3 || !HEADER.equals(parts[0])) {
				return null;
			}
			long begin = Long.parseLong(parts[1]);
			long end = Long.parseLong(parts[2]);
			return end >= begin ? new long[] {begin, end} : null;
		} catch (IOException | NumberFormatException e) {
			return null;
		}
	}

	/** Writes (or rewrites) the header of a recording; false when the file can't be written. */
	public static boolean writeFileTimes(String path, long begin, long end)
	{
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write((HEADER + " " + begin + " " + end + "\n").getBytes("US-ASCII"));
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
