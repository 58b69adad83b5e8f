/*
 * Routes a phone-binding request: a logged-out user is sent to login, and a logged-in user goes
 * straight to the direct binding flow with a tips string. In the logged-out case only login is
 * started; binding is not chained after it here.
 */
package com.alnedex.hmreader.app.biz.user;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.ActivityResultCallback;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.biz.UserManager;

public class PhoneBindHelper {

    public static void bindPhone(HMBaseActivity activity, ActivityResultCallback activityResultCallback) {
        // When the activity is null, nothing runs and the callback is never invoked.
        if (null != activity) {
            if (!UserManager.getUserModule().isLogin()) {
                // The same callback receives the login result, not a binding result.
                UserManager.getUserModule().login(activity, activity.getLogBundle(), activityResultCallback, false);
            } else {
                String tips = activity.getString(R.string.bind_account_phone);
                UserManager.getUserModule().bindPhoneNoDirect(activity, tips, null, activityResultCallback);
            }
        }
    }
}
