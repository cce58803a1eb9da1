// Stand-in for DBFlow (ORM) BaseModel.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Stand-in for the ORM's base model: each write goes to the model's table adapter. It has no
 * fields (Gson serialises the models).
 */
public class BaseModel implements Model {

    /**
     * There is no exists() here, unlike DBFlow's BaseModel, which asks its adapter whether the row
     * is stored.
     */
    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }

    @Override
    public void save() {
        getModelAdapter().save(this);
    }

    public void save(DatabaseWrapper database) {
        getModelAdapter().save(this, database);
    }

    @Override
    public void delete() {
        getModelAdapter().delete(this);
    }

    public void delete(DatabaseWrapper database) {
        getModelAdapter().delete(this, database);
    }

    @Override
    public void update() {
        getModelAdapter().update(this);
    }

    public void update(DatabaseWrapper database) {
        getModelAdapter().update(this, database);
    }

    @Override
    public void insert() {
        getModelAdapter().insert(this);
    }

    public void insert(DatabaseWrapper database) {
        getModelAdapter().insert(this, database);
    }
}
