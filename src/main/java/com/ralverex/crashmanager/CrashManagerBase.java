/*
 * Base for crash managers, supplying no-op lifecycle and reporting hooks for subclasses and a
 * lookup of the current player's profile file.
 */
package com.ralverex.crashmanager;

import app.ui.LifecycleHooks;
import app.ui.ActivityListener;

import com.ralverex.FriendsApplication;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public abstract class CrashManagerBase implements ActivityListener {

	/**
	 * Reads Saves/Players.xml under the data path and takes the Key attribute of the first
	 * CurrentProfile element. It returns the file named key plus "_profile.xml" beside it, so Key
	 * "p1" gives Saves/p1_profile.xml. Returns null when either file is missing, no such element
	 * exists, or parsing fails. A missing Key attribute throws inside the try and also yields
	 * null.
	 */
	public static File getPlayersProfileFile() {
		String path = FriendsApplication.getDataPath() + "/Saves/";
		File playersFile = new File(path, "Players.xml");
		if (!playersFile.exists()) {
			return null;
		}

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(playersFile);
			doc.getDocumentElement().normalize();

			NodeList list = doc.getElementsByTagName("CurrentProfile");
			if (list == null || list.getLength() == 0) {
				return null;
			}

			String profileKey = list.item(0).getAttributes().getNamedItem("Key").getTextContent();
			File profileFile = new File(path, profileKey + "_profile.xml");
			if (profileFile.exists()) {
				return profileFile;
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected CrashManagerBase() {

	}

	/**
	 * The base class reports itself disabled.
	 */
	public boolean isEnabled() {
		return false;
	}

	public void onStarted() {
	}

	public void onResumed() {
	}

	@Override
	public void onStop() {
		LifecycleHooks.onStop(this);
	}

	public void addPendingMessage(String err) {

	}

	protected abstract void sendMessage(String message);

	public void reportEvent(String id, String parameters) {
	}

	protected abstract void reportCrash(String msg, String type);
}
