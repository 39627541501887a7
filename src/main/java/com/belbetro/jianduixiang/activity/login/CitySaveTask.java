/*
 * Replaces the stored city list on a new thread: it empties t_city, then inserts each parsed City
 * through the callback's CityDao.
 */
package com.belbetro.jianduixiang.activity.login;

import com.belbetro.jianduixiang.db.City;
import com.belbetro.jianduixiang.db.CityDao;
import com.belbetro.jianduixiang.db.DbUtils;

import java.util.ArrayList;
import java.util.Iterator;

class CitySaveTask implements java.lang.Runnable {
    final CityListCallback callback;
    final ArrayList list;
    CitySaveTask(CityListCallback cityListCallback, ArrayList arraylist) {
        super();
        callback = cityListCallback;
        list = arraylist;
    }

    public void run() {
        // Clearing first keeps a repeated download from duplicating rows; if an insert throws, the
        // loop ends and the table is left partly filled.
        DbUtils.deleteTable(callback.activity, callback.cityDao, "t_city", null);
        Iterator iterator = list.iterator();
        do {
            if (!iterator.hasNext())
                return;
            City city = (City)iterator.next();
            CityDao citydao = callback.cityDao;
            citydao.insert(city);
        } while (true);
    }
}
