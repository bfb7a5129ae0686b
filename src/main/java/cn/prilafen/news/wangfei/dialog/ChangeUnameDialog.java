/*
 * Dialog fragment for entering a nickname: the confirm button stores the trimmed text, calls the
 * listener, which reads it back through getKeystr, then closes; cancel only closes.
 */
package cn.prilafen.news.wangfei.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.prilafen.news.R;

/**
 * Asks for a new nickname; "确定" keeps the typed text (getKeystr), tells the listener and closes.
 */
public class ChangeUnameDialog extends DialogFragment {
    /**
     * Starts empty and keeps its last value when the dialog is cancelled; blank input stores "".
     */
    private String keystr = "";
    private onMakeSureClickListener listener;

    public interface onMakeSureClickListener {
        void onSureClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_change_uname, container, false);
        final EditText et_uname = (EditText) view.findViewById(R.id.et_uname);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the listener runs, because the listener gets no argument and must
                // read the value through getKeystr.
                keystr = et_uname.getText().toString().trim();
                // With no listener set, the text is still stored and the dialog still closes.
                if (listener != null) {
                    listener.onSureClick();
                }
                dismiss();
            }
        });
        return view;
    }

    public String getKeystr() {
        return keystr;
    }

    public void setDialogClickListener(onMakeSureClickListener listener) {
        this.listener = listener;
    }
}
