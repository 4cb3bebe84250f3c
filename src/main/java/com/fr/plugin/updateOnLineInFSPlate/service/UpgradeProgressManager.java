/*
 * Holds the state of an upgrade run in one shared instance: the step, the progress, the current
 * operation, a detail text and a status flag. One request writes it while another reads it. The
 * fields are volatile, so each write shows up in the other thread. Nothing groups them, though, so
 * a reader can see fields from different moments.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

/**
 * 升级到9.0的进度: upgrade 写入, upgrade_progress 从另一个请求读取
 */
public class UpgradeProgressManager {

    private static final UpgradeProgressManager INSTANCE = new UpgradeProgressManager();

    private volatile int step;
    private volatile int progress;
    private volatile String operation;
    private volatile String detail;
    private volatile boolean status;

    private UpgradeProgressManager() {
        init();
    }

    public static UpgradeProgressManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the starting values the constructor also uses. INSTANCE lives as long as the class, so
     * calling this between runs keeps a reader from seeing the last run's step, texts or status.
     */
    public void init() {
        step = 0;
        progress = 0;
        operation = "";
        detail = "";
        status = true;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
