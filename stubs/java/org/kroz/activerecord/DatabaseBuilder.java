// Stand-in for the android-active-record library (org.kroz.activerecord), written for this project; no maker's code.
package org.kroz.activerecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The entity classes of one named database; each class gets its own table.
 */
public class DatabaseBuilder {
    private final String name;
    private final List<Class<? extends ActiveRecordBase>> classes = new ArrayList<>();

    public DatabaseBuilder(String name) {
        this.name = name;
    }

    public synchronized void addClass(Class<? extends ActiveRecordBase> type) {
        if (!classes.contains(type)) classes.add(type);
    }

    String getName() {
        return name;
    }

    synchronized List<Class<? extends ActiveRecordBase>> getClasses() {
        return new ArrayList<>(classes);
    }
}
