/*
 * Shows a contact-backup list page and, when its backup or sync row is picked, reads the phone's
 * contact list, keeps each contact that has both a name and a phone number, and uploads them. The
 * constructor picks the rows from HomePage.contactsBackupTime. onSelect opens the device contact
 * list read-only, gathers names and numbers into two index-aligned vectors, and copies them into
 * the static names/numbers arrays. buildContactJson turns those arrays into a JSON array string,
 * which is passed to apiClient.uploadContacts. The options menu has a single entry that opens
 * BackupSettingsScreen.
 */
package com.meltavex.ui;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

import com.meltavex.base.GameCanvas;
import com.meltavex.base.HomePage;
import com.meltavex.base.ListPage;
import com.meltavex.core.json.JsonArray;
import com.meltavex.core.json.JsonObject;
import com.meltavex.core.json.XmlValue;

/**
 * Without a previous backup (contactsBackupTime null) only a backup entry and a hint are shown.
 * Otherwise the page shows view, sync, the last backup time and a settings menu.
 */
public final class ContactBackupPage extends ListPage {
	public ContactBackupPage(String title) {
		super.setTextStrip(title);
		if (HomePage.contactsBackupTime == null) {
			ListItem item = new ListItem();
			item.setIconItem("备份通讯簿到网络", null);
			super.menuItems.addElement(item);
			// Each addElement is followed by an itemCount increment, so the count stays equal to
			// the number of rows in menuItems.
			super.itemCount++;
			item = new ListItem();
			item.setTextBlock("完成备份，即便手机丢失或损坏，用在线通讯簿也能和好友保持联络。");
			super.menuItems.addElement(item);
			super.itemCount++;
			// This early return skips setSoftKeys and setMenu, so the no-backup layout never gets
			// an options menu.
			return;
		}
		super.setSoftKeys("选项", "返回");
		// The menu has one entry, so it sits at index 0, which is the only index onMenuConfirm
		// acts on.
		super.setMenu(this, new String[] { "定时备份设置" });
		ListItem item = new ListItem();
		item.setIconItem("查看在线通讯簿", null);
		super.menuItems.addElement(item);
		super.itemCount++;
		item = new ListItem();
		item.setIconItem("同步通讯簿到网络", null);
		super.menuItems.addElement(item);
		super.itemCount++;
		item = new ListItem();
		item.setTextBlock("上次备份时间： " +HomePage.contactsBackupTime);
		super.menuItems.addElement(item);
		super.itemCount++;
	}

	public final void onMenuConfirm() {
		// Any index other than 0 falls through and does nothing.
		switch (super.scrollMenu.selectedIndex) {
			case 0:
				super.openPage(new BackupSettingsScreen());
				break;
		}
	}

	public final void onSelect() {
		Vector nameVector = new Vector();
		Vector telVector = new Vector();
		ListItem item = ((ListItem) super.menuItems.elementAt(super.selectedIndex));
		// Rows are matched by title prefix rather than by index, because the row positions differ
		// between the two layouts. The hint and time rows never match, so selecting them does
		// nothing.
		if (item.title.startsWith("备份通讯簿") || item.title.startsWith("同步通讯簿")) {
			PIMList dStore = null;
			try {
				// The list is closed in the finally block on every path.
				dStore = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
				nameVector.removeAllElements();
				telVector.removeAllElements();
				for (Enumeration eNum = dStore.items(); eNum.hasMoreElements();) {
					// The per-contact try lets one unreadable contact be logged and skipped
					// without ending the loop.
					try {
						Contact contact = (Contact) eNum.nextElement();
						String name = "";
						String[] familyNames;
						// Both name parts are read from value 0 of the NAME string array. The
						// family part comes first and the given part is appended with no
						// separator, so family "Li" and given "Lei" give "LiLei".
						if (dStore.isSupportedArrayElement(Contact.NAME, Contact.NAME_FAMILY) && (familyNames = contact.getStringArray(Contact.NAME, 0)) != null && familyNames[Contact.NAME_FAMILY] != null) {
							name = familyNames[Contact.NAME_FAMILY].trim();
						}
						String[] givenNames;
						if (dStore.isSupportedArrayElement(Contact.NAME, Contact.NAME_GIVEN) && (givenNames = contact.getStringArray(Contact.NAME, 0)) != null && givenNames[Contact.NAME_GIVEN] != null) {
							name += givenNames[Contact.NAME_GIVEN].trim();
						}
						// The formatted name is used only when both name parts are missing or
						// empty.
						if (name.equals("") && contact.countValues(Contact.FORMATTED_NAME) > 0) {
							name = contact.getString(Contact.FORMATTED_NAME, 0);
						}
						GameCanvas.log("name=" + name);
						String tel = "";
						// Only the first TEL value is read. Any further numbers are ignored.
						if (dStore.isSupportedField(Contact.TEL) && contact.countValues(Contact.TEL) > 0) {
							String number = contact.getString(Contact.TEL, 0);
							if (number != null) {
								tel = number.trim();
							}
						}
						GameCanvas.log("tel=" + tel);
						// A contact is added only when it has both a name and a number. Because of
						// this, nameVector and telVector always grow together and stay
						// index-aligned, which buildContactJson relies on.
						if (name != null && !name.equals("") && tel != null && !tel.equals("")) {
							nameVector.addElement(name);
							telVector.addElement(tel);
						}
					} catch (Exception e) {
						e.printStackTrace();
						GameCanvas.log("Exception: " + e.getMessage());
					}
				}
				// If no contact qualifies, an error dialog is shown and the method returns. The
				// finally block still closes the list.
				if (nameVector.size() == 0) {
					GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "读取联系人错误，可能是设备不支持或目前手机中还没有联系人。");
					return;
				}
				names = new String[nameVector.size()];
				nameVector.copyInto(names);

				numbers = new String[telVector.size()];
				telVector.copyInto(numbers);
				GameCanvas.dialog.show(DialogConstants.TYPE_INFO, "读取手机通讯簿完成，开始上传...");
				super.apiClient.uploadContacts(buildContactJson(names, numbers));
			} catch (Exception e) {
				GameCanvas.log("Exception: " + e.getMessage());
				GameCanvas.dialog.show(DialogConstants.TYPE_ERROR, "读取联系人错误，可能是设备不支持或目前手机中还没有联系人。");
			} finally {
				if (dStore != null) {
					try {
						dStore.close();
					} catch (PIMException e2) {
						GameCanvas.log("PIMException 2:" + e2.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Builds one JSON object per index, with key "n" for the name and "p" for the number. For
	 * example, names {"A"} and numbers {"123"} give a single-element array. It reads numbers[i]
	 * for every index of names, so numbers must be at least as long.
	 */
	private static String buildContactJson(String[] names, String[] numbers) {
		JsonArray array = new JsonArray();
		for (int i = 0; i < names.length; i++) {
			JsonObject json = new JsonObject();
			XmlValue nameValue = new XmlValue();
			nameValue.value = names[i];
			XmlValue numberValue = new XmlValue();
			numberValue.value = numbers[i];
			json.put("n", nameValue);
			json.put("p", numberValue);
			array.add(json);
		}
		return array.toString();
	}

	/**
	 * These are static, so they are shared by every instance and overwritten on each upload.
	 */
	private static String[] names, numbers;
}
