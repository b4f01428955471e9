/*
 * Makes sure a file, or a chain of directories, exists with read, write and execute permission for
 * all users. When a java.io.File call reports failure, it falls back to shell commands run through
 * ShellExecutor. ensureFile first builds the parent chain through ensureDirectory, then creates
 * the file. ensureDirectory walks upward from the target, collecting each missing or non-directory
 * ancestor until it meets an existing directory or the root. It then passes them to
 * ensureSingleDirectory from the outermost down, so every parent exists before its child is made.
 * The public entry points pass false for overriding, so an existing path of the wrong kind raises
 * IllegalStateException instead of being removed.
 */
package com.ralvivan;

import com.ralvivan.support.util.ShellExecutor;
import com.ralvivan.support.util.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FileEnsurer {
	private static final String LOG_TAG = "Data2";
	/**
	 * Stop point for the upward parent walk; any target equal to it is rejected with
	 * IllegalArgumentException.
	 */
	private final static File ROOT = new File("/");

	public static void ensureFile(File dstPath) throws IOException {
		ensureFile(dstPath, false);
	}

	private static void ensureFile(File dstPath, boolean overrideWhenExsits)
			throws IOException {
		// Parents are built first; a bare relative name has no parent, so null reaches
		// ensureDirectory, which rejects it with IllegalArgumentException.
		ensureDirectory(dstPath.getParentFile(), overrideWhenExsits);
		if (!dstPath.exists()) {
			// If createNewFile returns false but the path is now a regular file, the file appeared
			// anyway, so the Java permission branch handles it; only when neither holds does it
			// fall back to touch and chmod.
			if (!dstPath.createNewFile() && !dstPath.isFile()) {
				ShellExecutor.execute(" touch " + dstPath.getAbsolutePath());
				ShellExecutor.execute(" chmod 777 " + dstPath.getAbsolutePath());
			} else {
				// Each setter widens the bit for all users (ownerOnly false); the short-circuit
				// stops at the first failure, and one chmod 777 covers all three bits.
				if (!dstPath.setExecutable(true, false)
						|| !dstPath.setReadable(true, false)
						|| !dstPath.setWritable(true, false)) {
					ShellExecutor.execute(" chmod 777 " + dstPath.getAbsolutePath());
				}
			}
		} else if (!dstPath.isFile()) {
			if (!overrideWhenExsits) {
				throw new IllegalStateException();
			}

			{

				// The existing non-file entry is removed recursively before being recreated as a
				// regular file.
				ShellExecutor.execute(" rm -rf " + dstPath.getAbsolutePath());

			}
			if (dstPath.createNewFile() || dstPath.isFile()) {
				if (!dstPath.setExecutable(true, false)
						|| !dstPath.setReadable(true, false)
						|| !dstPath.setWritable(true, false)) {
					ShellExecutor.execute(" chmod 777 " + dstPath.getAbsolutePath());
				}
			} else {
				ShellExecutor.execute(" touch " + dstPath.getAbsolutePath());
				ShellExecutor.execute(" chmod 777 " + dstPath.getAbsolutePath());
			}
		} else if (!dstPath.canRead() || !dstPath.canWrite()
				|| !dstPath.canExecute()) {
			// An existing regular file gets chmod only when the current process lacks one of the
			// three permissions on it.
			ShellExecutor.execute(" chmod 777 " + dstPath.getAbsolutePath());
		}
	}

	public static void ensureDirectory(File dstPath) {
		ensureDirectory(dstPath, false);
	}

	private static void ensureDirectory(File dstPath, boolean overrideWhenExsits) {

		if (dstPath == null) {
			throw new IllegalArgumentException();
		}
		// Made absolute so a relative input has a parent chain that reaches ROOT and can compare
		// equal to it.
		dstPath = dstPath.getAbsoluteFile();
		if (dstPath.equals(ROOT)) {
			throw new IllegalArgumentException();
		}
		DebugLog.trace(LOG_TAG, "confirmDirectory:" + dstPath.getAbsolutePath());

		ArrayList<File> fileList = new ArrayList<File>();
		fileList.add(0, dstPath);
		File curFile = dstPath.getParentFile();
		// Example: for /a/b/c where only /a exists, /a/b is inserted in front and the walk stops
		// at /a, giving [/a/b, /a/b/c], created in that order; an ancestor that exists as a file
		// is also collected and later fails in ensureSingleDirectory.
		while ((!curFile.equals(ROOT))
				&& (!curFile.exists() || !curFile.isDirectory())) {
			fileList.add(0, curFile);
			DebugLog.trace(LOG_TAG, "add path:" + curFile.getAbsolutePath());
			curFile = curFile.getParentFile();
		}

		while (!fileList.isEmpty()) {
			ensureSingleDirectory(fileList.remove(0), overrideWhenExsits);
		}
	}

	/**
	 * Like ensureDirectory, except the walk stops at upDir rather than at the first existing
	 * directory, so every level between upDir and dstPath goes through ensureSingleDirectory; the
	 * containment test is a substring match on absolute paths.
	 */
	private static void ensureDirectoryUnder(File upDir, File dstPath,
			boolean overrideWhenExsits) throws IOException {

		if (upDir == null) {
			throw new IllegalArgumentException();
		}
		if (dstPath == null) {
			throw new IllegalArgumentException();
		}
		if (upDir.equals(ROOT)) {
			throw new IllegalArgumentException();
		}
		if (dstPath.equals(ROOT)) {
			throw new IllegalArgumentException();
		}
		if (upDir.equals(dstPath)) {
			throw new IllegalArgumentException();
		}
		if (!dstPath.getAbsolutePath().contains(upDir.getAbsolutePath())) {
			throw new IllegalArgumentException();
		}

		ArrayList<File> fileList = new ArrayList<File>();
		fileList.add(0, dstPath);
		File curFile = dstPath.getParentFile();
		while (!curFile.equals(upDir)) {
			fileList.add(0, curFile);
			curFile = curFile.getParentFile();
		}

		while (!fileList.isEmpty()) {
			ensureSingleDirectory(fileList.remove(0), overrideWhenExsits);
		}
	}

	/**
	 * Handles one directory whose parent must already be an existing directory: creates it, or
	 * replaces a non-directory when overriding, then widens its permissions.
	 */
	private static void ensureSingleDirectory(File dstPath,
			boolean overrideWhenExsits) {

		if (dstPath == null) {
			throw new IllegalArgumentException();
		}
		if (dstPath.equals(ROOT)) {
			throw new IllegalArgumentException();
		}

		File parent = dstPath.getParentFile();
		if (!parent.exists()) {
			throw new IllegalStateException();
		}
		if (!parent.isDirectory()) {
			throw new IllegalStateException();
		}

		if (!dstPath.exists()) {

			if (!dstPath.mkdir()) {
				ShellExecutor.execute(" mkdir " + dstPath.getAbsolutePath());
				ShellExecutor.execute(" chmod 777 " + dstPath.getAbsolutePath());
			}
		} else if (!dstPath.isDirectory()) {

			if (overrideWhenExsits) {

				// A non-directory in the way is deleted, with rm -f as fallback; if it still
				// exists, the method gives up.
				if (!dstPath.delete()) {
					ShellExecutor.execute(" rm -f " + dstPath.getAbsolutePath());
					if (dstPath.exists()) {
						throw new IllegalStateException();
					}
				}
				if (!dstPath.mkdir()) {
					ShellExecutor.execute(" mkdir " + dstPath.getAbsolutePath());
					ShellExecutor.execute(" chmod 777 " + dstPath.getAbsolutePath());
				}
			} else {
				throw new IllegalStateException();
			}
		}

		// These final checks cover the shell fallbacks, whose outcome is never reported back to
		// this code.
		if (!dstPath.exists()) {
			throw new IllegalStateException();
		}
		if (!dstPath.isDirectory()) {
			throw new IllegalStateException();
		}
		// For each permission, IllegalStateException is raised only when both the Java setter and
		// the busybox chmod leave the bit unset.
		if (!dstPath.canRead()) {
			if (!dstPath.setReadable(true, false)) {

				ShellExecutor.execute("busybox chmod 777 " + dstPath.getAbsolutePath());

				if (!dstPath.canRead()) {
					throw new IllegalStateException();
				}
			}
		}
		if (!dstPath.canWrite()) {
			if (!dstPath.setWritable(true, false)) {
				ShellExecutor.execute("busybox chmod 777 " + dstPath.getAbsolutePath());
				if (!dstPath.canWrite()) {
					throw new IllegalStateException();
				}
			}
		}
		if (!dstPath.canExecute()) {
			if (!dstPath.setExecutable(true, false)) {
				ShellExecutor.execute("busybox chmod 777 " + dstPath.getAbsolutePath());
				if (!dstPath.canExecute()) {
					throw new IllegalStateException();
				}
			}
		}
	}
}
