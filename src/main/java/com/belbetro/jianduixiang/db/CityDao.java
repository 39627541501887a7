/*
 * Data access for City rows, built on a new DatabaseHelper for each instance.
 */
package com.belbetro.jianduixiang.db;

import android.content.Context;

/**
 * 城市
 */

public class CityDao extends com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl<City> {
    public CityDao(Context context) {
        super(new DatabaseHelper(context));
    }
}
