package com.dorbeDor.GoodWork;

/**
 * Declares three no-argument void callbacks, viewLoading, funLoading and viewfinish, for
 * implementers.
 */
public interface Interface_View_Loading {
    public void viewLoading();
    public void funLoading();
    public void viewfinish();
}
