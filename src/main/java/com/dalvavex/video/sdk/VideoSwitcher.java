/*
 * Holds feature switches for logging, the player, sharing, debug mode, income and P2P, with
 * defaults given at the declarations; Init copies all seven from another instance and does nothing
 * on null.
 */
package com.dalvavex.video.sdk;

public class VideoSwitcher {
    public boolean UseFileLog = false;
    public boolean UseNbPlayer = true;
    public boolean UseLogCatLog = false;
    /**
     * A boxed Boolean unlike the others, so this public field can hold null and Init copies that
     * null too.
     */
    public Boolean UseShareLayout = false;
    public boolean Debugmodel = false;
    public boolean incomeEable = true;
    public boolean UseP2p = true;
    public void Init( VideoSwitcher in )
    {
        if(in == null)
            return;
        UseFileLog = in.UseFileLog;
        UseNbPlayer = in.UseNbPlayer;
        UseLogCatLog = in.UseLogCatLog;
        UseShareLayout = in.UseShareLayout;
        Debugmodel = in.Debugmodel;
        incomeEable = in.incomeEable;
        UseP2p = in.UseP2p;
    }
}
