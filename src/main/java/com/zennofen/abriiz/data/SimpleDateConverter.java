/*
 * Converts XStream dates with only the given pattern, accepted for both reading and writing.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.converters.basic.DateConverter;

public class SimpleDateConverter extends DateConverter {

    public SimpleDateConverter(String defaultFormat) {
        super(defaultFormat, new String[] { defaultFormat }, null);
    }

}
