/*
 * Mutable holder of six endpoint strings that QHVCSdkConfig's URL getters read; the constructor
 * and setters accept any value, including null, with no validation. A config keeps a reference to
 * the same object, so calling a setter after build changes what that config returns.
 */
package com.qihoo.livecloud.sdk;

public class QHVCServerAddress {
    private String schedule;
    private String stat;
    private String merge;
    private String mic;
    private String feedback;
    private String control;

    public QHVCServerAddress(String schedule, String stat, String merge, String mic, String feedback,
                             String control) {
        this.schedule = schedule;
        this.stat = stat;
        this.merge = merge;
        this.mic = mic;
        this.feedback = feedback;
        this.control = control;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getMerge() {
        return merge;
    }

    public void setMerge(String merge) {
        this.merge = merge;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }

    /**
     * Printed inside QHVCSdkConfig.toString, which QHVCSdk.init logs, under the label CloudConfig.
     */
    @Override
    public String toString() {
        return "CloudConfig{" +
                "schedule='" + schedule + '\'' +
                ", stat='" + stat + '\'' +
                ", merge='" + merge + '\'' +
                ", mic='" + mic + '\'' +
                ", feedback='" + feedback + '\'' +
                ", control='" + control + '\'' +
                '}';
    }
}
