/*
 * Turns server XML into value objects and builds request XML as strings. A caller gets a kXML pull
 * parser from createParser. readNode pulls one whole element into a small Node tree, and each
 * parseX copies named children from that tree into objects. So the order of children inside an
 * element does not matter, but the order of parseX calls does, because the parser only moves
 * forward. Missing children read as "", and numbers and flags go through toInt and toBool.
 * Building joins tag strings by hand, escaping values with Utils.encodeXmlString except where
 * callers pass already-encoded text.
 */
package com.lannezo.mobidines.components.xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.lannezo.mobidines.Utils;
import com.lannezo.mobidines.components.net.ComManager;
import com.lannezo.mobidines.components.vo.CategoryVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupLineVo;
import com.lannezo.mobidines.components.vo.CustomizationGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationOptionVo;
import com.lannezo.mobidines.components.vo.CustomizationSizeGroupVo;
import com.lannezo.mobidines.components.vo.CustomizationVo;
import com.lannezo.mobidines.components.vo.MenuCustomizationVo;
import com.lannezo.mobidines.components.vo.MenuItemVo;
import com.lannezo.mobidines.components.vo.OrderResponseVo;
import com.lannezo.mobidines.components.vo.OrderVo;
import com.lannezo.mobidines.components.vo.SizeChoiceVo;
import com.lannezo.mobidines.components.vo.StoreLocationVo;
import com.lannezo.mobidines.components.vo.base.AppUpdateVo;
import com.lannezo.mobidines.components.vo.base.DeliveryPaymentMethod;
import com.lannezo.mobidines.components.vo.base.ErrorMessageVo;
import com.lannezo.mobidines.components.vo.base.MediaChannelVo;
import com.lannezo.mobidines.components.vo.base.MediaFileVo;
import com.lannezo.mobidines.components.vo.base.PaymentFieldInfo;
import com.lannezo.mobidines.components.vo.base.PaymentMethod;
import com.lannezo.mobidines.components.vo.base.PushMessageVo;

/**
 * Builds the request messages and reads the server responses and the files DBManager stores.
 * Every parseX moves forward to its own start tag, so it works on
 * a response after parseReturnMessageStatus and on a stored file from the document's start.
 */
public class PogoMessageParser {

	// ------------------------------------------------------------------
	// Reading helpers
	// ------------------------------------------------------------------

	/** An element read into memory: leaf text and child elements. */
	private static class Node {
		/**
		 * Collects every direct text event, so whitespace between child tags lands here as well.
		 * The readers trim numbers, prices and flags for that reason.
		 */
		String text = "";
		ArrayList<Node> children = new ArrayList<Node>();
		/**
		 * names and children are parallel lists: names.get(i) is the tag of children.get(i), so
		 * they must always be appended together.
		 */
		ArrayList<String> names = new ArrayList<String>();

		/** Text of the first child with this name, "" when there is none. */
		String get(String name) {
			// Only the first match counts. For <a><b>1</b><b>2</b></a>, get("b") gives "1", and
			// the second b is reachable only through all.
			int idx = names.indexOf(name);
			return idx < 0 ? "" : children.get(idx).text;
		}

		/**
		 * Returns matches in document order, or an empty list, so the loops over it simply do
		 * nothing when a child is absent.
		 */
		ArrayList<Node> all(String name) {
			ArrayList<Node> ret = new ArrayList<Node>();
			for (int idx = 0; idx < names.size(); idx++)
				if (names.get(idx).equals(name))
					ret.add(children.get(idx));
			return ret;
		}
	}

	/** Reads the element whose start tag the parser is on; leaves the parser on its end tag. */
	private Node readNode(KXmlParser parser) throws XmlPullParserException, IOException {
		Node node = new Node();
		StringBuilder text = new StringBuilder();
		int event;
		// The loop stops at the first END_TAG at this level, because each nested element's end tag
		// is consumed by its own recursive readNode call. Recursion depth equals the nesting
		// depth.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				node.names.add(parser.getName());
				node.children.add(readNode(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_DOCUMENT) {
				// Truncated input ends the read with an exception instead of returning a
				// half-built node.
				throw new XmlPullParserException("Unexpected end of message");
			}
		}
		node.text = text.toString();
		return node;
	}

