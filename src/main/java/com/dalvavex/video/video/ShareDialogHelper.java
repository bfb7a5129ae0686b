/*
 * Builds share panels and shows them in bottom-anchored dialogs, keeping at most one tracked
 * dialog. Showing a new dialog first dismisses the previous one, held in a static weak reference,
 * and every panel's close button calls dismissShareDialog. A share click on the panel dismisses
 * the dialog, runs the caller's runnable, then calls ShareCallback.onStart. Each shown dialog
 * reports a shareshow event.
 */
package com.dalvavex.video.video;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.thirdpart.widget.SharePanel;
import com.zensato.ui.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareDialogHelper {

    /**
     * A weak reference so the helper doesn't keep a dialog or its context alive; it may read null
     * once the dialog is collected.
     */
    private static WeakReference<CustomDialog> currentDialog;

    public static void shareVideo(Context context, VideoResInfo resInfo, Runnable shareRunnable,
                                  String extValue, String fromPrefix, String config,
                                  ShareHelper.ShareType defProfile) {
        // Shorthand without a dismiss listener, animation bitmap or callback.
        showShareDialog(context, resInfo, shareRunnable, extValue, fromPrefix, config, defProfile, null, null, null);
    }

    public static void showShareDialog(Context context, VideoResInfo resInfo, final Runnable shareRunnable,
                                       String extValue, String fromPrefix, String config,
                                       ShareHelper.ShareType defProfile,
                                       DialogInterface.OnDismissListener dismissListener,
                                       Bitmap animBmp, final ShareCallback callback) {
        // Nothing is shown for a null video, and the previous dialog stays open.
        if (resInfo == null) {
            return;
        }

        // Closing the old dialog before creating the new one keeps only one share dialog on screen
        // and tracked.
        dismissShareDialog();

        final SharePanel panel = SharePanel.createWithBitmap(context, resInfo, extValue, defProfile,
                fromPrefix, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        }, animBmp, callback);
        final CustomDialog dialog = new CustomDialog(
                context, panel.getView(), Gravity.BOTTOM);

        // Recorded before show so the panel's close button can reach this dialog.
        currentDialog = new WeakReference<>(dialog);

        // Order matters: the dialog closes before shareRunnable runs, and onStart follows it. A
        // null runnable or callback is skipped.
        panel.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (shareRunnable != null) {
                    shareRunnable.run();
                }
                if (callback != null) {
                    callback.onStart();
                }
            }
        });

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        // Touching outside closes the dialog, which also runs dismissListener when one was given.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_share",
                "shareshow", extValue, fromPrefix);
    }

    /**
     * Builds a panel without showing it, and hasAds selects the alternate factory. The close
     * listener calls dismissShareDialog, which closes whichever dialog is tracked at that moment,
     * not necessarily one holding this panel.
     */
    public static SharePanel createShareView(Context context, VideoResInfo resInfo, String extValue,
                                             ShareHelper.ShareType defProfile, String fromPrefix,
                                             List<View.OnClickListener> customListeners,
                                             boolean hasAds) {
        SharePanel panel;
        if (hasAds) {
            panel = SharePanel.createDefaultAlt(context, resInfo, extValue, defProfile,
                    fromPrefix, customListeners, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissShareDialog();
                        }
                    });
        } else {
            panel = SharePanel.createDefault(context, resInfo, extValue, defProfile, fromPrefix,
                    customListeners, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissShareDialog();
                        }
                    });
        }

        return panel;
    }

    /**
     * Panel from createMore; its close button dismisses the tracked dialog.
     */
    public static SharePanel createShareViewDefault(Context context, VideoResInfo resInfo, String extValue,
                                             ShareHelper.ShareType defProfile, String fromPrefix,
                                             List<View.OnClickListener> customListeners) {

        SharePanel panel = SharePanel.createMore(context, resInfo, extValue, defProfile,
                fromPrefix, customListeners, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissShareDialog();
                    }
                });

        return panel;
    }

    /**
     * Panel from createShareAndMore, closing the tracked dialog like the others.
     */
    public static SharePanel createShareViewAlt(Context context, VideoResInfo resInfo, String extValue,
                                                ShareHelper.ShareType defProfile, String fromPrefix,
                                                List<View.OnClickListener> customListeners) {

        SharePanel panel = SharePanel.createShareAndMore(context, resInfo, extValue, defProfile,
                fromPrefix, customListeners, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissShareDialog();
                    }
                });

        return panel;
    }


    /**
     * hasAds picks createPartialMore; otherwise createFullMore is used.
     */
    public static SharePanel createShareViewAltFlagged(Context context, VideoResInfo resInfo, String extValue,
                                                       ShareHelper.ShareType defProfile, String fromPrefix,
                                                       List<View.OnClickListener> customListeners,
                                                       boolean hasAds) {
        SharePanel panel;

        if (hasAds) {
            panel = SharePanel.createPartialMore(context, resInfo, extValue, defProfile,
                    fromPrefix, customListeners, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissShareDialog();
                        }
                    });
        } else {
            panel = SharePanel.createFullMore(context, resInfo, extValue, defProfile,
                    fromPrefix, customListeners, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissShareDialog();
                        }
                    });
        }

        return panel;
    }

    /**
     * Shows a panel built by one of the create methods. panel must be non-null because its view is
     * read at once. Works like showShareDialog but returns the dialog to the caller.
     */
    public static CustomDialog showDialog(Context context, final Runnable shareRunnable,
                                          String extValue, DialogInterface.OnDismissListener dismissListener,
                                          String fromPrefix, SharePanel panel, final ShareCallback callback) {

        dismissShareDialog();

        final CustomDialog dialog = new CustomDialog(
                context, panel.getView(), Gravity.BOTTOM);
        currentDialog = new WeakReference<>(dialog);

        panel.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (shareRunnable != null) {
                    shareRunnable.run();
                }

                if (callback != null) {
                    callback.onStart();
                }
            }
        });

        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_share",
                "shareshow", extValue, fromPrefix);

        return dialog;
    }

    /**
     * Does nothing if no dialog was tracked or it has been collected. A dismiss that throws is
     * printed and ignored.
     */
    public static void dismissShareDialog() {
        if (currentDialog != null) {
            CustomDialog dialog = currentDialog.get();
            if (dialog != null) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
