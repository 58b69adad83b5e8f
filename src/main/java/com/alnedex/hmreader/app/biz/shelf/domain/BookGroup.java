/*
 * Groups shelf entries under a name and keeps lastReadTime as the largest last-read time among the
 * added books. addInfo appends each entry once and raises that time. sortInfos and markRead
 * reorder entries newest first through ShelfInfo.compareTo. setName pushes the new name to every
 * book and saves each one through ShelfManager.
 */
package com.alnedex.hmreader.app.biz.shelf.domain;

import com.iflytek.lab.util.ListUtils;
import com.alnedex.hmreader.app.bean.IBookProgress;
import com.alnedex.hmreader.app.biz.shelf.ShelfManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookGroup implements Serializable{

    public String name;
    public List<ShelfInfo> infos = new ArrayList<ShelfInfo>();
    public long lastReadTime;

    public BookGroup(String name) {
        this.name = name;
    }


    /**
     * Entries are matched by identity, since ShelfInfo does not override equals, so adding the
     * same instance again changes nothing. An entry whose book has no progress is still added but
     * leaves lastReadTime alone.
     */
    public void addInfo(ShelfInfo info) {
        if (infos.contains(info)) {
            return;
        }
        infos.add(info);
        IBookProgress progress = info.book.getProgress();
        if (progress == null) {
            return;
        }
        long tmpLastReadTime  = progress.getLastReadTime();
        if (lastReadTime < tmpLastReadTime) {
            lastReadTime = tmpLastReadTime;
        }
    }

    public void sortInfos(){
        Collections.sort(infos);
    }


    public void setName(String name) {
        this.name = name;
        if (ListUtils.isNotEmpty(infos)) {
            for (ShelfInfo info : infos) {
                if (info == null || info.book == null) {
                    continue;
                }
                info.book.setGroupName(name);
                ShelfManager.getInstance().updateBook(info.book).subscribe();
            }
        }
    }

    public void markRead(ShelfInfo info) {
        // Only the entry's time is stamped; the group's own lastReadTime is not changed here.
        info.lastReadTime = System.currentTimeMillis();
        sortInfos();
    }
}