	/** Moves to the next start tag with this name and reads that element; throws if there is none. */
	private Node readElement(KXmlParser parser, String tag) throws XmlPullParserException, IOException {
		// With no parent limit the search can run past other content to the document end, and the
		// parser is left at END_DOCUMENT when the tag is absent.
		if (!setTagPosition(parser, tag, null))
			throw new XmlPullParserException("Element " + tag + " not found");
		return readNode(parser);
	}

	private static int toInt(String value) {
		value = value.trim();
		// Empty text after trimming gives 0, and " 42 " gives 42. "abc" or "12.5" throws
		// NumberFormatException. parseChannelCategories catches that exception, while every other
		// caller lets it propagate.
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	private static boolean toBool(String value) {
		value = value.trim();
		// "TRUE" and "1" give true; "yes", "0" and "" give false.
		return value.equalsIgnoreCase("true") || value.equals("1");
	}

	// ------------------------------------------------------------------
	// Parsing
	// ------------------------------------------------------------------

	public KXmlParser createParser(String data) throws XmlPullParserException {
		KXmlParser parser = new KXmlParser();
		// A new parser sits on START_DOCUMENT, so setTagPosition's first check sees that event and
		// moves on.
		parser.setInput(new StringReader(data));
		return parser;
	}

	/**
	 * Moves forward until the parser is on the start tag named tag (it stays where it is when it
	 * already is) and returns true; returns false on reaching the end tag of parentTag (null: no
	 * parent limit) or the end of the document.
	 */
	public boolean setTagPosition(KXmlParser parser, String tag, String parentTag) throws XmlPullParserException, IOException {
		// Starting from the current event lets a caller already on the wanted start tag read it
		// without skipping. For example, after parseStoreLocationsMessage stops on a Categories
		// start tag, parseChannelCategories finds it at once.
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG && tag.equals(parser.getName()))
				return true;
			// A non-null parentTag bounds the search to one enclosing element, and the parser is
			// left on that end tag.
			if (event == XmlPullParser.END_TAG && parentTag != null && parentTag.equals(parser.getName()))
				return false;
			event = parser.next();
		}
		return false;
	}

	/**
	 * Returns the MessageStatus text (SUCESS, ERROR, ...). ERROR is not an exception: callers read
	 * the error with parseErrorMessage next.
	 */
	public String parseReturnMessageStatus(KXmlParser parser) throws XmlPullParserException, IOException {
		// Returns the raw, untrimmed text, so callers must compare it exactly. A response without
		// MessageStatus throws.
		return readElement(parser, "MessageStatus").text;
	}

	/** Never throws: a missing or broken error block gives an empty message. */
	public ErrorMessageVo parseErrorMessage(KXmlParser parser) {
		ErrorMessageVo errMsg = new ErrorMessageVo();
		try {
			// The catch also swallows broken XML, leaving the parser wherever reading stopped, and
			// later parseX calls start from there.
			errMsg.setErrorMessage(readElement(parser, "ErrorMessage").get("ErrorText"));
		} catch (Exception ex) {
		}
		return errMsg;
	}

	public PushMessageVo parsePushMessage(KXmlParser parser) throws XmlPullParserException, IOException {
		// Unlike parseErrorMessage, a missing PushMessage throws.
		Node node = readElement(parser, "PushMessage");
		PushMessageVo push = new PushMessageVo();
		push.setMessageType(node.get("MessageType"));
		push.setUserMessageText(node.get("UserMessageText"));
		push.setMandatory(node.get("Mandatory"));
		return push;
	}

	public AppUpdateVo parseAppUpdateMessage(KXmlParser parser) throws XmlPullParserException, IOException {
		// A missing AppUpdate throws, and Mandatory stays raw text here too.
		Node node = readElement(parser, "AppUpdate");
		AppUpdateVo update = new AppUpdateVo();
		update.setMandatory(node.get("Mandatory"));
		update.setDescription(node.get("Description"));
		update.setDownloadUrl(node.get("DownloadUrl"));
		return update;
	}

	/**
	 * Fills categories (keyed by CategoryId) and menuItems (keyed by MenuItemId); each item object
	 * is the one in its category's list. Returns false when there is no Categories element or it
	 * cannot be read.
	 */
	public boolean parseChannelCategories(KXmlParser parser, TreeMap<Integer, CategoryVo> categories, TreeMap<Integer, MenuItemVo> menuItems) {
		// Entries already put into the maps stay there when a later one fails. With three
		// categories whose second has CategoryId "x", toInt throws before that category's items
		// are read, so the method returns false with only the first category and its items filled.
		try {
			if (!setTagPosition(parser, "Categories", null))
				return false;
			// readNode consumes the whole Categories element and leaves the parser on its end tag,
			// so the next parseX continues after it.
			for (Node catNode : readNode(parser).all("Category")) {
				CategoryVo category = new CategoryVo();
				category.setCategoryId(toInt(catNode.get("CategoryId")));
				category.setCategoryName(catNode.get("CategoryName"));
				category.setSortOrder(toInt(catNode.get("SortOrder")));
				category.setUpSellMessage(catNode.get("UpSellMessage"));
				category.setUpSellPriority(toInt(catNode.get("UpSellPriority")));
				category.setImageFileName(catNode.get("ImageFileName"));
				category.setCustomizationGroupId(toInt(catNode.get("CustomizationGroupId")));
				category.setCostomizationMandatory(toBool(catNode.get("IsCustomizationMandatory")));
				for (Node itemNode : catNode.all("MenuItem")) {
					MenuItemVo item = new MenuItemVo();
					item.setMenuItemId(toInt(itemNode.get("MenuItemId")));
					item.setItemName(itemNode.get("ItemName"));
					item.setItemDescription(itemNode.get("ItemDescription"));
					item.setSortOrder(toInt(itemNode.get("SortOrder")));
					item.setBasePrice(itemNode.get("BasePrice").trim());
					item.setCustomizationMandatory(toBool(itemNode.get("CustomizationIsMandatory")));
					item.setCustomizationGroupId(toInt(itemNode.get("CustomizationGroupId")));
					item.setCustomizationSizeGroupId(toInt(itemNode.get("CustomizationSizeGroupId")));
					// The same item object goes into the category list and the map, so a change
					// through one shows in the other. A MenuItemId repeated in two categories
					// keeps the last item in the map, while each category list keeps its own.
					category.getMenuItems().add(item);
					menuItems.put(item.getMenuItemId(), item);
				}
				// The category goes in after its items. A repeated CategoryId replaces the earlier
				// category in the map, but that category's items remain in menuItems.
				categories.put(category.getCategoryId(), category);
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** Fills the three tables of menuCustomization from the next MenuCustomization element, if any. */
	public void parseMenuCustomizations(KXmlParser parser, MenuCustomizationVo menuCustomization) throws XmlPullParserException, IOException {
		// Errors here propagate instead of giving false. A missing element returns with the parser
		// at the document end.
		if (!setTagPosition(parser, "MenuCustomization", null))
			return;
		Node node = readNode(parser);
		// Groups, customizations and size groups are read from one node by name, so their order
		// inside MenuCustomization does not matter. Each map is keyed by id, so a repeated id
		// replaces the earlier entry.
		for (Node grpNode : node.all("CustomizationGroup")) {
			CustomizationGroupVo group = new CustomizationGroupVo();
			group.setCustomizationGroupId(toInt(grpNode.get("CustomizationGroupId")));
			for (Node lineNode : grpNode.all("CustomizationLine")) {
				CustomizationGroupLineVo line = new CustomizationGroupLineVo();
				line.setCustomizationId(toInt(lineNode.get("CustomizationId")));
				line.setSortOrder(toInt(lineNode.get("SortOrder")));
				// Child names match case-sensitively, so the lower-case isMandatory and
				// isMultipliedBySize must be spelled exactly as the server sends them.
				line.setMandatory(toBool(lineNode.get("isMandatory")));
				group.getCustomizationLines().add(line);
			}
			menuCustomization.getCustomizationGroups().put(group.getCustomizationGroupId(), group);
		}
		for (Node custNode : node.all("Customization")) {
			CustomizationVo cust = new CustomizationVo();
			cust.setCustomizationId(toInt(custNode.get("CustomizationId")));
			cust.setCustomizationName(custNode.get("CustomizationName"));
			cust.setAnswerTypeId(toInt(custNode.get("AnswerTypeId")));
			cust.setMulipliedBySize(toBool(custNode.get("isMultipliedBySize")));
			for (Node optNode : custNode.all("CustomizationOption")) {
				CustomizationOptionVo opt = new CustomizationOptionVo();
				opt.setOptionId(toInt(optNode.get("OptionId")));
				opt.setOptionText(optNode.get("OptionText"));
				// Prices and multipliers stay trimmed strings. No number parsing happens here, so
				// a malformed price passes unnoticed at this point.
				opt.setPrice(optNode.get("Price").trim());
				opt.setSortOrder(toInt(optNode.get("SortOrder")));
				cust.getCustomizationOptions().add(opt);
			}
			menuCustomization.getCustomization().put(cust.getCustomizationId(), cust);
		}
		for (Node sizeGrpNode : node.all("CustomizationSizeGroup")) {
			CustomizationSizeGroupVo sizeGroup = new CustomizationSizeGroupVo();
			sizeGroup.setCustomizationSizeGroupId(toInt(sizeGrpNode.get("CustomizationSizeGroupId")));
			for (Node sizeNode : sizeGrpNode.all("SizeChoice")) {
				SizeChoiceVo size = new SizeChoiceVo();
				size.setSizeId(toInt(sizeNode.get("SizeId")));
				size.setSizeName(sizeNode.get("SizeName"));
				size.setSizePrice(sizeNode.get("SizePrice").trim());
				size.setSizeMultiplier(sizeNode.get("SizeMultiplier").trim());
				sizeGroup.getSizeChoices().add(size);
			}
			menuCustomization.getCustomizationSizeGroup().put(sizeGroup.getCustomizationSizeGroupId(), sizeGroup);
		}
	}

	/** Adds the methods of the next PaymentMethods element, if any, to paymentMethods. */
	public void parsePaymentMethods(KXmlParser parser, ArrayList<PaymentMethod> paymentMethods) throws XmlPullParserException, IOException {
		if (!setTagPosition(parser, "PaymentMethods", null))
			return;
		// Methods are appended to the caller's list, so reading the same data twice into one list
		// duplicates them.
		for (Node payNode : readNode(parser).all("PaymentMethod")) {
			PaymentMethod payMethod = new PaymentMethod();
			// PaymentMethodID, ID, Type and the other tags here are matched in exactly this case.
			payMethod.setPaymentMethodId(toInt(payNode.get("PaymentMethodID")));
			payMethod.setDescription(payNode.get("Description"));
			for (Node fieldNode : payNode.all("FieldInfo")) {
				PaymentFieldInfo field = new PaymentFieldInfo();
				field.setId(toInt(fieldNode.get("ID")));
				field.setType(toInt(fieldNode.get("Type")));
				field.setLabel(fieldNode.get("Label"));
				field.setRequired(toBool(fieldNode.get("Required")));
				field.setMaxSize(toInt(fieldNode.get("MaxSize")));
				field.setMinSize(toInt(fieldNode.get("MinSize")));
				payMethod.getPaymentInfoFields().add(field);
			}
			paymentMethods.add(payMethod);
		}
	}

	/**
	 * Reads a getMediaChannelInfo response: returns the channel with its files and fills the
	 * categories, items, customizations and payment methods that follow.
	 */
	public MediaChannelVo parseMediaFileMessage(KXmlParser parser, TreeMap<Integer, CategoryVo> categories, MenuCustomizationVo menuCustomization,
			TreeMap<Integer, MenuItemVo> menuItems, ArrayList<PaymentMethod> paymentMethods) throws XmlPullParserException, IOException {
		// A missing channelInfo throws before any of the passed tables is touched.
		Node node = readElement(parser, "channelInfo");
		MediaChannelVo channel = new MediaChannelVo();
		channel.setChannelCode(node.get("channelCode"));
		channel.setChannelName(node.get("channelName"));
		channel.setChannelText(node.get("channelText"));
		channel.setChannelVersion(node.get("channelVersion"));
		channel.setChannelUserName(node.get("channelUserName"));
		channel.setChannelPassword(node.get("channelPassword"));
		channel.setLocationCount(toInt(node.get("locationCount")));
		channel.setAboutUsURL(node.get("AboutURL"));
		channel.setIgnoreChannelUpdates(toBool(node.get("ignoreChannelUpdates")));
		// The files are the siblings right after channelInfo.
		while (parser.nextTag() == XmlPullParser.START_TAG && parser.getName().equals("channelFile")) {
			Node fileNode = readNode(parser);
			MediaFileVo file = new MediaFileVo();
			file.setUrl(fileNode.get("url"));
			file.setFileName(fileNode.get("fileName"));
			file.setCreationTimeStamp(fileNode.get("creationTimeStamp"));
			channel.addMediaFile(file);
		}
		// Each search has no parent limit, so the response needs Categories, MenuCustomization and
		// PaymentMethods in this order. One that is absent moves the parser to the document end,
		// and the later calls find nothing. The false result from parseChannelCategories is
		// ignored, so the channel is returned even when the categories were only partly read.
		parseChannelCategories(parser, categories, menuItems);
		parseMenuCustomizations(parser, menuCustomization);
		parsePaymentMethods(parser, paymentMethods);
		return channel;
	}

	/**
	 * Reads the StoreLocation elements that follow each other; leaves the parser on the element
	 * after them (a store menu's Categories, for instance). No store gives an empty list.
	 */
	public ArrayList<StoreLocationVo> parseStoreLocationsMessage(KXmlParser parser) throws XmlPullParserException, IOException {
		ArrayList<StoreLocationVo> locations = new ArrayList<StoreLocationVo>();
		if (!setTagPosition(parser, "StoreLocation", null))
			return locations;
		// A do-while fits because setTagPosition has already put the parser on the first
		// StoreLocation start tag.
		do {
			Node node = readNode(parser);
			StoreLocationVo store = new StoreLocationVo();
			store.setId(node.get("Id"));
			store.setName(node.get("Name"));
			store.setAddress(node.get("Address"));
			store.setCity(node.get("City"));
			store.setState(node.get("State"));
			store.setZipCode(node.get("ZipCode"));
			store.setPhoneNumber(node.get("PhoneNumber"));
			store.setOpenHours(node.get("OpenHours"));
			store.setMessage(node.get("Message"));
			store.setOpen(toBool(node.get("IsOpen")));
			store.setMyStore(toBool(node.get("IsMyStore")));
			store.setMenuId(node.get("MenuId"));
			// Null means "use the channel's marker" (LocationsListActivity).
			String marker = node.get("CustomRestaurantMarker");
			store.setCustomRestaurantMarker(marker.length() > 0 ? marker : null);
			store.setLatitude(node.get("Latitude"));
			store.setLongitude(node.get("Longitude"));
			store.setAllowDvry(toInt(node.get("AllowDvry")));
			store.setTaxRate(node.get("TaxRate").trim());
			store.setDeliveryExtraCharge(node.get("DeliveryExtraCharge").trim());
			for (Node dpNode : node.all("DeliveryPaymentMethod")) {
				DeliveryPaymentMethod dpMethod = new DeliveryPaymentMethod();
				dpMethod.setDeliveryMethodId(toInt(dpNode.get("DeliveryMethodId")));
				// Spaces are removed, then the text is split on commas, so " 1, 3 ,5" gives
				// ["1","3","5"]. Empty text is mapped to a zero-length array because "".split(",")
				// would give [""]. The ids stay strings.
				String ids = dpNode.get("PaymentMethodIds").replace(" ", "");
				dpMethod.setDeliveryPaymentMethodIds(ids.length() > 0 ? ids.split(",") : new String[0]);
				store.getDeliveryPaymentMethods().addElement(dpMethod);
			}
			locations.add(store);
		} while (parser.nextTag() == XmlPullParser.START_TAG && parser.getName().equals("StoreLocation"));
		return locations;
	}

	public OrderResponseVo parseOrderNumber(KXmlParser parser) throws XmlPullParserException, IOException {
		// OrderResponse is required. ExpectedWaitInMinutes goes through toInt, so a missing value
		// reads as 0 and a non-number throws.
		Node node = readElement(parser, "OrderResponse");
		OrderResponseVo resp = new OrderResponseVo();
		resp.setOrderId(node.get("OrderId"));
		resp.setExpectedWaitInMinutes(toInt(node.get("ExpectedWaitInMinutes")));
		resp.setCustomConfirmationMessage(node.get("CustomConfirmationMessage"));
		return resp;
	}

	// ------------------------------------------------------------------
	// Building (values are encoded here unless the callers already encode them)
	// ------------------------------------------------------------------

	private static String tag(String name, String encodedValue) {
		// Neither the name nor the value is escaped here, so encodedValue must already be valid
		// XML text.
		return "<" + name + ">" + encodedValue + "</" + name + ">";
	}

	public String buildHeaderMessage(String messageType, String userName, String password, String channelCode, String channelVersion) {
		// ComManager.appID is written as it stands, without encoding, unlike every other header
		// value.
		return "<MessageHeader>" + tag("MessageType", Utils.encodeXmlString(messageType)) + tag("AppId", ComManager.appID)
				+ tag("UserName", Utils.encodeXmlString(userName)) + tag("Password", Utils.encodeXmlString(password))
				+ tag("ChannelCode", Utils.encodeXmlString(channelCode)) + tag("ChannelVersion", Utils.encodeXmlString(channelVersion))
				+ "</MessageHeader>";
	}

	/** The callers pass encoded values. */
	public String buildActivationMessage(String name, String phoneNumber, String emailAddress, String address, String zipCode, String serialNum) {
		// Raw text containing & or < would give malformed XML here, and encoding at this point
		// would escape the callers' already-encoded values a second time.
		return "<ActivateUser>" + tag("Name", name) + tag("PhoneNumber", phoneNumber) + tag("EmailAddress", emailAddress)
				+ tag("Address", address) + tag("ZipCode", zipCode) + tag("SerialNum", serialNum) + "</ActivateUser>";
	}

	public String buildDeviceInfoMessage(String deviceModel, String osVersion, String channelCode) {
		return "<DeviceInfo>" + tag("DeviceModel", Utils.encodeXmlString(deviceModel)) + tag("DeviceOSVersion", Utils.encodeXmlString(osVersion))
				+ tag("ChannelCode", Utils.encodeXmlString(channelCode)) + "</DeviceInfo>";
	}

	public String buildLocationSearchFormMessage(String name, String zipCode, String cityName, String locationId, boolean includeMenu) {
		// String concatenation writes includeMenu as "true" or "false".
		return "<FormSearch>" + tag("Name", Utils.encodeXmlString(name)) + tag("ZipCode", Utils.encodeXmlString(zipCode))
				+ tag("CityName", Utils.encodeXmlString(cityName)) + tag("LocationId", Utils.encodeXmlString(locationId))
				+ tag("IncludeMenu", "" + includeMenu) + "</FormSearch>";
	}

	/**
	 * The whole order: customer, store, delivery, comments, total with taxes, each item with its
	 * size, price and selected options, and the payment method with the user's values.
	 */
	public String buildSendOrderMessage(String customerName, String customerPhone, OrderVo order, StoreLocationVo store,
			Hashtable<Integer, CustomizationVo> customizations) {
		// The append order below fixes the element order of the sent message.
		StringBuilder xml = new StringBuilder("<MenuOrder>");
		xml.append(tag("CustomerName", Utils.encodeXmlString(customerName)));
		xml.append(tag("CustomerPhone", Utils.encodeXmlString(customerPhone)));
		xml.append(tag("LocationId", Utils.encodeXmlString(store.getId())));
		xml.append(tag("DeliveryMethod", Utils.encodeXmlString(order.getDeliveryMethod())));
		xml.append(tag("DeliveryAddress", Utils.encodeXmlString(order.getDeliveryAddress())));
		xml.append(tag("Comments", Utils.encodeXmlString(order.getComments())));
		xml.append(tag("OrderTotalWithTaxes", Utils.round(order.getTotalOrderWithTaxes()).toString()));
		for (MenuItemVo item : order.getItems()) {
			xml.append("<OrderItem>");
			xml.append(tag("MenuItemId", "" + item.getMenuItemId()));
			xml.append(tag("ItemName", Utils.encodeXmlString(item.getItemName())));
			// An item with no selected size still gets a SizeId element, left empty.
			xml.append(tag("SizeId", item.getSelectedSize() != null ? "" + item.getSelectedSize().getSizeId() : ""));
			xml.append(tag("Price", Utils.round(item.getPriceWithCustomizations()).toString()));
			// Hashtable enumeration order is unspecified, so Customization blocks may come out in
			// any order.
			Enumeration<Integer> keys = item.getSelectedCustomizations().keys();
			while (keys.hasMoreElements()) {
				Integer key = keys.nextElement();
				ArrayList<CustomizationOptionVo> options = item.getSelectedCustomizations().get(key);
				// A customization whose options were all unchecked keeps an empty list.
				if (options.size() == 0)
					continue;
				xml.append("<Customization>");
				xml.append(tag("CustomizationId", "" + key));
				// Every selected key must be present in customizations. A missing key makes get
				// return null and getCustomizationName throw NullPointerException.
				xml.append(tag("CustomizationName", Utils.encodeXmlString(customizations.get(key).getCustomizationName())));
				for (CustomizationOptionVo opt : options) {
					xml.append("<Option>");
					xml.append(tag("OptionId", "" + opt.getOptionId()));
					xml.append(tag("OptionText", Utils.encodeXmlString(opt.getOptionText())));
					xml.append(tag("AnswerText", Utils.encodeXmlString(opt.getAnswerText())));
					xml.append("</Option>");
				}
				xml.append("</Customization>");
			}
			xml.append("</OrderItem>");
		}
		PaymentMethod payMethod = order.getPaymentMethod();
		// With no payment method chosen, the message has no Payment block at all.
		if (payMethod != null) {
			xml.append("<Payment>");
			xml.append(tag("PaymentMethodID", "" + payMethod.getPaymentMethodId()));
			// Every field is written, including optional ones the user left blank.
			for (PaymentFieldInfo field : payMethod.getPaymentInfoFields()) {
				xml.append("<Field>");
				xml.append(tag("ID", "" + field.getId()));
				xml.append(tag("Value", Utils.encodeXmlString(field.getUserValue())));
				xml.append("</Field>");
			}
			xml.append("</Payment>");
		}
		xml.append("</MenuOrder>");
		return xml.toString();
	}
}
