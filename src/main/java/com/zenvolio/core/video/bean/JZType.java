/*
 * A serializable bean for a lecture type: an id and a name, plus a select flag that the list uses
 * to mark the chosen entry.
 */
package com.zenvolio.core.video.bean;

import java.io.Serializable;

/**
 * 讲座（节目）类型：服务端返回的 id、名称，select 为列表中是否选中
 */
public class JZType implements Serializable {

    private int id;
    private String name;
    /**
     * Starts false until setSelect is called.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
