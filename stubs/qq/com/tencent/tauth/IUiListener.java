// Stand-in for the Tencent QQ Connect SDK (open_sdk, com.tencent.tauth): only the members this project calls.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
