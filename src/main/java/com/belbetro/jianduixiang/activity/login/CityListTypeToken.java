/*
 * Gson type token for List<City>, a generic type that a plain Class object cannot express when
 * parsing.
 */
package com.belbetro.jianduixiang.activity.login;

import com.google.gson.reflect.TypeToken;
import com.belbetro.jianduixiang.db.City;

import java.util.List;

class CityListTypeToken extends TypeToken<List<City>> {
    final CityListCallback callback;
    CityListTypeToken(CityListCallback cityListCallback) {
        super();
        callback = cityListCallback;
    }
}
