/*
 * Writes a PrescriptionMap to XML as one Prescription element per entry, with no element for the
 * key. Reads it back by converting each child into a Prescription and storing it under that
 * prescription's own id. Because keys are not written, the restored map is keyed by the ids inside
 * the prescriptions.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class PrescriptionMapConverter implements Converter {

    @Override
    public boolean canConvert(Class clazz) {
        return clazz.equals(PrescriptionMap.class);
    }

    @Override
    public void marshal(Object value, HierarchicalStreamWriter writer,
            MarshallingContext context) {
        PrescriptionMap map = (PrescriptionMap) value;
        for (Integer key : map.keySet()) {
            writer.startNode("Prescription");
            context.convertAnother(map.get(key));
            writer.endNode();
        }
        
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        PrescriptionMap map = new PrescriptionMap();
        while (reader.hasMoreChildren()) {
            // Each child must be entered with moveDown and left with moveUp, so the reader is
            // positioned at the next sibling for the loop test.
            reader.moveDown();
            Prescription item = (Prescription) context.convertAnother(map, Prescription.class);
            reader.moveUp();
            map.put(item);
        }
        return map;
    }

}
