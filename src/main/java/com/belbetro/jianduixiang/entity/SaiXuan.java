/*
 * Holds up to 33 ResourceKV values, one per named key. Callers reach them either through one
 * getter and setter per field or through the string-keyed pair getResourceKV and setResourceKV.
 * That pair consists of two switches over the same 33 names, each name equal to the field it
 * reaches. So a value stored by setResourceKV under its own getName() is returned by getResourceKV
 * for that name. Unset and unknown keys both read as null, unknown names are ignored on write, and
 * toString prints every field.
 */
package com.belbetro.jianduixiang.entity;

import com.belbetro.jianduixiang.db.ResourceKV;

import java.io.Serializable;

/**
 * Because the class implements Serializable, serializing it writes all 33 ResourceKV fields.
 * ResourceKV must therefore itself be serializable for that to succeed, though null fields
 * serialize without trouble.
 */
public class SaiXuan implements Serializable {
    /**
     * Every field has package access and no initializer, so each stays null until set. The named
     * setters and setResourceKV both write into these same fields.
     */
    ResourceKV occupation;
    ResourceKV interest;
    ResourceKV sex;
    ResourceKV nexus;
    ResourceKV city;
    ResourceKV province;
    ResourceKV age;
    ResourceKV height;
    ResourceKV stature;
    ResourceKV degree;
    ResourceKV industry;
    ResourceKV career;
    ResourceKV marital_status;
    ResourceKV car;
    ResourceKV house;
    ResourceKV monthly_profit;
    ResourceKV constellation;
    ResourceKV zodiac;
    ResourceKV life_situation;
    ResourceKV furlough;
    ResourceKV business_travel;
    ResourceKV grass_label;
    /**
     * The f_ fields are keyed in both switches by their full name with the prefix, so "f_age"
     * reaches f_age while "age" reaches age.
     */
    ResourceKV f_hopeta;
    ResourceKV f_marital_status;
    ResourceKV f_degree;
    ResourceKV f_car;
    ResourceKV f_house;
    ResourceKV f_height;
    ResourceKV f_stature;
    ResourceKV f_monthly_profit;
    ResourceKV f_sex;
    ResourceKV f_city;
    ResourceKV f_age;

    /**
     * Maps the key to the field whose name matches it exactly. A Java string switch compares with
     * equals, so case matters: "Age" matches nothing. The method returns null both for an unknown
     * key and for a known key never set, so a caller cannot tell those two apart from the result.
     */
    public ResourceKV getResourceKV(String keyname) {
        // A null keyname throws NullPointerException here, because switching on a null String
        // fails before any case is tried.
        switch (keyname) {
            // Case order has no effect on the result, since each key string appears once and the
            // switch jumps straight to the label equal to keyname.
            case "age": {
                return age;
            }
            case "sex": {
                return sex;
            }
            case "city": {
                return city;
            }
            case "occupation": {
                return occupation;
            }
            case "nexus": {
                return nexus;
            }
            case "province": {
                return province;
            }
            case "height": {
                return height;
            }
            case "stature": {
                return stature;
            }
            case "degree": {
                return degree;
            }
            case "industry": {
                return industry;
            }
            case "career": {
                return career;
            }
            case "marital_status": {
                return marital_status;
            }
            case "car": {
                return car;
            }
            case "house": {
                return house;
            }
            case "interest": {
                return interest;
            }
            case "monthly_profit": {
                return monthly_profit;
            }
            case "constellation": {
                return constellation;
            }
            case "zodiac": {
                return zodiac;
            }
            case "life_situation": {
                return life_situation;
            }
            case "furlough": {
                return furlough;

            }
            case "business_travel": {
                return business_travel;

            }
            case "grass_label": {
                return grass_label;
            }
            case "f_hopeta": {
                return f_hopeta;
            }
            case "f_marital_status": {
                return f_marital_status;
            }
            case "f_degree": {
                return f_degree;
            }
            case "f_car": {
                return f_car;
            }
            case "f_house": {
                return f_house;
            }
            case "f_height": {
                return f_height;
            }
            case "f_stature": {
                return f_stature;
            }
            case "f_monthly_profit": {
                return f_monthly_profit;
            }
            case "f_sex": {
                return f_sex;
            }
            case "f_city": {
                return f_city;
            }
            case "f_age": {
                return f_age;
            }
        }
        // Reached only when no case matched, since every matching case returns directly.
        return null;

    }

    /**
     * The named getters return the same fields as getResourceKV. For example, getF_age() and
     * getResourceKV("f_age") give the same object.
     */
    public ResourceKV getOccupation() {
        return occupation;
    }

    public ResourceKV getInterest() {
        return interest;
    }

    public ResourceKV getSex() {
        return sex;
    }

    public ResourceKV getNexus() {
        return nexus;
    }

