// Stand-in for the maker's debug library: static logging. Before startLogging, info messages are
// dropped and errors go to System.err; afterwards both are appended to the log file, one line each
// with the time and the context.
package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Trace {
    private static PrintWriter m_writer = null;

    private Trace() {
    }

    /** Starts appending every message to fileName (relative to the working directory). */
    public static synchronized void startLogging(String fileName, Object unused) {
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(fileName, true));
            if (m_writer != null) {
                m_writer.close();
            }
            m_writer = writer;
        } catch (IOException e) {
            System.err.println(line("ERROR", "Trace:startLogging", "cannot open log file " + fileName + ": " + e));
        }
    }

    public static synchronized void logInfo(String context, String message) {
        if (m_writer != null) {
            m_writer.println(line("INFO", context, message));
            m_writer.flush();
        }
    }

    public static synchronized void logError(String context, String message) {
        write(line("ERROR", context, message));
    }

    public static synchronized void logError(String context, String message, Throwable t) {
        write(line("ERROR", context, message + (t != null ? " - " + t : "")));
    }

    private static void write(String line) {
        if (m_writer != null) {
            m_writer.println(line);
            m_writer.flush();
        } else {
            System.err.println(line);
        }
    }

    private static String line(String level, String context, String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        return time + " " + level + " [" + context + "] " + message;
    }
}
