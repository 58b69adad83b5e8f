/*
 * Gets the presenter's results on the main thread; onError carries no detail.
 */
package com.alnedex.hmreader.app.biz.user.readpreferences.view;

import java.util.List;

/**
 * 阅读偏好请求的结果：读取时为所选书的 id，保存时为没能保存的书的 id
 */
public interface ReadPreferencesView {

    void onSuccess(List<Integer> books);

    void onError();
}
