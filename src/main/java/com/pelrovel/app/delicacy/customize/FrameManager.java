/*
 * Fetches a frame list as XML from a fixed URL, parses it with one reusable SAX parser and handler
 * into Frame objects, and downloads any missing normal icons for them. parseOnline must succeed
 * before downloadIcons has anything to do, since downloadIcons walks the list that parseOnline
 * stores and otherwise finds an empty list. External entity loading is turned off on the parser
 * factory before the parser is built.
 */
package com.pelrovel.app.delicacy.customize;

import android.content.Context;

import com.pelrovel.app.delicacy.xml.Frame;
import com.pelrovel.app.delicacy.xml.FrameHandler;
import com.pelrovel.app.delicacy.xml.XmlUtils;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FrameManager {

	private Context mContext;
	private SAXParser parser;
	private SAXParserFactory factory;
	private FrameHandler frameHandler;
	private List<Frame> frameList;
	private Calendar calendar;

	/**
	 * A single handler is created on first use and reused for every parse.
	 */
	private FrameHandler getFrameHandler() {
		if (frameHandler == null)
			frameHandler = new FrameHandler();
		return frameHandler;
	}

	private List<Frame> getFrameList() {
		if (frameList == null) {
			frameList = new ArrayList<Frame>();
		}
		return frameList;
	}

	public FrameManager(Context context) {

		this.mContext = context;
		calendar = Calendar.getInstance();
		init();
	}

	private void init() {
		factory = SAXParserFactory.newInstance();
		// If the factory rejects a feature, the error is only logged and the parser is still
		// built.
		try {
			// downloaded XML must not pull in external entities
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// If parser creation fails, parser stays null; parseOnline then fails inside its try block
		// and returns null.
		try {
			parser = factory.newSAXParser();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the handler's filtered list, or null on any network or parse error; frameList is
	 * replaced only on success.
	 */
	public List<Frame> parseOnline() {
		try {
			// The handler is shared across calls, so it is reset before each parse.
			getFrameHandler().reset();
			URL u = new URL("http://frames.example/ad/frame/frame.xml");
			URLConnection con = u.openConnection();
			parser.parse(con.getInputStream(), getFrameHandler());
			frameList = getFrameHandler().getFilteredFrameList();
			return frameList;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Uses the context passed in, not the stored field; an icon already on disk under the frame's
	 * normal icon name is skipped.
	 */
	public void downloadIcons(Context mContext) {
		for (Frame frame : getFrameList()) {
			if (!XmlUtils.existIcon(mContext, frame.normalIconName)) {
				XmlUtils.downloadIcon(mContext, frame.getNormalIcon(),
						frame.normalIconName);
			}
		}

	}
}
