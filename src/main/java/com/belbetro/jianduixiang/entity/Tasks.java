/*
 * Groups eleven Task records, each a progress and ok pair, with two money strings in one
 * Serializable object. Every member starts null and is filled only through its setter, so callers
 * must null-check each Task before reading its progress. Task is itself Serializable, so
 * serializing a Tasks also writes the nested Task objects. Nothing here compares or totals the
 * entries.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Tasks implements Serializable {

            /**
             * Each Task field is independent: setting one never affects another. Getters return
             * the stored reference itself, so editing a returned Task changes this object's state.
             */
            Task imgs;         //头像
            Task contacts;        //联系方式
            Task video;     //视频
            Task collection;  //收藏
            Task good;        //给好评
            Task sharing;      //邀请好友
            Task invitation;    //消息群发
            Task matrimonial;   //婚恋信息
            Task vip; //是VIP
            Task offline; //线下活动
            Task authentication; //个人认证
            /**
             * Kept as raw strings with no numeric handling, so a caller needing arithmetic must
             * parse them, and parsing null or empty text fails.
             */
            String money1;
            String money2;

            public Task getAuthentication() {
                return authentication;
            }

            public Task getCollection() {
                return collection;
            }

            public Task getContacts() {
                return contacts;
            }

            public Task getGood() {
                return good;
            }

            public Task getImgs() {
                return imgs;
            }

            public Task getInvitation() {
                return invitation;
            }

            public Task getMatrimonial() {
                return matrimonial;
            }

            public String getMoney1() {
                return money1;
            }

            public String getMoney2() {
                return money2;
            }

            public Task getOffline() {
                return offline;
            }

            public Task getSharing() {
                return sharing;
            }

            public Task getVideo() {
                return video;
            }

            public Task getVip() {
                return vip;
            }

            public void setAuthentication(Task authentication) {
                this.authentication = authentication;
            }

            public void setCollection(Task collection) {
                this.collection = collection;
            }

            public void setContacts(Task contacts) {
                this.contacts = contacts;
            }

            public void setGood(Task good) {
                this.good = good;
            }

            public void setImgs(Task imgs) {
                this.imgs = imgs;
            }

            public void setInvitation(Task invitation) {
                this.invitation = invitation;
            }

            public void setMatrimonial(Task matrimonial) {
                this.matrimonial = matrimonial;
            }

            public void setMoney1(String money1) {
                this.money1 = money1;
            }

            public void setMoney2(String money2) {
                this.money2 = money2;
            }

            public void setOffline(Task offline) {
                this.offline = offline;
            }

            public void setSharing(Task sharing) {
                this.sharing = sharing;
            }

            public void setVideo(Task video) {
                this.video = video;
            }

            public void setVip(Task vip) {
                this.vip = vip;
            }

            @Override
            public String toString() {
                // Lists all thirteen members in declaration order. Each Task expands through
                // Task.toString into its Progress and ok values, and an unset member prints as
                // null, e.g. imgs=null.
                return "Tasks{" +
                        "imgs=" + imgs +
                        ", contacts=" + contacts +
                        ", video=" + video +
                        ", collection=" + collection +
                        ", good=" + good +
                        ", sharing=" + sharing +
                        ", invitation=" + invitation +
                        ", matrimonial=" + matrimonial +
                        ", vip=" + vip +
                        ", offline=" + offline +
                        ", authentication=" + authentication +
                        ", money1='" + money1 + '\'' +
                        ", money2='" + money2 + '\'' +
                        '}';
            }
        }
