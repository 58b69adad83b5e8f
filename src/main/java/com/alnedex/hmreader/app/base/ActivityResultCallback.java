package com.alnedex.hmreader.app.base;

import android.content.Intent;

/**
 * Receives the result of a screen started through {@link JumpHost#jumpForTask}.
 */
public interface ActivityResultCallback {

    void onActivityResult(int resultCode, Intent data);
}
