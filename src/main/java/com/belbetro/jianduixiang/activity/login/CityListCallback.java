/*
 * Receives the city list response requested by Login_Main_Activity.syncCityList and starts storing
 * it.
 */
package com.belbetro.jianduixiang.activity.login;

import android.os.Message;

import com.google.gson.Gson;
import com.belbetro.jianduixiang.db.CityDao;
import com.belbetro.jianduixiang.utils.common.HttpRequest;

import java.util.ArrayList;

class CityListCallback implements HttpRequest.Callback {
    final CityDao cityDao;
    final Login_Main_Activity activity;
    CityListCallback(Login_Main_Activity login_mainaty, CityDao citydao) {
        super();
        activity = login_mainaty;
        cityDao = citydao;
    }

    public void onResponse(Message message) {
        // Only what == 0 counts as success; other results and empty bodies are ignored, so the
        // city table stays as it was.
        if (message.what == 0) {
            String s = message.getData().getString("data");
            if (s != null && !s.equals("")) {
                ArrayList list = (ArrayList)(new Gson()).fromJson(s, (new CityListTypeToken(this)).getType());
                // A null or empty list starts no save thread, so the table is never cleared
                // without rows to replace it.
                if (list != null && list.size() > 0)
                    (new Thread(new CitySaveTask(this, list))).start();
            }
        }
    }
}
