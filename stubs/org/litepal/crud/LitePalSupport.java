/*
 * Stand-in for LitePal's model base class (org.litepal.crud.LitePalSupport): save, update and
 * delete of one row through the replacement in org.litepal.LitePal.
 */
package org.litepal.crud;

import org.litepal.LitePal;

import java.lang.reflect.Field;

public class LitePalSupport {
    private transient long baseObjId;

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public boolean save() {
        if (isSaved()) {
            return update(baseObjId) > 0;
        }
        long id = LitePal.db(getClass()).insert(LitePal.table(getClass()), null, LitePal.values(this));
        if (id > 0) {
            assignBaseObjId(id);
        }
        return id > 0;
    }

    public int update(long id) {
        return LitePal.db(getClass()).update(LitePal.table(getClass()), LitePal.values(this), "id = ?", new String[]{String.valueOf(id)});
    }

    public int delete() {
        if (!isSaved()) {
            return 0;
        }
        int rows = LitePal.db(getClass()).delete(LitePal.table(getClass()), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    /** Sets the row id, and the model's own id field where it has one. */
    public void assignBaseObjId(long id) {
        baseObjId = id;
        for (Class<?> c = getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField("id");
                field.setAccessible(true);
                if (field.getType() == int.class) field.setInt(this, (int) id);
                else if (field.getType() == long.class) field.setLong(this, id);
                return;
            } catch (NoSuchFieldException | IllegalAccessException ignored) {
            }
        }
    }
}
