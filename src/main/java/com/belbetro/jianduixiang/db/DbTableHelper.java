/*
 * Has one static method that passes all four arguments straight to DaoUtils.deleteTable, so
 * results and failures come from there.
 */
package com.belbetro.jianduixiang.db;

import android.content.Context;

import com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl;

public class DbTableHelper {

    /**
     * Same as DaoUtils.deleteTable: "t_city" with null params empties the table, and a where
     * part may follow the table name, for example "t_city where id=?".
     */
    public static void clearTable(Context context, BaseDaoImpl dao, String where, String[] params) {
        DaoUtils.deleteTable(context, dao, where, params);
    }
}
