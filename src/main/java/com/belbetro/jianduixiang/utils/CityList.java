/*
 * Holds a caller-supplied list of City objects and sorts that same list in place with
 * City.comparator, returning it.
 */
package com.belbetro.jianduixiang.utils;

import com.belbetro.jianduixiang.db.City;

import java.util.ArrayList;
import java.util.Collections;

public class CityList {

    ArrayList cities = new ArrayList();


    public CityList(ArrayList cities) {
        this.cities = cities;
    }

    public ArrayList getSortedCities() {

        Collections.sort(cities, City.comparator);
        return cities;
    }

}