    public ResourceKV getCity() {
        return city;
    }

    public ResourceKV getProvince() {
        return province;
    }

    public ResourceKV getAge() {
        return age;
    }

    public ResourceKV getHeight() {
        return height;
    }

    public ResourceKV getStature() {
        return stature;
    }

    public ResourceKV getDegree() {
        return degree;
    }

    public ResourceKV getIndustry() {
        return industry;
    }

    public ResourceKV getCareer() {
        return career;
    }

    public ResourceKV getMarital_status() {
        return marital_status;
    }

    public ResourceKV getCar() {
        return car;
    }

    public ResourceKV getHouse() {
        return house;
    }

    public ResourceKV getMonthly_profit() {
        return monthly_profit;
    }

    public ResourceKV getConstellation() {
        return constellation;
    }

    public ResourceKV getZodiac() {
        return zodiac;
    }

    public ResourceKV getLife_situation() {
        return life_situation;
    }

    public ResourceKV getFurlough() {
        return furlough;
    }

    public ResourceKV getBusiness_travel() {
        return business_travel;
    }

    public ResourceKV getGrass_label() {
        return grass_label;
    }

    public ResourceKV getF_hopeta() {
        return f_hopeta;
    }

    public ResourceKV getF_marital_status() {
        return f_marital_status;
    }

    public ResourceKV getF_degree() {
        return f_degree;
    }

    public ResourceKV getF_car() {
        return f_car;
    }

    public ResourceKV getF_house() {
        return f_house;
    }

    public ResourceKV getF_height() {
        return f_height;
    }

    public ResourceKV getF_stature() {
        return f_stature;
    }

    public ResourceKV getF_monthly_profit() {
        return f_monthly_profit;
    }

    public ResourceKV getF_sex() {
        return f_sex;
    }

    public ResourceKV getF_city() {
        return f_city;
    }

    public ResourceKV getF_age() {
        return f_age;
    }

    /**
     * The named setters store the argument whatever its getName() returns, unlike setResourceKV,
     * which routes by name. For example, setCity(kv) with kv named "age" makes
     * getResourceKV("city") return that kv while getResourceKV("age") is unchanged.
     */
    public void setOccupation(ResourceKV occupation) {
        this.occupation = occupation;
    }

    public void setInterest(ResourceKV interest) {
        this.interest = interest;
    }

    public void setSex(ResourceKV sex) {
        this.sex = sex;
    }

    public void setNexus(ResourceKV nexus) {
        this.nexus = nexus;
    }

    public void setCity(ResourceKV city) {
        this.city = city;
    }

    public void setProvince(ResourceKV province) {
        this.province = province;
    }

    public void setAge(ResourceKV age) {
        this.age = age;
    }

    public void setHeight(ResourceKV height) {
        this.height = height;
    }

    public void setStature(ResourceKV stature) {
        this.stature = stature;
    }

    public void setDegree(ResourceKV degree) {
        this.degree = degree;
    }

    public void setIndustry(ResourceKV industry) {
        this.industry = industry;
    }

    public void setCareer(ResourceKV career) {
        this.career = career;
    }

    public void setMarital_status(ResourceKV marital_status) {
        this.marital_status = marital_status;
    }

    public void setCar(ResourceKV car) {
        this.car = car;
    }

    public void setHouse(ResourceKV house) {
        this.house = house;
    }

    public void setMonthly_profit(ResourceKV monthly_profit) {
        this.monthly_profit = monthly_profit;
    }

    public void setConstellation(ResourceKV constellation) {
        this.constellation = constellation;
    }

    public void setZodiac(ResourceKV zodiac) {
        this.zodiac = zodiac;
    }

    public void setLife_situation(ResourceKV life_situation) {
        this.life_situation = life_situation;
    }

    public void setFurlough(ResourceKV furlough) {
        this.furlough = furlough;
    }

    public void setBusiness_travel(ResourceKV business_travel) {
        this.business_travel = business_travel;
    }

    public void setGrass_label(ResourceKV grass_label) {
        this.grass_label = grass_label;
    }

    public void setF_hopeta(ResourceKV f_hopeta) {
        this.f_hopeta = f_hopeta;
    }

    public void setF_marital_status(ResourceKV f_marital_status) {
        this.f_marital_status = f_marital_status;
    }

    public void setF_degree(ResourceKV f_degree) {
        this.f_degree = f_degree;
    }

    public void setF_car(ResourceKV f_car) {
        this.f_car = f_car;
    }

    public void setF_house(ResourceKV f_house) {
        this.f_house = f_house;
    }

    public void setF_height(ResourceKV f_height) {
        this.f_height = f_height;
    }

    public void setF_stature(ResourceKV f_stature) {
        this.f_stature = f_stature;
    }

    public void setF_monthly_profit(ResourceKV f_monthly_profit) {
        this.f_monthly_profit = f_monthly_profit;
    }

