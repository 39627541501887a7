/*
 * Read-only paging counters held as primitive ints, so any value never assigned reads as 0 rather
 * than null.
 */
package com.belbetro.jianduixiang.entity;

import java.io.Serializable;

/**
 * 分页信息：page 当前页，numberofpage 每页条数，totalcount 总条数。
 */
public class PageInfo implements Serializable {
    int page;
    int numberofpage;
    int totalcount;

    public int getNumberofpage() {
        return numberofpage;
    }

    public int getPage() {
        return page;
    }

    public int getTotalcount() {
        return totalcount;
    }
}
