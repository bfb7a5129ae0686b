/*
 * CategoryNativeIncomeView calls onDismiss after its dislike dialog is submitted.
 */
package com.dalvavex.video.income.view.videolist;

public interface AdViewListener2 {
    void onDismiss();
}
