/*
 * Runs the avatar crop flow in two steps. startCrop sends the system crop intent for an image URI
 * at a square target size and returns the temporary file it asked the cropper to write.
 * getCroppedImagePath takes the activity result and that same file, recovers the bitmap, deletes
 * the temporary file and saves the image as a JPEG in the external avatar directory.
 */
package com.alnedex.hmreader.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

public class AvatarImageUtils {
    /**
     * The result comes back under request code 12. The caller must keep the returned File and pass
     * it to getCroppedImagePath, which deletes it.
     */
    public static File startCrop(Activity activity, Uri uri, int size) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        // 设置是否返回数据
        intent.putExtra("return-data", true);
        // 返回数据保存到指定uri
        File outputFile = createCropOutputFile(activity);
        Uri outputUri = Uri.fromFile(outputFile);
        intent.putExtra("output", outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 12);
        return outputFile;
    }

    /**
     * The bitmap is looked for first in the "data" extra, then at the result URI's path, then in
     * the temporary file. The method returns null when none of these decodes, when compress
     * reports failure, or on any exception while writing. The saved copy is named by the current
     * milliseconds and written at JPEG quality 50.
     */
    public static String getCroppedImagePath(Activity activity, Intent data, File outputFile) {
        Bitmap bmp = null;
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            bmp = bundle.getParcelable("data");
        }
        if (bmp == null) {
            Uri uri = data.getData();
            if (uri != null) {
                bmp = BitmapFactory.decodeFile(uri.getPath());
            }
        }
        if (bmp == null && outputFile != null && outputFile.exists()) {
            bmp = BitmapFactory.decodeFile(outputFile.getAbsolutePath());
        }
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
        if (bmp == null) {
            return null;
        }
        File dir = new File(activity.getExternalFilesDir(""), "avatar");
        File file = new File(activity.getExternalFilesDir("avatar"), System.currentTimeMillis() + ".jpg");
        try {
            boolean success;
            try (FileOutputStream fos = new FileOutputStream(file)) {
                success = bmp.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            }
            if (!success) {
                return null;
            }
            file = new File(dir.getAbsolutePath() + "/" + file.getName());
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    private static File createCropOutputFile(Activity activity) {
        // The millisecond timestamp gives each crop its own name unless two crops start within the
        // same millisecond.
        return new File(activity.getExternalFilesDir("avatar"), System.currentTimeMillis() + "small.tmp.jpg");
    }

}
