/*
 * Converts a DoseMap to and from XML: each value is written as a Dose child node, and reading
 * rebuilds the map by keying each parsed dose on its id.
 */
package com.zennofen.abriiz.data;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class DoseMapConverter implements Converter {

	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class clazz) {
		return clazz.equals(DoseMap.class);
	}
	
	@Override
	public void marshal(Object dict, HierarchicalStreamWriter writer, MarshallingContext context) {
		
		DoseMap testMap = (DoseMap) dict;
		
		// Map keys are not written; the order of nodes follows HashMap iteration order.
		for(Integer k : testMap.keySet()) {
		    writer.startNode("Dose");
	        context.convertAnother(testMap.get(k));
	        writer.endNode();
		}
	}
	
	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		DoseMap map = new DoseMap();
		
		while( reader.hasMoreChildren() ) {
	        reader.moveDown();
	        Dose s = (Dose) context.convertAnother(map, Dose.class);
	        reader.moveUp();
	        // Two children with the same DoseId collapse into one entry, with the later one kept.
	        map.put(s);
	    }
		
		return map;
	}
}
