// Stand-in for DBFlow (ORM) DateConverter.
package com.raizlabs.android.dbflow.converter;

import java.util.Date;

/**
 * Stand-in for the ORM's Date converter: a Date is stored as epoch milliseconds.
 */
public class DateConverter extends TypeConverter<Long, Date> {

    @Override
    public Long getDBValue(Date model) {
        return model == null ? null : model.getTime();
    }

    @Override
    public Date getModelValue(Long data) {
        return data == null ? null : new Date(data);
    }
}
