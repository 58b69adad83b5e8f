package com.alnedex.hmreader.common;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架分组名。分组名随书存于各书的 groupName，
 * 书架每次加载时由书中的分组名重建此列表。
 */
public class GroupManager {

    private static final GroupManager INSTANCE = new GroupManager();

    private final List<String> groupNames = new ArrayList<>();

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    /** A copy of the names, in the order they were added. */
    public synchronized List<String> getGroupNames() {
        return new ArrayList<>(groupNames);
    }

    public synchronized void setGroupNames(List<String> names) {
        groupNames.clear();
        for (String name : names) {
            addGroup(name);
        }
    }

    /** Adds the name unless it is already there. */
    public synchronized void addGroup(String name) {
        if (!groupNames.contains(name)) {
            groupNames.add(name);
        }
    }

    public synchronized void removeGroup(String name) {
        groupNames.remove(name);
    }
}
