/*
 * Static helpers that forward delete, query, insert and save calls to the BaseDaoImpl they are
 * given.
 */
package com.belbetro.jianduixiang.db;

import android.content.Context;

import java.util.List;

public class DaoUtils {

    /**
     * Prefixes "delete from " to where, so where must begin with the table name, as in "t_city
     * where city=?", with params filling the placeholders.
     */
    public static void deleteTable(Context context, com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl dao, String where, String[] params) {
        dao.execSql("delete from " + where, params);
    }

    public static <T> List<T> queryAll(Context context, com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl<T> dao) {
        List<T> list = dao.find();
        list.size();
        return list;
    }


    /**
     * Hands where straight to the DAO's rawQuery, with params filling its placeholders.
     */
    public static <T> List<T> queryWhere(Context context, com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl<T> dao, String where, String[] params) {
        return dao.rawQuery(where, params);
    }

    public static <T> long insert(Context context,com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl<T> dao, T object) {
        long res = 0;
        res = dao.insert(object);
        return (int) res;
    }

    public static <T> void save(Context context, com.belbetro.jianduixiang.db.dao.impl.BaseDaoImpl dao, T object) {
        dao.save(object);
    }
}
