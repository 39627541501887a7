/*
 * Opens the user details page for the rid of the HeBao held by the owning TypeVisibilityHandler.
 */
package com.belbetro.jianduixiang.utils;

import android.view.View;

class ShowRidClickListener implements View.OnClickListener{
    final TypeVisibilityHandler handler;
    ShowRidClickListener(TypeVisibilityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        UserResourceHelper.openUserDetails(handler.activity, handler.heBao.getRid());
    }
}
