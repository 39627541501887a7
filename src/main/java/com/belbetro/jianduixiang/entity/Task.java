/*
 * Pairs a progress string with an ok string, both stored unparsed; Tasks holds one instance per
 * item.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class Task implements Serializable {
            String Progress;
            String ok;

            public String getOk() {
                return ok;
            }

            public String getProgress() {
                return Progress;
            }

            public void setOk(String ok) {
                this.ok = ok;
            }

            /**
             * The field is spelled Progress with a capital P, so this plain assignment reaches it
             * without this even though the parameter is lowercase.
             */
            public void setProgress(String progress) {
                Progress = progress;
            }

            @Override
            public String toString() {
                return "Task{" +
                        "Progress='" + Progress + '\'' +
                        ", ok='" + ok + '\'' +
                        '}';
            }
        }
