/*
 * Serialises a DOM element and its subtree to a stream through an identity Transformer, as UTF-8
 * and indented when asked.
 */
package com.cyvaza.date.utils;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;

/**
 * 把 DOM 元素以 UTF-8 写到输出流，indent 为 true 时换行缩进
 */
public class XmlWriter {
	protected boolean indent;

	public XmlWriter(boolean indent) {
		this.indent = indent;
	}

	public void write(Element element, OutputStream out) throws IOException {
		try {
			// A new factory and transformer are made on each call, so no transformer is shared
			// between writes.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			// The stream is not closed here. The caller still owns it.
			transformer.transform(new DOMSource(element), new StreamResult(out));
		} catch (TransformerException e) {
			// Transform failures are wrapped as IOException, so callers handle one checked
			// exception type.
			throw new IOException(e);
		}
	}
}
