// Stand-in for DBFlow (ORM) TypeConverter.
package com.raizlabs.android.dbflow.converter;

/**
 * Stand-in for the ORM's type converter: turns a model field's value into the value stored in its
 * column and back.
 */
public abstract class TypeConverter<DataClass, ModelClass> {

    public abstract DataClass getDBValue(ModelClass model);

    public abstract ModelClass getModelValue(DataClass data);
}
