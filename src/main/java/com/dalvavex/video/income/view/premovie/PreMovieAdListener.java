/*
 * Adds replay and close callbacks to the skip and finish events.
 */
package com.dalvavex.video.income.view.premovie;

import com.dalvavex.video.income.view.listener.IncomeViewListener;

public interface PreMovieAdListener extends IncomeViewListener {

    void onReplay();

    void onClose();
}
