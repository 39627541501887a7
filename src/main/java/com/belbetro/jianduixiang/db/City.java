/*
 * Holds one city record of t_city with province, city, code, district, id and cname, all strings,
 * and offers a comparator that orders cities by the first character of cname. The fields are
 * public, so callers may set them directly as well as through the setters.
 */
package com.belbetro.jianduixiang.db;

import com.belbetro.jianduixiang.db.annotation.Column;
import com.belbetro.jianduixiang.db.annotation.Id;
import com.belbetro.jianduixiang.db.annotation.Table;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 城市
 */
@Table(name = "t_city")
public class City implements Serializable {
    @Id
    @Column(length = 100, name = "province")
    public String province;//省
    @Column(length = 100, name = "city")
    public String city;//城市
    @Column(length = 100, name = "code")
    public String code;//城市代码
    @Column(length = 100, name = "district")
    public String district;
    @Column(length = 100, name = "id")
    public String id;//id
    @Column(name = "cname", length = 50)
    public String cname;

    /**
     * Sets only cname and city; every other field stays null.
     */
    public City(String cname, String city) {
        this.cname = cname;
        this.city = city;
    }

    public City() {
    }

    public String getCity() {
        return city;
    }

    public String getCname() {
        return cname;
    }

    public String getCode() {
        return code;
    }

    public String getDistrict() {
        return district;
    }

    public String getId() {
        return id;
    }

    public String getProvince() {
        return province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public String toString() {
        return "City{" +
                "city='" + city + '\'' +
                '}';
    }

    /**
     * Compares only the first char of cname, so "Anqing" against "Beijing" gives -1 and "Baoding"
     * against "Beijing" gives 0, whatever follows; a null or empty cname throws. The raw
     * Comparator casts both arguments to City.
     */
    public static Comparator comparator = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            City p1 = (City) o1;
            City p2 = (City) o2;
            int result = 0;
            if (p2.getCname().charAt(0) < p1.getCname().charAt(0)) {
                result = 1;
            } else if (p2.getCname().charAt(0) == p1.getCname().charAt(0)) {
                result = 0;
            } else {
                result = -1;
            }
            return result;
        }
    };
}
