package com.valvalio.ecs.mutual.util.json;

import java.io.Writer;

/**
 * The base of JSONStringer: the writer the text goes to, and the mode ('i' at first, 'd' once the
 * text is done).
 */
public class JSONWriter {

	protected char mode;

	protected Writer writer;

	public JSONWriter(Writer w) {
		this.mode = 'i';
		this.writer = w;
	}
}
