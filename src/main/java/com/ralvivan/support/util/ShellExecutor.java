/*
 * Runs one command line through sh -c for callers that want its output; the exit code and any
 * failure go to DebugLog, and the class keeps no state.
 */
package com.ralvivan.support.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 在 sh 中执行一条命令行（可含管道），等它结束后返回其标准输出的各行；标准错误照原样输出。
 * 命令无法启动或等待被中断时只记日志，返回已读到的行（可能为空）。
 */
public final class ShellExecutor {
    private static final String LOG_TAG = "ShellExecutor";

    private ShellExecutor() {
    }

    public static List<String> execute(String command) {
        List<String> lines = new ArrayList<String>();
        try {
            Process process = new ProcessBuilder("sh", "-c", command)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Closing stdin at once hands the command end of input, so one that reads stdin
            // finishes instead of waiting.
            process.getOutputStream().close();
            // Stdout is read to its end before waitFor, so output filling the pipe cannot stall
            // the command; decoding uses the platform charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                reader.close();
            }
            DebugLog.info(LOG_TAG, command, " exit:", process.waitFor());
        } catch (IOException e) {
            DebugLog.error(LOG_TAG, command, " ", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            DebugLog.error(LOG_TAG, command, " ", e);
        }
        return lines;
    }
}
