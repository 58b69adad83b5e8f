package com.alnedex.hmreader.app.base;

import android.content.Intent;

/**
 * Starts a screen for a result and hands the result to the given callback.
 */
public interface JumpHost {

    void jumpForTask(int requestCode, Intent intent, ActivityResultCallback callback);
}
