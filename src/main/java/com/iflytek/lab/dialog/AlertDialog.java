/*
 * Builds a message dialog from the lib_dialog_alert layout, with chainable setters for the title,
 * the message and the left, right and centre buttons. Setters that take a resource id look up the
 * string through the dialog's context and pass it on to the String form. Every button goes through
 * setButton, which shows the button and wires a click that runs the optional listener and then
 * dismisses, so a listener never has to close the dialog itself.
 */
package com.iflytek.lab.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iflytek.lab.R;

/**
 * Message dialog of the lab library: an optional title, a message and up to three buttons. Each
 * button runs its listener, then closes the dialog.
 */
public class AlertDialog extends Dialog {

    public interface OnClickListener {
        void onClick(View view);
    }

    private final TextView titleView;
    private final TextView messageView;

    public AlertDialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content is set; the layout supplies its own title view instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_dialog_alert);
        titleView = findViewById(R.id.lib_alert_title);
        messageView = findViewById(R.id.lib_alert_message);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Each set makes the title view visible, so a title set after setMessageNoTitle hid it
        // appears again.
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    /** As setTitle(CharSequence), for chaining. */
    public AlertDialog setTitle(String title) {
        // The cast selects the CharSequence override rather than this method, so the call does not
        // recurse.
        setTitle((CharSequence) title);
        return this;
    }

    public AlertDialog setDialogitle(int titleId) {
        setTitle(titleId);
        return this;
    }

    public AlertDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    public AlertDialog setMessage(int messageId) {
        return setMessage(getContext().getString(messageId));
    }

    public AlertDialog setMessageNoTitle(String message) {
        titleView.setVisibility(View.GONE);
        return setMessage(message);
    }

    public AlertDialog setLeftButton(String text) {
        return setLeftButton(text, null);
    }

    public AlertDialog setLeftButton(int textId) {
        return setLeftButton(getContext().getString(textId), null);
    }

    public AlertDialog setLeftButton(int textId, OnClickListener listener) {
        return setLeftButton(getContext().getString(textId), listener);
    }

    public AlertDialog setLeftButton(String text, OnClickListener listener) {
        return setButton(R.id.lib_alert_left, text, listener);
    }

    public AlertDialog setRightButton(int textId, OnClickListener listener) {
        return setRightButton(getContext().getString(textId), listener);
    }

    public AlertDialog setRightButton(String text, OnClickListener listener) {
        return setButton(R.id.lib_alert_right, text, listener);
    }

    public AlertDialog setCenterButton(int textId) {
        return setCenterButton(textId, null);
    }

    public AlertDialog setCenterButton(int textId, OnClickListener listener) {
        return setButton(R.id.lib_alert_center, getContext().getString(textId), listener);
    }

    /**
     * Each call makes the button visible and replaces any earlier click handler on that button.
     */
    private AlertDialog setButton(int id, String text, final OnClickListener listener) {
        TextView button = findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs after the listener even when there is no listener, so every button closes
                // the dialog.
                dismiss();
            }
        });
        return this;
    }
}
