/*
 * Builds a grid adapter of companies from a list string of ';'-terminated entries, each holding
 * "key = value," fields. The constructor first loads the remembered company GUID and image version
 * from shared preferences, parses every entry, and loads each logo from the app's files directory
 * or downloads it. A version change forces every logo to be fetched again. The remembered company
 * is moved to slot 0, and getView lays the companies out Setting.companyColumn boxes per list row.
 * A click saves the chosen GUID and passes the company to Global.act.setCompany, and destroy frees
 * the logos.
 */
package com.taldavik.shoplibs;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbImage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AdapterCompany extends BaseAdapterShop {

	/**
	 * Sized rowCount * Setting.companyColumn; only the first rowCount slots hold companies, and
	 * the rest stay null so the last grid row can read past the data and draw empty boxes.
	 */
	private AppClass.TypeCompany[] rows;
	private int rowCount = 0, colorDefault = 0, colorBord = 0;
	/**
	 * GUID of the company last entered, read in reloadRegister and saved in writeRegister; the
	 * constructor uses it to put that company first.
	 */
	private String indexCompanyGUID = "";
	/**
	 * Image version last stored in preferences; a different value passed to the constructor makes
	 * every logo download again.
	 */
	private int versionWeb = 0;

	public AdapterCompany(BaseActivity Act, String list, int versionWeb) throws Exception {
		colorDefault = Act.getResources().getColor(R.color.background);
		colorBord = Act.getResources().getColor(R.color.bord_button);
		act = Act;

		// Must run before the comparison below, because it replaces this.versionWeb with the
		// stored value; without it the check would compare against 0.
		reloadRegister();
		boolean isUpdate = versionWeb != this.versionWeb;
		Global.addMes("isUpdate: " + Boolean.toString(isUpdate));

		// count the ';'-terminated entries
		rowCount = 0;
		String rest = list;
		int pos = rest.indexOf(";");
		// Counts each ';' until one sits at index 0, so "a;b;" gives 2, text after the last ';' is
		// not counted, and an empty entry ends the count early. The parse loop below stops on the
		// same condition, so both agree.
		while (pos > 0) {
			rest = rest.substring(pos + 1);
			pos = rest.indexOf(";");
			rowCount++;
		}
		Global.addMes("AdapterCompany rowCount: " + rowCount);

		int i = -1;
		// With 5 companies and 3 columns this gives 15 slots, so the second grid row reads indices
		// 3 to 5 and finds slot 5 null.
		rows = new AppClass.TypeCompany[rowCount * Setting.companyColumn];
		pos = list.indexOf(";");
		while (pos > 0) {
			String item = list.substring(0, pos);
			i++;
			rows[i] = new AppClass.TypeCompany();
			// Each field passes its current value as the default, so a missing or empty key keeps
			// whatever value TypeCompany starts with.
			rows[i].name = getKey(item, "name", rows[i].name);
			rows[i].description = getKey(item, "description", rows[i].description);
			rows[i].guid = getKey(item, "guid", rows[i].guid);
			// Built from the parsed GUID, so it must follow that line; a GUID "ab-cd" gives
			// "DB1_ab_cd".
			rows[i].dataBase = "DB1_" + this.rows[i].guid.replace("-", "_");
			rows[i].isAllowEntry = getKey(item, "isAllowEntry", rows[i].isAllowEntry);
			rows[i].groupsColumn = getKey(item, "groupsColumn", rows[i].groupsColumn);
			rows[i].matsColumn = getKey(item, "matsColumn", rows[i].matsColumn);
			rows[i].isGallery = getKey(item, "isGallery", rows[i].isGallery);
			rows[i].isBranches = getKey(item, "isBranches", rows[i].isBranches);
			rows[i].isBarcode = getKey(item, "isBarcode", rows[i].isBarcode);
			rows[i].isHidePrice = getKey(item, "isHidePrice", rows[i].isHidePrice);
			rows[i].isShowNote = getKey(item, "isShowNote", rows[i].isShowNote);
			rows[i].isArabicDefault = getKey(item, "isArabicDefault", rows[i].isArabicDefault);
			rows[i].isShowEmail = getKey(item, "isShowEmail", rows[i].isShowEmail);
			rows[i].isTwitter = getKey(item, "isTwitter", rows[i].isTwitter);
			rows[i].isUnity = getKey(item, "isUnity", rows[i].isUnity);
			rows[i].isUseRightAutoLang = getKey(item, "isUseRightAutoLang", rows[i].isUseRightAutoLang);
			rows[i].isDemoShop = getKey(item, "isDemoShop", rows[i].isDemoShop);
			rows[i].isAbout = getKey(item, "isAbout", rows[i].isAbout);
			rows[i].isKeepScreen = getKey(item, "isKeepScreen", rows[i].isKeepScreen);

			rows[i].colorLCD = getKey(item, "colorLCD", rows[i].colorLCD);
			// Subtracting 0x1000000 turns a 24-bit RGB value into an opaque ARGB int, e.g.
			// 0x00FF00 becomes 0xFF00FF00. It also applies when the key is missing and the default
			// is kept.
			rows[i].colorLCD = rows[i].colorLCD - 0x1000000;
			rows[i].priceCode = getKey(item, "priceCode", rows[i].priceCode);
			rows[i].typeFileWeb = getKey(item, "typeFileWeb", rows[i].typeFileWeb);
			rows[i].serverWeb = getKey(item, "serverWeb", rows[i].serverWeb);
			rows[i].databaseWeb = getKey(item, "databaseWeb", rows[i].databaseWeb);
			rows[i].usernameWeb = getKey(item, "usernameWeb", rows[i].usernameWeb);
			rows[i].passwordWeb = getKey(item, "passwordWeb", rows[i].passwordWeb);
			rows[i].country = getKey(item, "country", rows[i].country);
			rows[i].paypalClientID = getKey(item, "paypalClientID", rows[i].paypalClientID);
			rows[i].countPhone = getKey(item, "countPhone", rows[i].countPhone);
			rows[i].payTypeDef = getKey(item, "payTypeDef", rows[i].payTypeDef);
			rows[i].isActivationPhone = getKey(item, "isActivationPhone", rows[i].isActivationPhone);
			rows[i].isPriceWholesale = getKey(item, "isPriceWholesale", rows[i].isPriceWholesale);
			rows[i].isShowPayType = getKey(item, "isShowPayType", rows[i].isShowPayType);
			rows[i].activationPhoneUser = getKey(item, "activationPhoneUser", rows[i].activationPhoneUser);
			rows[i].activationPhonePass = getKey(item, "activationPhonePass", rows[i].activationPhonePass);
			rows[i].webUrl = getKey(item, "webUrl", rows[i].webUrl);
			// Runs on the calling thread and may open a network connection; a download exception
			// leaves the constructor, and then the new version is not saved.
			rows[i].bmp = downloadImage(rows[i].guid, rows[i].typeFileWeb, isUpdate);
			// Drops the parsed entry and its ';' so the next indexOf finds the following entry.
			list = list.substring(pos + 1);
			pos = list.indexOf(";");
		}

		int indexCompany = 0;
		// If the GUID is not found or is empty, indexCompany stays 0 and no swap happens.
		for (i = 0; i <= rowCount - 1; i++) {
			if (this.rows[i].guid.equals(indexCompanyGUID)) {
				indexCompany = i;
				break;
			}
		}
		if (indexCompany != 0) {
			// Swaps the remembered company with slot 0 through a temporary copy, so the two
			// companies trade places and the rest keep their order.
			AppClass.TypeCompany itemSwap = new AppClass.TypeCompany(this.rows[indexCompany]);
			this.rows[indexCompany] = new AppClass.TypeCompany(this.rows[0]);
			this.rows[0] = new AppClass.TypeCompany(itemSwap);
		}
		Global.addMes("indexCompany: " + indexCompany);

		for (i = rowCount; i <= rows.length - 1; i++) {
			rows[i] = null;
		}
		// Written only after every logo has loaded, so a failed run leaves the old version stored
		// and the next run downloads again.
		if (isUpdate) {
			this.versionWeb = versionWeb;
			writeRegister();
		}
	}

	/**
	 * Trims the text before parsing; text that is not a number is logged and gives 0.
	 */
	public static int StrToInt(String s) {
		int result = 0;
		try {
			result = Integer.parseInt(s.trim());
		} catch (Exception e) {
			Global.addError("Error057", e);
		}
		return result;

	}

	/**
	 * Goes through the string lookup, so a present but non-numeric value gives 0, not def, e.g.
	 * "countPhone = x," returns 0.
	 */
	private int getKey(String item, String key, int def) {
		return StrToInt(getKey(item, key, Integer.toString(def)));
	}

	private boolean getKey(String item, String key, boolean def) {
		return ArbConvert.StrToBool(getKey(item, key, Boolean.toString(def)));
	}

	/**
	 * Finds the first place key occurs anywhere in item, skips to the next '=', and returns the
	 * trimmed text up to the next ','. For "name = Shop A, guid=..." it returns "Shop A". It
	 * returns def when there is no '=', no ',' after it, or the value is empty, so a last field
	 * with no trailing comma always falls back to def.
	 */
	private String getKey(String item, String key, String def) {
		String result = def;
		try {
			int key_pos = item.indexOf(key);
			if (key_pos < 0)
				return def;
			item = item.substring(key_pos + key.length());

			item = item.trim();
			int equal_pos = item.indexOf("=");
			if (equal_pos < 0)
				return def;
			item = item.substring(equal_pos + 1);

			item = item.trim();
			int pos = item.indexOf(",");
			if (pos < 0)
				return def;

			result = item.substring(0, pos);

			result = result.trim();
			if (result.equals(""))
				return def;
		} catch (Exception e) {
			result = def;
			Global.addError("Error057", e);
		}
		return result;
	}

	/**
	 * The cache file is guid + typeFileWeb in the app's files directory. If it exists and there is
	 * no update, the result of decodeFile is returned as is, null included, and nothing is
	 * downloaded. On an update the file is deleted and fetched again.
	 */
	private Bitmap downloadImage(String guid, String typeFileWeb, boolean isUpdate) throws Exception {
		try {
			File file = new File(act.getFilesDir(), guid + typeFileWeb);
			if (file.exists()) {
				if (!isUpdate) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
					return BitmapFactory.decodeFile(file.getPath(), options);
				} else
					file.delete();
			}
		} catch (Exception e) {
			Global.addError("Error057", e);
		}

		// The URL uses the same guid and extension as the cache file name.
		String url = Const.multiShopURL + "images/" + guid + typeFileWeb;
		URL aURL = new URL(url);
		URLConnection conn = aURL.openConnection();
		InputStream is;
		is = conn.getInputStream();
		Bitmap tempBmp = BitmapFactory.decodeStream(is);
		is.close();
		// A stream that does not decode is logged and nothing is saved, so the company shows no
		// logo and the next run tries the download again.
		if (tempBmp == null)
			Global.addMes("downloadImage: Null_" + guid);
		else {
			Global.addMes("downloadImage: " + guid);
			// Saved with the same guid and extension that the cache lookup above uses.
			ArbImage.saveBitmapSystem(act, tempBmp, guid, typeFileWeb);
			return tempBmp;
		}
		return null;
	}

	/**
	 * Uses the current field values as defaults, so a missing preference keeps them unchanged.
	 */
	public void reloadRegister() {
		try {
			Global.addMes("---------------" + "reloadRegister");
			SharedPreferences prefs = act.getSharedPreferences("smartshopping",
					android.content.Context.MODE_PRIVATE);
			indexCompanyGUID = prefs.getString("indexCompanyGUID", indexCompanyGUID);
			versionWeb = prefs.getInt("versionWeb", versionWeb);
		} catch (Exception e) {
			Global.addError("Error121", e);
		}
	}

	/**
	 * commit writes at once; the method returns true even when an exception was logged.
	 */
	public boolean writeRegister() {
		try {
			Global.addMes("---------------" + "writeRegister");
			SharedPreferences.Editor ed = act.getSharedPreferences("smartshopping",
					android.content.Context.MODE_PRIVATE).edit();
			ed.putString("indexCompanyGUID", indexCompanyGUID);
			ed.putInt("versionWeb", versionWeb);
			ed.commit();
		} catch (Exception e) {
			Global.addError("Error121", e);
		}
		return true;
	}

	/**
	 * Number of grid rows, worked out from rowCount and the column count, not the number of
	 * companies.
	 */
	public int getCount() {
		return ArbConvert.GetCount(rowCount, Setting.companyColumn);
	}

	/**
	 * Returns the position itself, not a company.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates one box without a parent and fills every holder field except linearBorder and
	 * linearIn, which getView sets. Returns null if inflating fails.
	 */
	private BoxCompany GetBoxCompany() {
		try {
			View boxCompany = act.getLayoutInflater().inflate(R.layout.box_company,
					null);

			BoxCompany BoxCompany = new BoxCompany();
			BoxCompany.linearCompany = (LinearLayout) boxCompany.findViewById(R.id.linearCompany);
			BoxCompany.textName = (TextView) boxCompany.findViewById(R.id.textName);
			BoxCompany.imageView = (ImageView) boxCompany.findViewById(R.id.imageView);
			BoxCompany.textDescription = (TextView) boxCompany.findViewById(R.id.textDescription);
			return BoxCompany;
		} catch (Exception e) {
			Global.addError("Error040", e);
		}
		return null;
	}

	/**
	 * A null row draws an empty box tagged -1. linearBorder and linearIn are set in getView, not in
	 * GetBoxCompany, so they must be assigned before this is called.
	 */
	public void setBoxInfo(BoxCompany BoxCompany, AppClass.TypeCompany row, int index) {
		try {
			if (row != null) {
				BoxCompany.textName.setText(row.getName());
				BoxCompany.textDescription.setText(row.description);
				BoxCompany.linearCompany.setTag(index);
				BoxCompany.linearCompany.setOnClickListener(new group_click());
				BoxCompany.textDescription.setTag(index);
				BoxCompany.textDescription.setOnClickListener(new group_click());
				BoxCompany.linearCompany.setBackgroundResource(R.drawable.button);
				BoxCompany.linearBorder.setBackgroundColor(colorBord);
				BoxCompany.imageView.setImageBitmap(row.bmp);
				BoxCompany.textDescription.setVisibility(View.VISIBLE);
				setStyleButton(BoxCompany.linearCompany, row.colorLCD);
			} else {
				BoxCompany.textName.setText("");
				BoxCompany.imageView.setImageResource(R.drawable.cart_null);
				// Tag -1 makes group_click ignore a click on an empty box.
				BoxCompany.linearCompany.setTag(-1);
				BoxCompany.linearCompany.setOnClickListener(new group_click());
				BoxCompany.linearCompany.setBackgroundColor(colorDefault);
				BoxCompany.linearBorder.setBackgroundColor(colorDefault);
				BoxCompany.linearIn.setBackgroundColor(colorDefault);
				BoxCompany.textDescription.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			Global.addError("Error049", e);
		}
	}

	/**
	 * On the first call it inflates list_company, places companyColumn boxes into containers
	 * linearCompanyIn1 to 8, shows columns 2 and up, and stores the holder in the view's tag. A
	 * reused view gets the holder back from that tag, so the column count must not change while
	 * views are recycled.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutView LV;
		try {
			LayoutInflater inflater = act.getLayoutInflater();
			if (convertView == null) {
				LV = new LayoutView();
				convertView = inflater.inflate(R.layout.list_company, null);

				LV.BoxCompany1 = GetBoxCompany();
				LV.BoxCompany1.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany1);
				LV.BoxCompany1.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn1);
				LV.BoxCompany1.linearIn.addView(LV.BoxCompany1.linearCompany);
				if (Setting.companyColumn >= 2) {
					LV.BoxCompany2 = GetBoxCompany();
					LV.BoxCompany2.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany2);
					LV.BoxCompany2.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn2);
					LV.BoxCompany2.linearIn.addView(LV.BoxCompany2.linearCompany);
					convertView.findViewById(R.id.linearCompany2).setVisibility(View.VISIBLE);
				}
				if (Setting.companyColumn >= 3) {
					LV.BoxCompany3 = GetBoxCompany();
					LV.BoxCompany3.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany3);
					LV.BoxCompany3.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn3);
					LV.BoxCompany3.linearIn.addView(LV.BoxCompany3.linearCompany);
					convertView.findViewById(R.id.linearCompany3).setVisibility(View.VISIBLE);
				}
				if (Setting.companyColumn >= 4) {
					LV.BoxCompany4 = GetBoxCompany();
					LV.BoxCompany4.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany4);
					LV.BoxCompany4.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn4);
					LV.BoxCompany4.linearIn.addView(LV.BoxCompany4.linearCompany);
					convertView.findViewById(R.id.linearCompany4).setVisibility(View.VISIBLE);
				}
				if (Setting.companyColumn >= 5) {
					LV.BoxCompany5 = GetBoxCompany();
					LV.BoxCompany5.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany5);
					LV.BoxCompany5.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn5);
					LV.BoxCompany5.linearIn.addView(LV.BoxCompany5.linearCompany);
					convertView.findViewById(R.id.linearCompany5).setVisibility(View.VISIBLE);
				}
				if (Setting.companyColumn >= 6) {
					LV.BoxCompany6 = GetBoxCompany();
					LV.BoxCompany6.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany6);
					LV.BoxCompany6.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn6);
					LV.BoxCompany6.linearIn.addView(LV.BoxCompany6.linearCompany);
					convertView.findViewById(R.id.linearCompany6).setVisibility(View.VISIBLE);
				}
				if (Setting.companyColumn >= 7) {
					LV.BoxCompany7 = GetBoxCompany();
					LV.BoxCompany7.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany7);
					LV.BoxCompany7.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn7);
					LV.BoxCompany7.linearIn.addView(LV.BoxCompany7.linearCompany);
					convertView.findViewById(R.id.linearCompany7).setVisibility(View.VISIBLE);
				}
				if (Setting.companyColumn >= 8) {
					LV.BoxCompany8 = GetBoxCompany();
					LV.BoxCompany8.linearBorder = (LinearLayout) convertView.findViewById(R.id.linearCompany8);
					LV.BoxCompany8.linearIn = (LinearLayout) convertView.findViewById(R.id.linearCompanyIn8);
					LV.BoxCompany8.linearIn.addView(LV.BoxCompany8.linearCompany);
					convertView.findViewById(R.id.linearCompany8).setVisibility(View.VISIBLE);
				}
				convertView.setTag(LV);
			} else {
				LV = (LayoutView) convertView.getTag();
			}
			// Grid row p shows rows[p*cols] to rows[p*cols+cols-1]; with 3 columns, position 2
			// shows slots 6, 7 and 8. Columns beyond 8 are never drawn.
			int i = position * Setting.companyColumn;
			setBoxInfo(LV.BoxCompany1, rows[i], i);
			if (Setting.companyColumn >= 2) {
				i = i + 1;
				setBoxInfo(LV.BoxCompany2, rows[i], i);
			}
			if (Setting.companyColumn >= 3) {
				i = i + 1;
				setBoxInfo(LV.BoxCompany3, rows[i], i);
			}
			if (Setting.companyColumn >= 4) {
				i = i + 1;
				setBoxInfo(LV.BoxCompany4, rows[i], i);
			}
			if (Setting.companyColumn >= 5) {
				i = i + 1;
				setBoxInfo(LV.BoxCompany5, rows[i], i);
			}
			if (Setting.companyColumn >= 6) {
				i = i + 1;
				setBoxInfo(LV.BoxCompany6, rows[i], i);
			}
			if (Setting.companyColumn >= 7) {
				i = i + 1;
				setBoxInfo(LV.BoxCompany7, rows[i], i);
			}
			if (Setting.companyColumn >= 8) {
				i = i + 1;
				setBoxInfo(LV.BoxCompany8, rows[i], i);
			}
		} catch (Exception e) {
			Global.addError("Error052", e);
		}
		return convertView;
	}

	/**
	 * Shared by the box and its description; both carry the company's slot index as their tag.
	 */
	private class group_click implements View.OnClickListener {

		public void onClick(View v) {
			try {
				int index = (Integer) v.getTag();
				// Tag -1, a null slot, or a GUID that is empty or all zeros does nothing.
				if (index >= 0 && rows[index] != null
						&& !rows[index].guid.equals("")
						&& !rows[index].guid.equals("00000000-0000-0000-0000-000000000000")) {
					// A company whose isAllowEntry is false shows the out-of-service message and
					// is not remembered.
					if (!rows[index].isAllowEntry) {
						Global.showMes(R.string.arb_system_out_service);
						return;
					}
					// Saved before entering, so the next constructor puts this company in slot 0.
					indexCompanyGUID = rows[index].guid;
					writeRegister();
					Global.act.setCompany(rows[index]);
				}
			} catch (Exception e) {
				Global.addError("Error043", e);
			}
		}
	}

	/**
	 * Frees each logo and clears its reference while the company data stays, so views drawn after
	 * this show no image.
	 */
	public void destroy() {
		try {
			for (int i = 0; i <= rows.length - 1; i++) {
				if (rows[i] != null) {
					if (rows[i].bmp != null) {
						Global.freeBitmap(rows[i].bmp);
						rows[i].bmp = null;
					}
				}
			}
		} catch (Exception e) {
			Global.addError("Error055", e);
		}
	}

	/**
	 * Holds one company box; linearBorder and linearIn come from the list row layout, the other
	 * views from box_company.
	 */
	private class BoxCompany {
		LinearLayout linearBorder, linearIn, linearCompany;
		TextView textName, textDescription;
		ImageView imageView;
	}

	/**
	 * Holds up to eight boxes per list row; only the first Setting.companyColumn are created, the
	 * rest stay null.
	 */
	private class LayoutView {
		BoxCompany BoxCompany1, BoxCompany2, BoxCompany3, BoxCompany4;
		BoxCompany BoxCompany5, BoxCompany6, BoxCompany7, BoxCompany8;
	}

}
