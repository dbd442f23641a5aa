/*
 * Captures this app's logcat output into files and packs log files into a zip.
 * extractLogToFileAndWeb dumps the current log buffer once, keeps the lines that contain the
 * process ID, writes them to a dated file and then clears the buffer. logcatToLocalFile starts a
 * background logcat that keeps writing one process's log to a new timestamped file, after pruning
 * .log files older than seven days. createZipFile packs the .log files in the cache directory into
 * logs.zip in the files directory.
 */
package com.syvitor.logging;

import android.content.Context;
import android.widget.Toast;

import com.syvitor.common.SyviTorApplication;
import com.syvitor.documentformat.ZipFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class LogHelper {

    public File extractLogToFileAndWeb(Context context) {
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ITALY);
        // The name carries only the date followed directly by appLog.log, so a second call on the
        // same day replaces that day's file.
        String fileName = simpleDateFormat.format(date) + "appLog.log";

        File logDir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, in which case the
        // internal files directory is used.
        if (logDir == null) {
            logDir = context.getFilesDir();
        }
        File outputFile = new File(logDir, fileName);
        // The old file is deleted so this dump replaces it rather than leaving stale content.
        if (outputFile.exists()) {
            outputFile.delete();
        }
        // get current pid only
        int pid = android.os.Process.myPid();
        try {
            // -d dumps the buffer and exits, which lets the read loop reach end of stream.
            // threadtime puts the PID on every line.
            String command = String.format("logcat -d -v threadtime *:*");
            Process process = Runtime.getRuntime().exec(command);
            // read log command content
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));


            StringBuilder log = new StringBuilder();
            // read all log from command
            try {
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // use only run pid log
                    if (line != null && line.contains(String.valueOf(pid))) {
                        log.append(line);
                        log.append("\n");
                    }
                }
            } finally {
                // The reader is closed and the process destroyed even if reading throws.
                bufferedReader.close();
                process.destroy();
            }

            // save to file in app-specific storage
            try (FileWriter writer = new FileWriter(outputFile)) {
                writer.write(log.toString());
            }
        } catch (IOException e) {
            // A failure is shown as a short toast, and the method still returns the file, which
            // may then be missing or empty.
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
        // clear log command history
        try {
            // Clearing runs whether or not the dump succeeded, so the next dump starts from an
            // empty buffer.
            Runtime.getRuntime().exec("logcat -c");
        } catch (IOException e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
        }
        return outputFile;
    }

    /**
     * The work runs on the caller's executor. The filter uses the lastPid the caller passes, which
     * need not be the current process.
     */
    public static void logcatToLocalFile(final File fileDir, ExecutorService executorService, final int lastPid) {

        executorService.execute(() -> {
            try {

                File outputLogFile = getLogFile(fileDir);

                // get current pid only
                int pid = lastPid;
                // Without -d, logcat keeps running and writes to the file given by -f; the started
                // process is not kept. If getLogFile returned null, getAbsolutePath throws and the
                // catch below logs the failure.
                String command = String.format("logcat --pid=%s -v zone -f %s", pid, outputLogFile.getAbsolutePath());
                Runtime.getRuntime().exec(command);
                // Logs a fixed identification line, which the logcat just started can record into
                // the new file.
                Timber.tag("LOGFILE")
                        .i(String.format("%s %s %s %s", "com.syvitor", "release", "8.12.0", 550));
            } catch (Exception e) {
                Timber.tag("LOGFILE").e("cannot send logcat to file");
            }

        });
    }

    private static File getLogFile(File fileDir) {
        // The timestamp resolves to the second, so two calls within one second produce the same
        // name.
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MMM-dd-HHmmss", Locale.getDefault());
        String fileName = date.format(new Date());

        // create directory if not exists
        if (!fileDir.exists()) {
            if (!fileDir.mkdirs()) {
                Timber.tag("LOGFILE").e("cannot create directory" + fileDir.getAbsolutePath());
                // A null return makes logcatToLocalFile fail and log an error instead of starting
                // logcat.
                return null;
            }
        }

        try {

            String[] files = fileDir.list();
            if (files != null) {

                for (String file : files) {
                    if (file.endsWith(".log")) {
                        File oldLogFile = new File(fileDir, file);
                        // earlier than a week
                        if (oldLogFile.isFile() && oldLogFile.lastModified() < System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)) {
                            oldLogFile.delete();
                        }
                    }
                }
            }

            File outputFile = new File(fileDir, fileName + ".log");
            // createNewFile returns false without throwing when the file already exists, and the
            // file is returned either way.
            outputFile.createNewFile();
            return outputFile;
        } catch (Exception e) {
            Timber.tag("LOGFILE").e(e.getLocalizedMessage());
        }
        return null;
    }

    public static void createZipFile(Context context) {
        try {
            // Only .log files directly inside the cache directory are collected.
            File logFileDir = context.getCacheDir();
            String[] files = logFileDir.list();
            List<File> logFileList = new ArrayList<>();
            if (files != null) {
                for (String file : files) {
                    if (file.endsWith(".log")) {
                        logFileList.add(new File(logFileDir, file));
                    }
                }
            }
            ZipFile zipFile = new ZipFile();
            // Always writes to logs.zip in the application's files directory, using the same path
            // on every call.
            zipFile.open(SyviTorApplication.getInstance().getFilesDir() + "/" + "logs" + ".zip");
            try {
                for (File logFile : logFileList) {
                    zipFile.addFile(logFile.getAbsolutePath(), logFile.getName());
                }
            } finally {
                // The archive is closed even if adding a file throws. Any exception is only
                // printed.
                zipFile.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
