/*
 * Builds a one-line input dialog from lib_dialog_input with a title, a hint, cancel and confirm
 * buttons, and an optional character counter. A text watcher calls updateState after every edit.
 * updateState keeps confirm enabled only while the trimmed text is non-empty, and shows the
 * counter only after setMaxCount has set a positive limit. Confirm passes the trimmed text to the
 * listener and closes the dialog only when the listener returns true or none was given.
 */
package com.iflytek.lab.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.lab.R;

/**
 * Dialog that asks for one line of text. Confirm hands the trimmed text to the listener; the
 * dialog closes when the listener accepts it.
 */
public class InputDialog extends Dialog {

    public interface OnInputListener {
        /**
         * @return true when the text is accepted and the dialog may close
         */
        boolean inputComplete(String inputString);
    }

    private final EditText inputEdit;
    private final TextView countText;
    private final TextView confirmButton;
    /**
     * Zero until setMaxCount is called; while it is zero or below, the counter stays hidden.
     */
    private int maxCount;

    public InputDialog(Context context, String title, String hint, final OnInputListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib_dialog_input);
        ((TextView) findViewById(R.id.lib_input_title)).setText(title);
        inputEdit = findViewById(R.id.lib_input_edit);
        inputEdit.setHint(hint);
        countText = findViewById(R.id.lib_input_count);
        confirmButton = findViewById(R.id.lib_input_confirm);
        findViewById(R.id.lib_input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString().trim();
                // Checks again for blank input at click time, so the listener is never handed an
                // empty string.
                if (text.isEmpty()) {
                    return;
                }
                // When the listener returns false, the dialog stays open and keeps the text, which
                // lets the listener reject the input.
                if (listener == null || listener.inputComplete(text)) {
                    dismiss();
                }
            }
        });
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateState();
            }
        });
        // Sets the starting state: with empty text, confirm starts disabled and the counter starts
        // hidden.
        updateState();
        if (getWindow() != null) {
            // Asks for the soft keyboard to be shown when the dialog window gets focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Limits the text to count characters and shows how many are used.
     */
    public void setMaxCount(int count) {
        maxCount = count;
        // Replaces any earlier filters, so only the newest limit applies.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        updateState();
    }

    private void updateState() {
        int length = inputEdit.getText().length();
        if (maxCount > 0) {
            // Counts raw characters, spaces included; for example, 12 characters typed against a
            // limit of 20 shows 12/20.
            countText.setText(length + "/" + maxCount);
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        // Uses the trimmed text, so spaces alone raise the counter but do not enable confirm.
        confirmButton.setEnabled(inputEdit.getText().toString().trim().length() > 0);
    }
}
