/*
 * Holds a message with a display type and an id, both defaulting to empty strings, plus nested
 * TuiSong_Body and TuiSong_Extra objects that stay null until set. Serializing a non-null body or
 * extra requires those types to be Serializable.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

public class TuiSong implements Serializable {
    String display_type = "";
    String msg_id= "";

    TuiSong_Body body;

    TuiSong_Extra extra;



    public TuiSong_Body getBody() {
        return body;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public TuiSong_Extra getExtra() {
        return extra;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setBody(TuiSong_Body body) {
        this.body = body;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public void setExtra(TuiSong_Extra extra) {
        this.extra = extra;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }



}
