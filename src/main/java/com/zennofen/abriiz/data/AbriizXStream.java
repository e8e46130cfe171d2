package com.zennofen.abriiz.data;

import java.io.InputStream;

import com.thoughtworks.xstream.XStream;
import com.zennofen.abriiz.game.data.GameState;

/**
 * The one XStream that reads and writes every XML document of the app: the server's login and
 * patient replies and the local state files. Each root class's annotations are processed up
 * front, so a document can be read before any object of its class was written.
 */
public class AbriizXStream {

	private static final XStream xstream = create();

	private static XStream create() {
		XStream xs = new XStream();
		xs.allowTypesByWildcard(new String[] { "com.zennofen.abriiz.**" });
		xs.processAnnotations(new Class[] { AbriizLogin.class, Patient.class, PointsState.class,
				AbriizAPIAuthentication.class, Invitation.class, GameState.class });
		return xs;
	}

	public static synchronized String toXML(Object obj) {
		return xstream.toXML(obj);
	}

	public static synchronized Object fromXML(String xml) {
		return xstream.fromXML(xml);
	}

	public static synchronized Object fromXML(InputStream input) {
		return xstream.fromXML(input);
	}
}