    public void setF_sex(ResourceKV f_sex) {
        this.f_sex = f_sex;
    }

    public void setF_city(ResourceKV f_city) {
        this.f_city = f_city;
    }

    public void setF_age(ResourceKV f_age) {
        this.f_age = f_age;
    }

    /**
     * Stores the argument in the field whose name equals resourceKV.getName(), so
     * setResourceKV(kv) followed by getResourceKV(kv.getName()) gives kv back. A second object
     * with the same name replaces the first. A name that matches no case leaves every field
     * unchanged and reports nothing.
     */
    public void setResourceKV(ResourceKV resourceKV) {
        // A null resourceKV, or a null result from getName(), throws NullPointerException here
        // before any field is touched.
        switch (resourceKV.getName()) {
            // These case labels list the same 33 keys as getResourceKV. A new key needs a field, a
            // case in both switches and an entry in toString to behave like the others.
            case "age": {
                age = resourceKV;
                break;
            }
            case "sex": {
                sex = resourceKV;
                break;
            }
            case "city": {
                city = resourceKV;
                break;
            }
            case "occupation": {
                occupation = resourceKV;
                break;
            }
            case "nexus": {
                nexus = resourceKV;
                break;
            }
            case "province": {
                province = resourceKV;
                break;
            }
            case "height": {
                height = resourceKV;
                break;
            }
            case "stature": {
                stature = resourceKV;
                break;
            }
            case "degree": {
                degree = resourceKV;
                break;
            }
            case "industry": {
                industry = resourceKV;
                break;
            }
            case "career": {
                career = resourceKV;
                break;
            }
            case "marital_status": {
                marital_status = resourceKV;
                break;
            }
            case "car": {
                car = resourceKV;
                break;
            }
            case "house": {
                house = resourceKV;
                break;
            }
            case "interest": {
                interest = resourceKV;
                break;
            }
            case "monthly_profit": {
                monthly_profit = resourceKV;
                break;
            }
            case "constellation": {
                constellation = resourceKV;
                break;
            }
            case "zodiac": {
                zodiac = resourceKV;
                break;
            }
            case "life_situation": {
                life_situation = resourceKV;
                break;
            }
            case "furlough": {
                furlough = resourceKV;
                break;
            }
            case "business_travel": {
                business_travel = resourceKV;
                break;
            }
            case "grass_label": {
                grass_label = resourceKV;
                break;
            }
            case "f_hopeta": {
                f_hopeta = resourceKV;
                break;
            }
            case "f_marital_status": {
                f_marital_status = resourceKV;
                break;
            }
            case "f_degree": {
                f_degree = resourceKV;
                break;
            }
            case "f_car": {
                f_car = resourceKV;
                break;
            }
            case "f_house": {
                f_house = resourceKV;
                break;
            }
            case "f_height": {
                f_height = resourceKV;
                break;
            }
            case "f_stature": {
                f_stature = resourceKV;
                break;
            }
            case "f_monthly_profit": {
                f_monthly_profit = resourceKV;
                break;
            }
            case "f_sex": {
                f_sex = resourceKV;
                break;
            }
            case "f_city": {
                f_city = resourceKV;
                break;
            }
            case "f_age": {
                f_age = resourceKV;
                break;
            }

        }
    }

    /**
     * Lists all 33 fields in declaration order as name=value. String concatenation prints "null"
     * for unset fields and otherwise uses ResourceKV's own toString. With nothing set, the result
     * begins "SaiXuan{occupation=null, interest=null".
     */
    @Override
    public String toString() {
        return "SaiXuan{" +
                "occupation=" + occupation +
                ", interest=" + interest +
                ", sex=" + sex +
                ", nexus=" + nexus +
                ", city=" + city +
                ", province=" + province +
                ", age=" + age +
                ", height=" + height +
                ", stature=" + stature +
                ", degree=" + degree +
                ", industry=" + industry +
                ", career=" + career +
                ", marital_status=" + marital_status +
                ", car=" + car +
                ", house=" + house +
                ", monthly_profit=" + monthly_profit +
                ", constellation=" + constellation +
                ", zodiac=" + zodiac +
                ", life_situation=" + life_situation +
                ", furlough=" + furlough +
                ", business_travel=" + business_travel +
                ", grass_label=" + grass_label +
                ", f_hopeta=" + f_hopeta +
                ", f_marital_status=" + f_marital_status +
                ", f_degree=" + f_degree +
                ", f_car=" + f_car +
                ", f_house=" + f_house +
                ", f_height=" + f_height +
                ", f_stature=" + f_stature +
                ", f_monthly_profit=" + f_monthly_profit +
                ", f_sex=" + f_sex +
                ", f_city=" + f_city +
                ", f_age=" + f_age +
                '}';
    }
}
