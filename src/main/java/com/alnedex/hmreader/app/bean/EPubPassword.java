/*
 * Persists just a Long id in EPUB_PASSWORD through EPubPasswordDao; both constructors and the
 * setter accept a null id before the row is inserted.
 */
package com.alnedex.hmreader.app.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * EPUB 密码
 */
@Entity
public class EPubPassword {

    @Id
    private Long id;

    public EPubPassword() {
    }

    public EPubPassword(Long id) {
        this.id = id;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
