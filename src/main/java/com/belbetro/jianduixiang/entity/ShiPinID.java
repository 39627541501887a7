/*
 * Pairs a url with an id, an ok string and a nested ShiPinXQ. Only url is set at construction, so
 * id, video and ok read as null until their setters run.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class ShiPinID implements Serializable {
            String id;
            ShiPinXQ video;
            String url;
            String ok;

            public ShiPinID(String url) {
                this.url = url;
            }

            public String getId() {
                return id;
            }

            public String getOk() {
                return ok;
            }

            public String getUrl() {
                return url;
            }

            public ShiPinXQ getVideo() {
                return video;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setOk(String ok) {
                this.ok = ok;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setVideo(ShiPinXQ video) {
                this.video = video;
            }

            @Override
            public String toString() {
                // Shows id and the nested video through ShiPinXQ.toString, printing null for an
                // unset video; url and ok are not included.
                return "ShiPinID{" +
                        "id='" + id + '\'' +
                        ", video=" + video +
                        '}';
            }
        }
