/*
 * Builds rolling file appenders for monitor output from its pattern, file name and keep count and
 * registers them on the Logger singleton. start adds one that writes to the configured file with
 * the listener from setLayout attached, while startWithKeyMethod writes into a keyMethod
 * subdirectory, passes events through the given LogHandler first, and clears that directory of
 * unrelated files beforehand.
 */
package com.bytedance.frameworks.core.logstore.monitor;

import com.bytedance.frameworks.core.logstore.LogStoreListener;
import com.bytedance.frameworks.core.logstore.RollingFileAppender;
import com.bytedance.frameworks.core.logstore.internal.PatternLayout;
import com.bytedance.frameworks.core.logstore.internal.entity.Logger;
import com.bytedance.frameworks.core.logstore.internal.chain.LogHandler;

import java.io.File;
import java.io.IOException;

/**
 * Configures file appenders on the shared Logger instance; nothing is registered until start or
 * startWithKeyMethod is called, and calling either twice adds a second appender.
 */
public class MonitorLogger {
    /**
     * Attached only to the appender that start creates; it stays null unless setLayout was called
     * first.
     */
    private LogStoreListener layout;
    private String pattern = "%m%n";
    private String fileName = "monitor-logstore.log";
    /**
     * Read when an appender is built and passed as an int, so changing it after start leaves
     * existing appenders unchanged.
     */
    private int keepCount = 5;
    private boolean rollEnabled = true;
    public void setLayout(LogStoreListener layout) {
        this.layout = layout;
    }

    public void start(){
       startLogging();
    }


    private void startLogging() {
        Logger logger = Logger.getInstance();
        PatternLayout formatter = new PatternLayout(getPattern());
        try {
            // The minute-resolution date pattern is passed to RollingFileAppender along with the
            // file name.
            RollingFileAppender appender = new RollingFileAppender(formatter, getFileName(), "yyyy-MM-dd-HH-mm");
            appender.setListener(layout);
            appender.setKeepCount(getKeepCount());
            logger.addAppender(appender);
        } catch (IOException e) {
        }
    }
    public void startWithKeyMethod(LogHandler handler) {
        Logger logger = Logger.getInstance();
        PatternLayout formatter = new PatternLayout(getPattern());
        try {
            File logFile = new File(getFileName());
            // For the default name "monitor-logstore.log", which has no parent, this yields
            // "keyMethod/keyMethod_monitor-logstore.log" relative to the working directory.
            File keyLogFile = new File(new File(logFile.getParentFile(), "keyMethod"), "keyMethod_" + logFile.getName());
            if (!keyLogFile.getParentFile().exists()) {
                keyLogFile.getParentFile().mkdirs();
            }
            // Runs before the appender exists, so the new key log file cannot be deleted here.
            deleteOtherFiles(keyLogFile.getParentFile(), logFile.getName());
            RollingFileAppender appender = new RollingFileAppender(formatter, keyLogFile.getAbsolutePath(), "yyyy-MM-dd-HH-mm");
            appender.setKeepCount(getKeepCount());
            // The handler becomes this appender's only filter, deciding which events reach the key
            // log.
            appender.addFilter(handler);
            logger.addAppender(appender);
        } catch (IOException e) {
        }
    }
    /**
     * Deletes every entry of dir whose name does not contain targetName; since
     * "keyMethod_monitor-logstore.log" contains "monitor-logstore.log", files for the current log
     * name are kept. Any exception ends the pass and is ignored.
     */
    private void deleteOtherFiles(File dir,String targetName){
        try {
            if (dir != null && dir.exists()&&dir.isDirectory()&&dir.listFiles()!=null) {
                for (File file : dir.listFiles()) {
                    if(!file.getName().contains(targetName)){
                        file.delete();
                    }
                }
            }
        }catch (Exception e){

        }
    }
    public String getPattern() {
        return pattern;
    }

    public String getFileName() {
        return fileName;
    }


    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getKeepCount() {
        return keepCount;
    }

    public void setKeepCount(int keepCount) {
        this.keepCount = keepCount;
    }

}
