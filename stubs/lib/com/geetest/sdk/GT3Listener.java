// Stand-in for Geetest's GT3Listener (com.geetest.sensebot; the served 4.3.4.6 has another API than
// the app's calls, see GT3GeetestUtils): the callbacks of the older GT3 SDK the app was written for.
package com.geetest.sdk;

public abstract class GT3Listener {
    public void onDialogReady(String duration) {
    }

    public abstract void onDialogResult(String result);

    public abstract void onStatistics(String result);

    public abstract void onClosed(int num);

    public abstract void onSuccess(String result);

    public abstract void onFailed(GT3ErrorBean errorBean);

    public void onButtonClick() {
    }

    public void onApi1Result(String result) {
    }

    public void onApi2Result(String result) {
    }
}
