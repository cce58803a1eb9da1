// Stand-in for DBFlow (ORM) BaseModel.
package com.raizlabs.android.dbflow.f;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.f.b.g;

/**
 * Stand-in for the ORM's base model: each write goes to the model's table adapter. It has no
 * fields (Gson serialises the models) and no nested types (its subclasses' imports use short
 * names).
 */
public class b_2 implements h {

    @SuppressWarnings("unchecked")
    private i<b_2> a() {
        return (i<b_2>) FlowManager.h(getClass());
    }

    @Override
    public void save() {
        a().save(this);
    }

    public void save(g database) {
        a().save(this, database);
    }

    @Override
    public void delete() {
        a().delete(this);
    }

    public void delete(g database) {
        a().delete(this, database);
    }

    @Override
    public void update() {
        a().update(this);
    }

    public void update(g database) {
        a().update(this, database);
    }

    @Override
    public void insert() {
        a().insert(this);
    }

    public void insert(g database) {
        a().insert(this, database);
    }
}
