package com.quicksdk.notifier;

/**
 * Stand-in for the QuickSDK SDK's sign-out result callback.
 */
public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String code, String message);
}
