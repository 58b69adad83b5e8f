package com.iflytek.crashcollect.crashupload;

import com.iflytek.crashcollect.collectcontrol.CrashInfo;
import com.iflytek.crashcollect.mimosa.MimosaEntity;

import java.util.List;

/**
 * Stand-in for the crash SDK's upload hook (SDK not available): records to upload are handed to it.
 */
public interface CrashUpLoadRequest {

    void uploadCrash(CrashInfo crashInfo);

    void uploadMimosa(List<MimosaEntity> mimosaEntityList);
}
