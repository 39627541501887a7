/*
 * Delivers a single ResourceKV result through onResult.
 */
package com.belbetro.jianduixiang.utils;

import com.belbetro.jianduixiang.db.ResourceKV;

public interface ResourceCallback {
    void onResult(ResourceKV resource);
}
