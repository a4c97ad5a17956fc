package com.dorbeDor.api_method;

/**
 * Results from PostJsonApi. The timeout callbacks follow the retry dialog's buttons.
 */
public interface  Post_method {
    void method_OK(String result);
    void method_Timeout_OK();
    void method_Timeout_Cancel();
    void method_notConnection();
}
